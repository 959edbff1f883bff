/*
 * Checks that the running application is the app's own application class, and that the landing
 * screen, once built through create, start and resume by setup(), shows a Facebook login button
 * that is visible and enabled.
 */
package com.talvolio.samplemeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.talvolio.samplemeapp.activity.SMLandingActivity;
import com.talvolio.samplemeapp.app.SampleMeApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends AppTest {

    @Test
    public void applicationStartsAndLandingShowsLoginButton() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SampleMeApplication);
        SMLandingActivity landing = Robolectric.buildActivity(SMLandingActivity.class).setup().get();
        View login = landing.findViewById(R.id.fb_login_btn);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertTrue(login.isEnabled());
    }
}
