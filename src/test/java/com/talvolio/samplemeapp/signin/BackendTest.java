package com.talvolio.samplemeapp.signin;

import static org.junit.Assert.*;

import android.app.Activity;

import com.talvolio.samplemeapp.AppTest;
import com.talvolio.samplemeapp.models.*;
import com.talvolio.samplemeapp.providers.*;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit.client.Response;

public class BackendTest extends AppTest {

    /** Keeps the answer ("none" for null) or the error. */
    static class Kept<T> extends RestCallback<T> {
        volatile Object got;

        @Override
        public void success(T t, Response response) {
            got = t == null ? "none" : t;
        }

        @Override
        public void failure(RestError error) {
            got = error;
        }
    }

    private static Object await(Kept<?> callback) {
        waitUntil(() -> callback.got != null);
        return callback.got;
    }

    static SMUser newUser(String facebookId) {
        SMUser user = new SMUser();
        user.setFacebook_id(facebookId);
        user.setName("Carl Jensen");
        user.setCountry(new SMCountry());
        user.getCountry().setCountry_id(2);
        user.setCategories(Arrays.asList(1, 2, 3, 4, 5));
        return user;
    }

    @Test
    public void registeredUserAnswersSurveyAndFindsItWithItsPoints() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Kept<SMUser> registered = new Kept<>();
        UserApiService.sharedInstance().registerUser(newUser("30001"), null, screen, registered);
        await(registered);

        SMSurveyAnswer answer = new SMSurveyAnswer();
        answer.setQuestion_id(21);
        answer.setAnswer(2);
        Kept<SMReward> answered = new Kept<>();
        SurveyApiService.sharedInstance().sendSurveyAnswer(new ArrayList<>(Arrays.asList(answer)), 2, 4, 5, 3,
                "Juicy.", screen, answered);
        await(answered);

        Kept<SMCompletedSurveyApiResponse> mine = new Kept<>();
        SurveyApiService.sharedInstance().getCompleteSurveys(null, false, false, null, false, screen, mine);
        SMCompletedSurvey done = ((SMCompletedSurveyApiResponse) await(mine)).getSurveys().get(0);
        assertEquals("Burger Lab taste test: Juicy.", done.getSurvey_title() + ": " + done.getComment());

        Kept<Integer> points = new Kept<>();
        UserApiService.sharedInstance().getMyPointCount(screen, points);
        assertEquals(15, await(points));
    }

    @Test
    public void errorAnswerReachesTheCallerAsRestError() {
        Kept<SMUser> refused = new Kept<>();
        UserApiService.sharedInstance().registerUser(newUser("10001"), null, Robolectric.buildActivity(Activity.class).get(), refused);
        RestError error = (RestError) await(refused);
        assertEquals("This Facebook account is already registered", error.errorDetails);
        assertEquals(400, error.code);
    }
}
