/*
 * Runs sign-in and registration from the landing screen, plus address and interest updates from
 * the menu. pressLogin builds the landing screen and clicks the login button, settling so any
 * reply has arrived; signUp first sets the account FacebookSdk hands to sign-in and returns the
 * intent that sign-in starts. type focuses, fills and unfocuses a field, then advances the main
 * looper a second so the screen's animations finish. tap and drawnChosen drive and read the
 * interests grid, and shown treats a button as visible only when it is enabled at full alpha.
 */
package com.talvolio.samplemeapp.signin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.*;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talvolio.samplemeapp.AppTest;
import com.talvolio.samplemeapp.R;
import com.talvolio.samplemeapp.activity.*;
import com.talvolio.samplemeapp.models.*;
import com.talvolio.samplemeapp.providers.UserApiService;
import com.talvolio.samplemeapp.utils.SMConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 2 and 3 from the landing screen: sign-in, registration, and the address and interests updates. */
public class SignInTest extends AppTest {

    private static SMLandingActivity pressLogin() {
        SMLandingActivity landing = Robolectric.buildActivity(SMLandingActivity.class).setup().get();
        landing.findViewById(R.id.fb_login_btn).performClick();
        settle();
        return landing;
    }

    private static Intent signUp(String id, String birthday, String city, String state, String country, List<String> friends) {
        FacebookSdk.setAccount(id, "Test User", null, null, birthday, null, city, state, country, friends);
        return shadowOf(pressLogin()).getNextStartedActivity();
    }

    private static void type(Activity screen, int field, String text) {
        EditText view = screen.findViewById(field);
        view.requestFocus();
        view.setText(text);
        // Focus is taken and released around the edit, so handlers tied to focus changes run as
        // well as text watchers.
        view.clearFocus();
        animate();
    }

    private static void animate() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static boolean shown(Activity screen, int button) {
        // A button counts only when enabled and at full alpha, so one still fading in, e.g. at
        // 0.5, is not shown yet.
        return screen.findViewById(button).isEnabled() && screen.findViewById(button).getAlpha() == 1f;
    }

    private static void tap(Activity grid, int... positions) {
        GridView view = grid.findViewById(R.id.categ_select_grid);
        // Clicks go through the grid's item listener with the cell at that position; positions are
        // 0-based, so position 0 is category 1 in this data.
        for (int position : positions) view.performItemClick(view.getChildAt(position), position, 0);
        animate();
    }

    /** Which cells are drawn as chosen (white text on purple), e.g. "101111". */
    private static String drawnChosen(Activity grid) {
        GridView view = grid.findViewById(R.id.categ_select_grid);
        String drawn = "";
        for (int k = 0; k < view.getChildCount(); k++) {
            TextView cell = view.getChildAt(k).findViewById(R.id.categ_text);
            // A cell counts as chosen only if its text colour is exactly white.
            drawn += cell.getCurrentTextColor() == Color.WHITE ? "1" : "0";
        }
        return drawn;
    }

    private static SMMenuActivity signedInMenu(int button) {
        signInAccount("10001", "Anna Rossi");
        pressLogin();
        // The menu is built directly rather than reached from home, since signing in has already
        // stored the user.
        SMMenuActivity menu = Robolectric.buildActivity(SMMenuActivity.class).setup().get();
        menu.findViewById(button).performClick();
        return menu;
    }

    @Test
    public void knownUserSignsInToHomeAndASavedUserGoesStraightHome() {
        signInAccount("10001", "Anna Rossi");
        SMLandingActivity landing = pressLogin();
        assertTrue(next(landing) instanceof SMHomeScreenActivity);
        // User 10001 becomes the stored user, with user_id 1.
        assertEquals(1, (int) UserApiService.sharedInstance().getMe(landing).getUser_id());

        SMLandingActivity again = Robolectric.buildActivity(SMLandingActivity.class).setup().get();
        // With a user stored, the login button sits at zero alpha and the landing screen goes on
        // to home by itself.
        assertEquals(0f, again.findViewById(R.id.fb_login_btn).getAlpha(), 0f);
        assertTrue(next(again) instanceof SMHomeScreenActivity);
    }

    @Test
    public void noAccountOrServerErrorBringsTheButtonBack() {
        FacebookSdk.clearAccount();
        SMLandingActivity landing = pressLogin();
        // With no account, the button comes back enabled and nothing is started.
        assertTrue(landing.findViewById(R.id.fb_login_btn).isEnabled());
        assertNull(shadowOf(landing).getNextStartedActivity());

        FacebookSdk.setAccount("", "No Id", null, null, null, null, null, null, null, new ArrayList<String>());
        landing = pressLogin();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // An empty Facebook id gets an error reply, shown as a dialog titled Api exception.
        assertEquals("Api exception: Missing facebook_id", dialog.getTitle() + ": " + dialog.getMessage());
        assertTrue(landing.findViewById(R.id.fb_login_btn).isEnabled());
        assertNull(shadowOf(landing).getNextStartedActivity());
    }

