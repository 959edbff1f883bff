/*
 * Covers the signed-in home screen and what it opens: fresh and stored data, each button, the
 * double back press, the update notice, points, the menu and settings. Every test signs in user
 * 10001 through the landing screen with signInAnna, which discards the home intent sign-in started
 * and returns an unbuilt controller, so each test decides when home is created. open clicks a
 * button, waits for the started intent and builds that activity through next. rows and points read
 * the two values that show whether data arrived, and cachedLatest reads the stored list of
 * completed surveys that home fills.
 */
package com.talvolio.samplemeapp.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.widget.*;

import com.talvolio.samplemeapp.*;
import com.talvolio.samplemeapp.activity.*;
import com.talvolio.samplemeapp.models.SMCompletedSurvey;
import com.talvolio.samplemeapp.providers.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.List;

public class HomeTest extends AppTest {

    /** Anna (10001: 30 points, 3 prizes, 7 reviews to see) signs in through the landing screen. */
    private ActivityController<SMHomeScreenActivity> signInAnna() {
        signInAccount("10001", "Anna Rossi");
        SMLandingActivity landing = Robolectric.buildActivity(SMLandingActivity.class).setup().get();
        landing.findViewById(R.id.fb_login_btn).performClick();
        // The click signs in against the backend, so the test waits for the started activity
        // instead of settling once.
        waitUntil(() -> shadowOf(landing).peekNextStartedActivity() != null);
        shadowOf(landing).getNextStartedActivity(); // each test opens home itself
        return Robolectric.buildActivity(SMHomeScreenActivity.class);
    }

    private static <T extends Activity> T open(Activity from, int button) {
        from.findViewById(button).performClick();
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        // The wait in front of this is needed because the activity may be started only after a
        // reply from the backend.
        return next(from);
    }

    private static String points(SMHomeScreenActivity home) {
        return ((Button) home.findViewById(R.id.pointsButton)).getText().toString();
    }

    private static int rows(SMHomeScreenActivity home) {
        // For example, seven completed surveys give a count of 8 and a result of 7.
        return ((ListView) home.findViewById(R.id.lv_completed_surveis)).getCount() - 1; // less the header
    }

    private static List<SMCompletedSurvey> cachedLatest() {
        // The flags false, false, true are the same ones passed to setCachedCompleatedSurveys in
        // the tests below, so reads and writes here use one flag combination.
        return SurveyApiService.sharedInstance().getCachedCompleatedSurveys(false, false, true, RuntimeEnvironment.getApplication());
    }

