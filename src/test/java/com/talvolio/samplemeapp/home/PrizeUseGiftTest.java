/*
 * Exercises the prize detail screen: using a prize with a PIN and an amount, gifting it to a
 * friend, and which buttons each kind of prize shows. openAnnasPrizes signs in user 10001, goes
 * home and then to the prizes list, keeping the list screen and its ListView in fields that tap
 * and backToPrizes use later. backToPrizes waits for the detail screen to finish and hands its
 * result to the list through receiveResult. held replaces the stored user with another id and
 * fetches that user's active prizes, so it is called only after the list checks are done.
 */
package com.talvolio.samplemeapp.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.*;

import com.talvolio.samplemeapp.*;
import com.talvolio.samplemeapp.activity.*;
import com.talvolio.samplemeapp.models.*;
import com.talvolio.samplemeapp.providers.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class PrizeUseGiftTest extends AppTest {

    private SMPrizesActivity prizes;
    private ListView list;

    /** Anna (10001: 901 a point reward, 902, 903 from Ben) opens her prizes from the home screen. */
    private void openAnnasPrizes() {
        signInAccount("10001", "Anna Rossi");
        SMLandingActivity landing = Robolectric.buildActivity(SMLandingActivity.class).setup().get();
        landing.findViewById(R.id.fb_login_btn).performClick();
        waitUntil(() -> shadowOf(landing).peekNextStartedActivity() != null);
        SMHomeScreenActivity home = next(landing);
        home.findViewById(R.id.btn_prizes).performClick();
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        prizes = next(home);
        list = prizes.findViewById(R.id.lv_prizes);
    }

    private SMImageActivity tap(int position) {
        // Builds the row view from the adapter and clicks it, which taps a row without needing
        // layout.
        list.getAdapter().getView(position, null, list).performClick();
        return next(prizes);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private void backToPrizes(SMImageActivity image) {
        waitUntil(image::isFinishing);
        // The original request intent, result code and result data are passed through so the list
        // reacts as on a normal return.
        shadowOf(prizes).receiveResult(image.getIntent(), shadowOf(image).getResultCode(), shadowOf(image).getResultIntent());
    }

    private String held(int userId) {
        SMUser user = new SMUser();
        user.setUser_id(userId);
        // Replacing the stored user changes whose prizes getActivePrizes asks the backend for.
        UserApiService.sharedInstance().setMe(user, prizes);
        List<SMPrize> held = new ArrayList<>();
        UserApiService.sharedInstance().getActivePrizes(false, prizes, new RestCallback<List<SMPrize>>() {
            @Override
            public void success(List<SMPrize> answer, Response response) {
                held.addAll(answer);
            }
        });
        // The callback fills the list later, so the test polls until the list is non-empty.
        waitUntil(() -> !held.isEmpty());
        return held.toString();
    }

    @Test
    public void usingAPrizeSendsPinAndAmountOnlyWhenBothAreGivenAndDropsIt() {
        openAnnasPrizes();
        SMImageActivity image = tap(1);
        // Only the last form has both a PIN and an amount; the first two must send nothing and
        // leave the screen open, which the check at the top of each pass confirms.
        for (String[] entry : new String[][]{{"4321", ""}, {"", "18"}, {"4321", "18"}}) {
            assertFalse(image.isFinishing() || backend.requests().contains("POST /user/use_prize")); // nothing sent yet
            image.findViewById(R.id.btn_use).performClick();
            AlertDialog form = dialog();
            ((EditText) ((ViewGroup) shadowOf(form).getView()).getChildAt(0)).setText(entry[0]);
            ((EditText) ((ViewGroup) shadowOf(form).getView()).getChildAt(1)).setText(entry[1]);
            form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
            // Each form closes whether or not it was complete.
            assertFalse(form.isShowing());
        }
        backToPrizes(image);
        // Using 902, the second row, removes it from the list and the stored prizes, leaving 2 of
        // 3, and the backend no longer lists it for user 1.
        assertEquals(2, list.getCount());
        assertEquals(2, UserApiService.sharedInstance().getCachedPrizes(prizes).size());
        assertFalse(held(1).contains("reward_id=902"));
    }

    @Test
    public void giftingAPrizeHandsItToTheFriendPicked() {
        openAnnasPrizes();
        SMImageActivity image = tap(1);
        image.findViewById(R.id.btn_gift).performClick();
        SMFriendsActivity friends = next(image);
        ListView rows = friends.findViewById(R.id.lv_friends);
        waitUntil(() -> rows.getCount() > 0);
        rows.getAdapter().getView(0, null, rows).performClick(); // Ben Carter
        // The friends screen was started from the detail screen, so its result goes to that
        // screen, not to the list.
        shadowOf(image).receiveResult(friends.getIntent(), shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
        waitUntil(() -> "The prize was successfully gifted to Ben Carter.".equals(String.valueOf(shadowOf(dialog()).getMessage())));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        backToPrizes(image);
        assertEquals(2, list.getCount());
        // User 2 now holds 902, with the giver's name in its user field.
        assertTrue(held(2).matches(".*reward_id=902, .*user='Anna Rossi'.*"));
    }

    private static String buttons(SMImageActivity a) { // use, gift, large use: 0 shown, 8 gone
        return "" + a.findViewById(R.id.btn_use).getVisibility() + a.findViewById(R.id.btn_gift).getVisibility() + a.findViewById(R.id.btn_large_use).getVisibility();
    }

    @Test
    public void buttonsFollowThePrizeAndAPointRewardOnlyAsksToConfirm() {
        openAnnasPrizes();
        // Row 2, the gift from another user, shows only the large use button.
        assertEquals("880", buttons(tap(2)));
        // A screen opened with just one of the two extras, the image URL or the prize, shows none
        // of the three buttons.
        for (Intent partial : new Intent[]{new Intent().putExtra(SMImageActivity.IMAGE_URL, "media/photos/701.jpg"),
                new Intent().putExtra(SMImageActivity.PRIZE, (SMPrize) list.getItemAtPosition(1))}) {
            assertEquals("888", buttons(Robolectric.buildActivity(SMImageActivity.class, partial).setup().get()));
        }
        SMImageActivity image = tap(0);
        // Row 0, the point reward, shows use and gift but not large use.
        assertEquals("008", buttons(image));
        image.findViewById(R.id.btn_use).performClick();
        assertEquals("Are you sure you want to use this prize?", shadowOf(dialog()).getMessage().toString());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        backToPrizes(image);
        assertEquals(2, list.getCount());
        // Confirming a point reward drops it from the list without any use_prize request.
        assertFalse(backend.requests().contains("POST /user/use_prize"));
    }
}
