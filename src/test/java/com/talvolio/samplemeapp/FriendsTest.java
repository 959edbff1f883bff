/*
 * Covers the friends screen. From the home screen it lists the account's two seed friends, opens
 * one friend's profile and starts an invite. With the city of the new user cleared and seed user
 * 10001 signed in, the new user must still be listed and open. In the share flow a pick must
 * finish the screen with the friend as its result instead of opening a profile.
 */
package com.talvolio.samplemeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talvolio.samplemeapp.activity.SMFriendsActivity;
import com.talvolio.samplemeapp.activity.SMHomeScreenActivity;
import com.talvolio.samplemeapp.models.SMFriend;
import com.talvolio.samplemeapp.models.SMUserApiResponse;
import com.talvolio.samplemeapp.providers.RestCallback;
import com.talvolio.samplemeapp.providers.UserApiService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FriendsTest extends AppTest {

    @Before
    public void signUp() {
        registerNewUser();
    }

    @Test
    public void friendsListOpensAFriendsProfileAndInvites() {
        SMHomeScreenActivity home = Robolectric.buildActivity(SMHomeScreenActivity.class).setup().get();
        settle();
        home.findViewById(R.id.ll_follow).performClick();
        // The friends screen may start only after a request answers, so the test waits for the
        // start rather than reading it at once.
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Activity friends = next(home);
        ListView list = (ListView) friends.findViewById(R.id.lv_friends);
        // Two rows, one each for seed users 10001 and 10002, the friends given to the signed-in
        // account.
        assertEquals(2, list.getCount());
        list.getAdapter().getView(0, null, list).performClick();
        waitUntil(() -> shadowOf(friends).peekNextStartedActivity() != null);
        Activity profile = next(friends);
        assertEquals("Anna Rossi", ((TextView) profile.findViewById(R.id.tv_username)).getText().toString());
        assertEquals(2, ((ListView) profile.findViewById(R.id.lv_usersurvey)).getCount());
        friends.findViewById(R.id.btn_add_friends).performClick();
        // The started intent wraps the share intent in EXTRA_INTENT, as a chooser does, and the
        // invite text is read from the inner one.
        Intent invite = shadowOf(friends).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains("rewards you for giving your opinion"));
    }

    @Test
    public void aFriendWithoutACityIsListedAndOpens() {
        dropMyCity(); // Eva's, then Anna signs in
        // Fetching user 10001 is expected to make that user the signed-in one. The wait below
        // checks this by user id 1.
        UserApiService.sharedInstance().getUser("10001", null, RuntimeEnvironment.getApplication(), new RestCallback<SMUserApiResponse>() {
            public void success(SMUserApiResponse answer, retrofit.client.Response response) {
            }
        });
        waitUntil(() -> UserApiService.sharedInstance().getMe(RuntimeEnvironment.getApplication()).getUser_id() == 1);
        Activity friends = Robolectric.buildActivity(SMFriendsActivity.class).setup().get();
        ListView list = (ListView) friends.findViewById(R.id.lv_friends);
        // Seen as user 10001, the list holds three friends, and the newly registered user is one
        // of them.
        waitUntil(() -> list.getCount() == 3);
        for (int i = 0; i < 3; i++) {
            // The row is found by name, so the check does not depend on row order.
            if (((SMFriend) list.getItemAtPosition(i)).getName().equals("Eva Bianchi")) list.getAdapter().getView(i, null, list).performClick();
        }
        waitUntil(() -> shadowOf(friends).peekNextStartedActivity() != null);
        assertEquals("Eva Bianchi", next(friends).getIntent().getStringExtra("UserNameKey"));
    }

    @Test
    public void shareFlowReturnsThePickedFriend() {
        // With the share flag set, picking a friend must finish the screen and start no profile.
        Intent gift = new Intent(RuntimeEnvironment.getApplication(), SMFriendsActivity.class).putExtra("ShareFlowKey", true);
        Activity friends = Robolectric.buildActivity(SMFriendsActivity.class, gift).setup().get();
        ListView list = (ListView) friends.findViewById(R.id.lv_friends);
        waitUntil(() -> list.getCount() == 2);
        list.getAdapter().getView(1, null, list).performClick();
        assertTrue(friends.isFinishing());
        assertNull(shadowOf(friends).getNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(friends).getResultCode());
        SMFriend picked = (SMFriend) shadowOf(friends).getResultIntent().getSerializableExtra("FriendKey");
        // Row 1 is expected to be the friend with id 2.
        assertEquals(2, picked.getFriend_id().intValue());
    }
}