    @Test
    public void homeShowsFreshDataEachButtonOpensItsScreenAndBackTwiceLeaves() {
        ActivityController<SMHomeScreenActivity> controller = signInAnna();
        dropMyCity(); // her profile still opens
        SMHomeScreenActivity home = controller.setup().get();
        // Seven rows and 30 points together show that both the survey list and the point total
        // came from the backend.
        waitUntil(() -> rows(home) == 7 && points(home).equals("30"));
        assertEquals(R.drawable.goods_in_btn_red, shadowOf(home.findViewById(R.id.goodsinButton).getBackground()).getCreatedFromResId());
        // Each row is a button id, the activity class it must open, and an extra that intent must
        // carry, or null where no extra is checked.
        Object[][] buttons = {{R.id.goodsinButton, SMSurveyListActivity.class, "SurveysKey"},
                {R.id.pointsButton, SMPointsActivity.class, "PointsTotalKey"}, {R.id.profileButton, SMUserActivity.class, "UserIdKey"},
                {R.id.btn_places, SMLocationListActivity.class, "LocationsKey"}, {R.id.btn_hub, SMHubActivity.class, "SurveysKey"},
                {R.id.btn_prizes, SMPrizesActivity.class, "PrizesKey"}, {R.id.ll_follow, SMFriendsActivity.class, "FriendsKey"},
                {R.id.mainPageDropdown, SMMenuActivity.class, null}};
        for (Object[] b : buttons) {
            Activity opened = open(home, (Integer) b[0]);
            assertEquals(b[1], opened.getClass());
            assertTrue(b[2] == null || opened.getIntent().hasExtra((String) b[2]));
        }
        home.findViewById(R.id.trendsButton).performClick();
        // The trends button opens no screen, only a dialog titled Coming soon.
        assertEquals("Coming soon", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        home.onBackPressed();
        assertEquals("Press Back again to Exit.", ShadowToast.getTextOfLatestToast());
        // Idling four seconds lets the first press's window lapse, so the next press counts as a
        // first press again and starts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        home.onBackPressed();
        assertNull(shadowOf(home).peekNextStartedActivity());
        home.onBackPressed();
        // A second press within the window shows up as a started intent carrying CATEGORY_HOME.
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // Pausing and stopping home is expected to send a wall entry to the backend's activities
        // log, which is polled because it arrives later.
        controller.pause().stop();
        waitUntil(() -> backend.log("activities").toString().contains("\"activity\":\"wall\""));
    }

    @Test
    public void emptyListFetchesFirstAndCachedListOpensAtOnce() {
        ActivityController<SMHomeScreenActivity> first = signInAnna();
        synchronized (backend) { // the stand-in server answers nothing while its lock is held
            first.setup().get().findViewById(R.id.btn_prizes).performClick();
            // While the backend is held there are no prizes yet, so the click starts nothing and
            // only a progress dialog shows.
            assertNull(shadowOf(first.get()).peekNextStartedActivity());
            assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
        }
        // Once the lock is released the fetch completes and the prizes screen is started with all
        // three prizes.
        waitUntil(() -> shadowOf(first.get()).peekNextStartedActivity() != null);
        assertEquals(3, ((List<?>) shadowOf(first.get()).getNextStartedActivity().getSerializableExtra("PrizesKey")).size());
        // Waits until home has stored the survey list and 30 points, so the next steps can
        // overwrite those stored values.
        waitUntil(() -> cachedLatest() != null && UserApiService.sharedInstance().getCachedTotalPoints(first.get()) == 30);

        // what the next visit finds stored: one review and an older count
        SurveyApiService.sharedInstance().setCachedCompleatedSurveys(cachedLatest().subList(0, 1), false, false, true, first.get());
        UserApiService.sharedInstance().setCachedTotalPoints(12, first.get());
        SMHomeScreenActivity home;
        synchronized (backend) {
            home = Robolectric.buildActivity(SMHomeScreenActivity.class).setup().get();
            // With the backend held, what home shows can only come from storage: one row and 12
            // points, and the prizes click opens at once because prizes were stored by the first
            // fetch.
            assertEquals(1, rows(home));
            assertEquals("12", points(home));
            home.findViewById(R.id.btn_prizes).performClick();
            assertNotNull(shadowOf(home).getNextStartedActivity());
        }
        // After the lock is released home refreshes to the backend's seven rows and 30 points.
        waitUntil(() -> rows(home) == 7 && points(home).equals("30"));
    }

    @Test
    public void updateNoticeShowsOnceWhenTheAppIsNotLatest() {
        ActivityController<SMHomeScreenActivity> controller = signInAnna().setup();
        // Visit 0 keeps the backend's default and must raise no notice; visits 1 and 2 report an
        // older app, yet the accumulated count stays 1, so the notice appears once across visits.
        for (int visit = 0; visit < 3; visit++) {
            if (visit > 0) {
                backend.setSystemIsLatest(false);
                // Clearing the stored list before each revisit makes the wait below mean the new
                // reply has been handled, not the earlier one.
                SurveyApiService.sharedInstance().setCachedCompleatedSurveys(null, false, false, true, controller.get());
                // The full lifecycle from pause back to resume replays leaving and returning to
                // home.
                controller.pause().stop().restart().start().resume();
            }
            waitUntil(() -> cachedLatest() != null); // the reply with system_is_latest has been handled
            assertEquals(visit == 0 ? 0 : 1, ShadowAlertDialog.getShownDialogs().stream()
                    .filter(d -> d instanceof AlertDialog && "Update available".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).count());
        }
    }

    @Test
    public void pointsScreenShowsTheTotalAndOneRowPerEntry() {
        SMPointsActivity points = open(signInAnna().setup().get(), R.id.pointsButton);
        assertEquals("30", ((TextView) points.findViewById(R.id.tv_points_total)).getText().toString());
        ListView list = points.findViewById(R.id.lv_points);
        String values = "";
        // Each row view is built directly from the adapter, so rows not laid out on screen are
        // read too.
        for (int i = 0; i < list.getCount(); i++) values += ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_point_value)).getText() + " ";
        // Entries come out signed, e.g. +15 for a gain and -30 for a spend, in list order.
        assertEquals("+15 +25 +20 -30 ", values);
    }

    @Test
    public void menuOpensEachPageAndLogsOut() {
        SMMenuActivity menu = open(signInAnna().setup().get(), R.id.mainPageDropdown);
        Object[][] pages = {{R.id.btn_menu_settings, SMSettingsActivity.class, null},
                {R.id.btn_menu_address, SMRegisterAddressActivity.class, "IsUpdateKey"},
                {R.id.btn_menu_interests, SMCategGridActivity.class, "IsUpdateKey"}, {R.id.btn_menu_about, SMTermsActivity.class, "AboutKey"},
                {R.id.btn_menu_vision, SMTermsActivity.class, "VisionKey"}, {R.id.btn_menu_terms, SMTermsActivity.class, "TermsKey"}};
        for (Object[] page : pages) {
            menu.findViewById((Integer) page[0]).performClick();
            // The intent is peeked before next takes it, since the boolean extra is read first;
            // rows with null check only the class.
            assertTrue(page[2] == null || shadowOf(menu).peekNextStartedActivity().getBooleanExtra((String) page[2], false));
            assertEquals(page[1], next(menu).getClass());
        }
        menu.findViewById(R.id.btn_menu_logout).performClick();
        Intent landing = shadowOf(menu).getNextStartedActivity();
        assertEquals(SMLandingActivity.class.getName(), landing.getComponent().getClassName());
        // CLEAR_TASK must be set so the landing screen replaces the signed-in stack, and the
        // stored user must be gone.
        assertNotEquals(0, landing.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertNull(UserApiService.sharedInstance().getMe(menu));
    }

    @Test
    public void settingsSendsThePrivacySwitch() {
        SMSettingsActivity settings = open(open(signInAnna().setup().get(), R.id.mainPageDropdown), R.id.btn_menu_settings);
        Switch privacy = settings.findViewById(R.id.btn_privacy);
        // User 10001 starts public; one click flips the switch and OK sends it.
        assertFalse(privacy.isChecked());
        privacy.performClick();
        settings.findViewById(R.id.okButton).performClick();
        waitUntil(settings::isFinishing);
        // Both the backend record and the locally stored user must show is_private as 1.
        assertEquals(1, backend.userByFacebookId("10001").get("is_private").getAsInt());
        assertEquals(1, (int) UserApiService.sharedInstance().getMe(settings).getIs_private());
    }
}
