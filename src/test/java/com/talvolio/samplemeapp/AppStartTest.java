package com.talvolio.samplemeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;


import com.talvolio.samplemeapp.activity.SMLandingActivity;
import com.talvolio.samplemeapp.app.SampleMeApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsAndLandingShowsLoginButton() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SampleMeApplication);
        SMLandingActivity landing = Robolectric.buildActivity(SMLandingActivity.class).setup().get();
        View login = landing.findViewById(R.id.fb_login_btn);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertTrue(login.isEnabled());
    }
}
