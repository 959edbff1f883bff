package com.talvolio.samplemeapp;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.talvolio.samplemeapp.backend.StubBackend;
import com.talvolio.samplemeapp.models.SMUser;
import com.talvolio.samplemeapp.providers.RestCallback;
import com.talvolio.samplemeapp.providers.SurveyApiService;
import com.talvolio.samplemeapp.providers.UserApiService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import retrofit.client.Client;

/**
 * Joins the app to the stand-in server and Facebook account as the start does, and waits for
 * Retrofit's answers, which come back on the main looper from Retrofit's own threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static StubBackend current;
    private static final AtomicInteger inFlight = new AtomicInteger();
    /** Where the services sent their requests, e.g. "https://api.rewardhub.example". */
    protected static final Set<String> origins = ConcurrentHashMap.newKeySet();
    /** Requests whose url holds this text are served half a second late, after the others. */
    protected static volatile String slow;
    // The services keep the first client they get, so they get this one, which serves the newest backend.
    private static final Client CLIENT = request -> {
        // Counted before the request runs and released in finally, so settle also treats a failed
        // request as finished.
        inFlight.incrementAndGet();
        origins.add(request.getUrl().replaceFirst("^([a-z]+://[^/]+).*$", "$1"));
        try {
            // 500_000_000 ns is half a second. Only this request's thread waits, so the other
            // requests answer first.
            if (slow != null && request.getUrl().contains(slow)) LockSupport.parkNanos(500_000_000L);
            // Reads current at call time, so a backend replaced by connectBackend serves every
            // later request.
            return current.execute(request);
        } finally {
            inFlight.decrementAndGet();
        }
    };

    protected StubBackend backend;

    @Before
    public void connectStandIns() {
        // A device has an id; Robolectric's has none until one is set.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1");
        // The static value outlives a test, so each test starts with no slow requests.
        slow = null;
        backend = connectBackend();
        signInAccount("20001", "Eva Bianchi");
    }

    /** A new stand-in server, handed to both services. */
    public static StubBackend connectBackend() {
        current = new StubBackend();
        UserApiService.sharedInstance(CLIENT);
        SurveyApiService.sharedInstance(CLIENT);
        return current;
    }

    /** The Facebook stand-in's account, a friend of the seed users Anna Rossi (10001) and Ben Carter (10002). */
    public static void signInAccount(String facebookId, String name) {
        FacebookSdk.setAccount(facebookId, name, "eva@mail.example", "female", "07/04/1990",
                "http://pictures.example/eva.jpg", "Rome", "Lazio", "Italy", Arrays.asList("10001", "10002"));
    }

    /** The account registers through the app's own service, as the registration screens end: a new user, id above 1000. */
    public static void registerNewUser() {
        SMUser eva = new Gson().fromJson("{facebook_id:'20001',name:'Eva Bianchi',country:{country_id:1},city:'Rome',categories:[1,2,3,4,5]}", SMUser.class);
        UserApiService.sharedInstance().registerUser(eva, Arrays.asList("10001", "10002"), RuntimeEnvironment.getApplication(), new RestCallback<SMUser>() {
            public void success(SMUser user, retrofit.client.Response response) {
            }
        });
        // registerUser answers on another thread; getMe becomes non-null once the new user is
        // stored.
        waitUntil(() -> UserApiService.sharedInstance().getMe(RuntimeEnvironment.getApplication()) != null);
    }

    /** The signed-in user's address is kept without a city, which the server allows. */
    public static void dropMyCity() {
        SMUser me = UserApiService.sharedInstance().getMe(RuntimeEnvironment.getApplication());
        me.setCity(null);
        UserApiService.sharedInstance().updateAddress(me, RuntimeEnvironment.getApplication(), new RestCallback<retrofit.client.Response>() {
            public void success(retrofit.client.Response response, retrofit.client.Response same) {
            }
        });
        settle();
    }

    /** Runs the main looper until no request is under way and nothing is left to run. */
    public static void settle() {
        // An answer arriving on Retrofit's thread can post work after a round looked idle. So
        // settle waits for 10 quiet rounds in a row, about 100 ms. After 1000 rounds, about 10 s,
        // it returns without failing.
        int quiet = 0;
        for (int i = 0; i < 1000 && quiet < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = inFlight.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            sleep();
        }
    }

    public static void waitUntil(BooleanSupplier condition) {
        // Checked before idling, so a condition already met returns at once. Otherwise it gets 500
        // rounds of 10 ms, about 5 s, then fails.
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 500 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
            met = condition.getAsBoolean();
        }
        if (!met) throw new AssertionError("condition not met in time");
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching cleared.
            Thread.currentThread().interrupt();
        }
    }

    /** Opens the screen that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        // This removes the intent from the queue, unlike the peekNextStartedActivity used in the
        // waits.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        try {
            // The cast is unchecked; the caller's T has to match the started class.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