    @Test
    public void facebookBirthdayLocationFriendPagesAndCountryMatching() {
        List<String> friends = new ArrayList<>();
        // 5001 ids need two pages at 5000 each, and the intent must carry all of them in order.
        for (int i = 0; i < 5001; i++) friends.add(String.valueOf(50000 + i)); // two pages of at most 5000
        Intent intent = signUp("30001", "3/7/1985", "Munich", "Bavaria", "Germany", friends);
        SMUser user = (SMUser) intent.getSerializableExtra("UserKey");
        // Birthday 3/7/1985 comes out as 07/03/1985, month and day swapped into day-first order,
        // and Germany maps to country id 3.
        assertEquals("07/03/1985 Munich, Bavaria 3", user.getBirthday() + " " + user.getCity() + " " + user.getCountry().getCountry_id());
        assertEquals(friends, intent.getSerializableExtra("FriendsKey"));

        // the year alone (month and day hidden), a state without a city, an unknown country
        user = (SMUser) signUp("30002", "1985", null, "Lazio", "Atlantis", new ArrayList<String>()).getSerializableExtra("UserKey");
        // Each of the three falls back to null rather than a partial value.
        assertEquals("null null null", user.getBirthday() + " " + user.getCity() + " " + user.getCountry());
    }

    @Test
    public void newUserRegistersFromLanding() {
        // No account is set here, so sign-in uses the default account, 20001 as the backend lookup
        // below shows, which is not registered and leads to the profile screen.
        SMRegisterProfileActivity profile = next(pressLogin());
        profile.findViewById(R.id.signup_agree).performClick();
        Intent termsIntent = shadowOf(profile).peekNextStartedActivityForResult().intent;
        SMTermsActivity terms = next(profile);
        terms.findViewById(R.id.acceptTermsButton).performClick();
        // The terms result is delivered by hand with the original request intent so the profile
        // screen sees the acceptance.
        shadowOf(profile).receiveResult(termsIntent, shadowOf(terms).getResultCode(), null);
        animate();
        profile.findViewById(R.id.imageView).performClick();

        SMRegisterAddressActivity address = next(profile);
        type(address, R.id.street_input, "12 Baker Street");
        type(address, R.id.city_input, "London");
        type(address, R.id.postcode_input, "NW1 6XE");
        address.findViewById(R.id.btn_country).performClick();
        Intent countryIntent = shadowOf(address).peekNextStartedActivityForResult().intent;
        SMRegisterCountryActivity picker = next(address);
        ((ListView) picker.findViewById(R.id.lv_country)).getChildAt(1).performClick(); // United Kingdom
        shadowOf(address).receiveResult(countryIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The continue control is not shown yet; clicking the overlay and letting the animation
        // run brings it up before it is clicked.
        assertFalse(shown(address, R.id.addressWarning));
        address.findViewById(R.id.rl_address_overlay).performClick();
        animate();
        address.findViewById(R.id.addressWarning).performClick();

        SMCategGridActivity grid = next(address);
        tap(grid, 0, 2, 3, 4, 5);
        // Tapping positions 0, 2, 3, 4 and 5 leaves only position 1 undrawn, giving "101111".
        assertEquals("101111", drawnChosen(grid));
        grid.findViewById(R.id.okButton).performClick();
        settle();
        assertTrue(next(grid) instanceof SMHomeScreenActivity);
        JsonObject u = backend.userByFacebookId("20001");
        // The stored record joins birthday, address, country id 2, categories 1 and 3 to 6
        // (positions plus one) and the friend ids, so one assertion checks the whole registration.
        assertEquals("04/07/1990|12 Baker Street|London|NW1 6XE|2|[1,3,4,5,6]|[\"10001\",\"10002\"]", u.get("birthday").getAsString()
                + "|" + u.get("street").getAsString() + "|" + u.get("city").getAsString() + "|" + u.get("postal_code").getAsString()
                + "|" + u.get("country_id") + "|" + u.get("categories") + "|" + u.get("friends"));
        assertEquals(u.get("user_id").getAsInt(), (int) UserApiService.sharedInstance().getMe(grid).getUser_id());
        // origins holds the request origins seen during the test; there must be more than one, and
        // every one must use https.
        assertTrue(origins.size() > 1); // both services, and only over https
        for (String origin : origins) assertTrue(origin, origin.startsWith("https://"));
    }

    @Test
    public void emailAndBirthdayRulesKeepNextHidden() {
        SMUser user = new SMUser();
        user.setName("Eva Bianchi");
        SMRegisterProfileActivity profile = Robolectric.buildActivity(SMRegisterProfileActivity.class,
                new Intent().putExtra("UserKey", user)).setup().get();
        EditText birthday = profile.findViewById(R.id.signup_date);
        // Each pair is the keys typed and the expected text, e.g. 5 becomes 05/, 35 stops at 3,
        // 124 becomes 12/04/, 1213 stops at 12/1, a backspace after 12/03/ leaves 12/0, 2016 loses
        // its last digit and a ninth digit is dropped.
        String[][] typing = {{"5", "05/"}, {"35", "3"}, {"124", "12/04/"}, {"1213", "12/1"}, {"12\b", "1"}, {"1203\b", "12/0"},
                {"12032016", "12/03/201"}, {"120319901", "12/03/1990"}};
        for (String[] keys : typing) {
            birthday.setText("");
            for (char key : keys[0].toCharArray()) {
                if (key == '\b') birthday.getText().delete(birthday.length() - 1, birthday.length());
                else birthday.append(String.valueOf(key));
            }
            assertEquals(keys[0], keys[1], birthday.getText().toString());
        }

        profile.findViewById(R.id.signup_agree).performClick();
        // getNextStartedActivity takes the terms intent, which is kept for the results sent below.
        Intent termsIntent = shadowOf(profile).getNextStartedActivity();
        type(profile, R.id.signup_email, "eva@mail.example");
        type(profile, R.id.signup_date, "12/03/1990");
        // A cancelled terms result leaves Next hidden even with a valid email and birthday; only
        // ACCEPT_TERMS shows it.
        shadowOf(profile).receiveResult(termsIntent, Activity.RESULT_CANCELED, null);
        assertFalse(shown(profile, R.id.imageView));
        shadowOf(profile).receiveResult(termsIntent, SMConstants.ACCEPT_TERMS, null);
        animate();
        assertTrue(shown(profile, R.id.imageView));
        // Either an email domain without a dot or a three-digit year disables Next again, and a
        // click starts nothing.
        for (String[] bad : new String[][]{{"eva@mail", "12/03/1990"}, {"eva@mail.example", "12/03/199"}}) {
            type(profile, R.id.signup_email, bad[0]);
            type(profile, R.id.signup_date, bad[1]);
            assertFalse(profile.findViewById(R.id.imageView).isEnabled());
            profile.findViewById(R.id.imageView).performClick();
            assertNull(shadowOf(profile).getNextStartedActivity());
        }
    }

    @Test
    public void onlyFiveInterestsShowDoneAndARefusedRegistrationShowsItsDialog() {
        String json = "";
        // Builds six categories with ids 1 to 6; substring(1) drops the leading comma.
        for (int i = 1; i <= 6; i++) json += ",{category_id:" + i + ",name:'Interest " + i + "'}";
        ArrayList<SMCategory> categories = new ArrayList<>(Arrays.asList(new Gson().fromJson("[" + json.substring(1) + "]", SMCategory[].class)));
        SMUser registered = new Gson().fromJson("{facebook_id:'10001',name:'Carl Jensen',country:{country_id:2},categories:[1,2,3,4,5]}", SMUser.class);
        SMCategGridActivity grid = Robolectric.buildActivity(SMCategGridActivity.class, new Intent().putExtra("CategoriesKey",
                categories).putExtra("UserKey", registered)).setup().get(); // 10001 is registered
        animate();
        String done = "";
        // Done shows only at exactly five chosen: four gives false, five true, six false, and
        // deselecting position 1 brings it back to five and true.
        for (int[] taps : new int[][]{{0, 1, 2, 3}, {4}, {5}, {1}}) {
            tap(grid, taps);
            done += shown(grid, R.id.okButton) + " ";
        }
        assertEquals("false true false true ", done); // with 4, 5, 6 and again 5 chosen

        // Registering facebook_id 10001, which the backend already holds, brings up the refusal
        // dialog and starts no next screen.
        grid.findViewById(R.id.okButton).performClick();
        settle();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Registration exception: This Facebook account is already registered", dialog.getTitle() + ": " + dialog.getMessage());
        assertNull(shadowOf(grid).getNextStartedActivity());
    }

    @Test
    public void signedInUserUpdatesAddressFromMenu() {
        SMRegisterAddressActivity address = next(signedInMenu(R.id.btn_menu_address));
        type(address, R.id.street_input, "Via Nazionale 5");
        // In update mode this control saves at once: the screen finishes and the backend record
        // gets the new street.
        address.findViewById(R.id.addressWarning).performClick();
        settle();
        assertTrue(address.isFinishing());
        assertEquals("Via Nazionale 5", backend.userByFacebookId("10001").get("street").getAsString());
    }

    @Test
    public void signedInUserUpdatesInterestsFromMenu() {
        SMCategGridActivity grid = next(signedInMenu(R.id.btn_menu_interests));
        animate();
        assertTrue(shown(grid, R.id.okButton)); // Anna's five
        // Starting from categories 1, 2, 4, 5 and 6, tapping position 5 drops 6 and position 2
        // adds 3; the saved list keeps the earlier order and appends the new id, giving
        // [1,2,4,5,3].
        tap(grid, 5, 2);
        assertEquals("111110", drawnChosen(grid));
        grid.findViewById(R.id.okButton).performClick();
        settle();
        assertTrue(grid.isFinishing());
        assertEquals("[1,2,4,5,3]", backend.userByFacebookId("10001").get("categories").toString());
    }
}
