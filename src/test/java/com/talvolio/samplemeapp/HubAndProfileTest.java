/*
 * Registers a new account, then covers the hub screen and the buttons of a review row on the home
 * screen. It also checks that the user's own profile opens at once from cached completed surveys
 * and that the cache is refreshed afterwards. Last, it checks that lists longer than one page of
 * ten keep all their rows even when the request for the first ten answers after the full one.
 * Answers are sent through the app's own services, so the backend sees the same requests the
 * screens would send.
 */
package com.talvolio.samplemeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvolio.samplemeapp.activity.SMHomeScreenActivity;
import com.talvolio.samplemeapp.activity.SMHubActivity;
import com.talvolio.samplemeapp.activity.SMUserActivity;
import com.talvolio.samplemeapp.models.SMCompletedSurvey;
import com.talvolio.samplemeapp.models.SMImageWrapper;
import com.talvolio.samplemeapp.models.SMReward;
import com.talvolio.samplemeapp.models.SMSurveyAnswer;
import com.talvolio.samplemeapp.models.SMUserApiResponse;
import com.talvolio.samplemeapp.providers.RestCallback;
import com.talvolio.samplemeapp.providers.SurveyApiService;
import com.talvolio.samplemeapp.providers.UserApiService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HubAndProfileTest extends AppTest {

    @Before
    public void signUp() {
        registerNewUser();
    }

    @Test
    public void hubShowsFriendsReviewsAndLogsItsTime() {
        SMHomeScreenActivity home = home();
        home.findViewById(R.id.btn_hub).performClick();
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        // The hub is built from the intent the home screen started, so any extras it carries come
        // along. The controller is kept so that pause and stop can be driven later.
        ActivityController<SMHubActivity> hub = Robolectric.buildActivity(SMHubActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        settle();
        ListView list = (ListView) hub.get().findViewById(R.id.lv_hub);
        assertEquals(4, list.getCount());
        // Leaving the hub is expected to log an "activities" entry named "hub". It goes over the
        // network, so the test waits for the backend to log it.
        hub.pause().stop();
        waitUntil(() -> backend.log("activities").size() > 0);
        assertEquals("hub", backend.log("activities").get(0).getAsJsonObject().get("activity").getAsString());
    }

    @Test
    public void reviewRowMarksHelpfulOnceFlagsSharesAndOpensItsScreens() {
        SMHomeScreenActivity home = home();
        ListView list = (ListView) home.findViewById(R.id.lv_completed_surveis);
        View row = list.getAdapter().getView(1, null, list); // the newest review, Anna's, with no helpful marks yet
        // The row gets like, like, dislike, share, with a settle after each, so each request ends
        // before the next tap. The second like must not count again, which leaves the like count
        // at 1.
        for (int id : new int[]{R.id.likeTap, R.id.likeTap, R.id.dislikeTap, R.id.sharesTap}) {
            row.findViewById(id).performClick();
            settle();
        }
        // The share count is read from the model, since the share's answer may come later than the
        // taps.
        waitUntil(() -> ((SMCompletedSurvey) list.getItemAtPosition(1)).getShares_count() == 1);
        // Passing the old row as the recycled view rebinds it to the current data before the
        // labels are read.
        row = list.getAdapter().getView(1, row, list);
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_like_nr)).getText().toString());
        assertTrue(row.findViewById(R.id.btn_mini_like).isSelected() && row.findViewById(R.id.btn_mini_dislike).isSelected());
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_share_nr)).getText().toString());
        List<String> opened = new ArrayList<>();
        // Each tap must start its own screen. getNextStartedActivity consumes it, so the next peek
        // sees only the screen started by the next tap.
        for (View tap : new View[]{row.findViewById(R.id.commentTap), row.findViewById(R.id.rl_survey_user), row}) {
            tap.performClick();
            waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
            opened.add(shadowOf(home).getNextStartedActivity().getComponent().getShortClassName());
        }
        assertEquals(Arrays.asList(".activity.SMCommentListActivity", ".activity.SMUserActivity", ".activity.SMLocationDetailActivity"), opened);
    }

    @Test
    public void ownProfileOpensFromCacheThenRefreshesTheCache() {
        answer(2);
        SMHomeScreenActivity home = home();
        // The cache of completed surveys must be filled before the second answer is sent.
        waitUntil(() -> SurveyApiService.sharedInstance().getCachedCompleatedSurveys(true, false, false, home) != null);
        // This answer reaches the server only after the cache was filled, so the cache shows it
        // only once it has been refreshed.
        answer(4);
        ListView list = (ListView) home.findViewById(R.id.lv_completed_surveis);
        list.getAdapter().getView(1, null, list).findViewById(R.id.rl_survey_user).performClick(); // Eva's review
        // No waiting here: the profile must start without waiting for any network answer.
        assertNotNull("opens at once from the cache", shadowOf(home).peekNextStartedActivity());
        Activity profile = next(home);
        assertEquals("Eva Bianchi", ((TextView) profile.findViewById(R.id.tv_username)).getText().toString());
        assertEquals(2, ((ListView) profile.findViewById(R.id.lv_usersurvey)).getCount());
        assertEquals(2, SurveyApiService.sharedInstance().getCachedCompleatedSurveys(true, false, false, profile).size());
    }

    @Test
    public void profileAndHubKeepTheFullListWhenTheFirstTenAnswerLast() {
        // Eleven uploads is one more than the page size of ten, so a list cut to the first page
        // would be short by one.
        for (int k = 0; k < 11; k++) {
            SurveyApiService.sharedInstance().uploadImage(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), 1, RuntimeEnvironment.getApplication(), new RestCallback<SMImageWrapper>() {
                public void success(SMImageWrapper image, retrofit.client.Response response) {
                }
            });
        }
        settle();
        // Requests whose url holds "limit=10" are held back half a second, so the first page
        // answers after the full list. The profile must still end with all 11 rows.
        slow = "limit=10";
        Intent eva = new Intent(RuntimeEnvironment.getApplication(), SMUserActivity.class)
                .putExtra(SMUserActivity.kUserIdKey, UserApiService.sharedInstance().getMe(RuntimeEnvironment.getApplication()).getUser_id());
        Activity profile = Robolectric.buildActivity(SMUserActivity.class, eva).setup().get();
        settle();
        assertEquals(11, ((ListView) profile.findViewById(R.id.lv_usersurvey)).getCount());

        // Fetching user 10001 with 10002 as its friend makes user 10001 the signed-in one, and the
        // new user is that account's friend. The hub must show the full count, more than one page
        // of ten.
        UserApiService.sharedInstance().getUser("10001", Arrays.asList("10002"), RuntimeEnvironment.getApplication(), new RestCallback<SMUserApiResponse>() {
            public void success(SMUserApiResponse answer, retrofit.client.Response response) {
            }
        });
        settle(); // Anna, Eva's friend, is signed in
        Activity hub = Robolectric.buildActivity(SMHubActivity.class).setup().get();
        settle();
        assertEquals(14, ((ListView) hub.findViewById(R.id.lv_hub)).getCount());
    }

    /**
     * Waits until the list has rows beyond position 0, then settles so no request is left under
     * way before the test goes on.
     */
    private static SMHomeScreenActivity home() {
        SMHomeScreenActivity home = Robolectric.buildActivity(SMHomeScreenActivity.class).setup().get();
        waitUntil(() -> ((ListView) home.findViewById(R.id.lv_completed_surveis)).getCount() > 1);
        settle();
        return home;
    }

    /**
     * Exactly one new request is expected. For example, with 7 logged it waits for the 8th, then
     * settles so its callback runs. A call that sent two requests would jump past the expected
     * count, and the wait would fail.
     */
    private void answer(int surveyId) { // as the survey screens send it
        ArrayList<SMSurveyAnswer> answers = new ArrayList<>(Arrays.asList(new SMSurveyAnswer()));
        int sent = backend.requests().size() + 1;
        SurveyApiService.sharedInstance().sendSurveyAnswer(answers, surveyId, 4, 4, 4, "Very nice place", RuntimeEnvironment.getApplication(), new RestCallback<SMReward>() {
            public void success(SMReward reward, retrofit.client.Response response) {
            }
        });
        waitUntil(() -> backend.requests().size() == sent);
        settle();
    }
}
