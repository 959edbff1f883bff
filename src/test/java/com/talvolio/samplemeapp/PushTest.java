/*
 * Drives the push path end to end under Robolectric: the home screen starts the registration
 * service, the service posts a token to the backend, a token refresh starts the same service, and
 * each incoming message becomes its own notification. register builds and starts that service with
 * the intent the home screen queued, then waits until the service has stopped itself and the
 * backend has seen the expected number of token posts. pushTokenPosts counts those posts from the
 * backend's request log, which grows across calls, so the expected counts in one test add up.
 */
package com.talvolio.samplemeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.google.gson.Gson;
import com.talvolio.samplemeapp.activity.SMHomeScreenActivity;
import com.talvolio.samplemeapp.activity.SMLandingActivity;
import com.talvolio.samplemeapp.models.SMUser;
import com.talvolio.samplemeapp.providers.UserApiService;
import com.talvolio.samplemeapp.push.GcmBroadcastReceiver;
import com.talvolio.samplemeapp.push.GcmInstanceListener;
import com.talvolio.samplemeapp.push.GcmInstanceService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 12: push registration, token refresh and incoming messages, run as the device and push service would. */
public class PushTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void homeScreenStartsRegistrationWhichSendsTheTokenOnceUntilItChanges() {
        // User 10001 is read from the backend's own record and stored as the signed-in user, so
        // the home screen has someone to register for.
        SMUser anna = new Gson().fromJson(backend.userByFacebookId("10001"), SMUser.class);
        UserApiService.sharedInstance().setMe(anna, app);
        Robolectric.buildActivity(SMHomeScreenActivity.class).setup();
        settle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmInstanceService.class.getName(), started.getComponent().getClassName());

        String device = "device-1";
        // ANDROID_ID is set before the first registration so the backend files the token under
        // this device key, which backend.pushToken then looks up.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        register(started, 1);
        String first = backend.pushToken(device);
        assertNotNull(first);
        // A second run with an unchanged token must not post again: the expected count stays 1,
        // and the assertion below checks the log still holds exactly one post.
        register(started, 1);
        assertEquals(1, pushTokenPosts());
        assertEquals(first, UserApiService.sharedInstance().getPushToken(app)); // kept once the server has it

        // Clearing the instance-id preferences drops the stored token, so the next run gets a new
        // one and posts a second time.
        app.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE).edit().clear().commit();
        register(started, 2);
        assertNotEquals(first, backend.pushToken(device));
    }

    @Test
    public void tokenRefreshStartsRegistration() {
        Robolectric.buildService(GcmInstanceListener.class).create().get().onTokenRefresh();
        assertEquals(GcmInstanceService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void eachMessageBecomesItsOwnNotificationOpeningLanding() {
        GcmBroadcastReceiver receiver = Robolectric.buildService(GcmBroadcastReceiver.class).create().get();
        Bundle data = new Bundle();
        data.putString("message", "A new survey is waiting");
        receiver.onMessageReceived("sender", data);
        // The same bundle twice must show two notifications, so the second must not be posted
        // under the first one's id and replace it.
        receiver.onMessageReceived("sender", data);

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(2, shown.size());
        Notification n = shown.get(0);
        assertEquals("A new survey is waiting", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(SMLandingActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** Runs the registration service until it stops itself and the expected posts have arrived. */
    private void register(Intent intent, int expectedPosts) {
        GcmInstanceService service = Robolectric.buildService(GcmInstanceService.class, intent).create().startCommand(0, 1).get();
        // Both conditions are needed: the service may stop before its post reaches the backend, or
        // the post may arrive while the service is still running.
        waitUntil(() -> shadowOf(service).isStoppedBySelf() && pushTokenPosts() == expectedPosts);
        settle();
    }

    private int pushTokenPosts() {
        int n = 0;
        // Counts exact matches only, e.g. a log with two token posts and one other request gives
        // 2.
        for (String r : backend.requests()) if (r.equals("POST /user/update_push_token")) n++;
        return n;
    }
}
