package com.talvolio.samplemeapp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvolio.samplemeapp.activity.SMLandingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start (README): SMLandingActivity in Robolectric with the stand-in server and Facebook
 * account joined; prints the screen in front. With -Dlogin=true it also presses the login button
 * and prints the screen that sign-in leads to. Not part of the test run (its name ends not in Test).
 */
public class Start extends AppTest {

    @Test
    public void start() {
        Activity front = Robolectric.buildActivity(SMLandingActivity.class).setup().get();
        settle();
        print(front);
        // Reads the system property "login"; it is false when unset, so by default only the first
        // screen is printed.
        if (Boolean.getBoolean("login")) {
            front.findViewById(R.id.fb_login_btn).performClick();
            settle();
            print(next(front));
        }
    }

    private static void print(Activity screen) {
        StringBuilder texts = new StringBuilder();
        collectTexts(screen.getWindow().getDecorView(), texts);
        // Prints e.g. "Screen in front: SMLandingActivity | first text | second text".
        System.out.println("Screen in front: " + screen.getClass().getSimpleName() + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A hidden view hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out, so only readable labels are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
