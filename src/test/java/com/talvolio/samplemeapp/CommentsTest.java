/*
 * Registers a new account, then opens a review's comment list from the home screen. It checks the
 * length rule of the post button, posts a comment, and hands the input screen's result back to the
 * list by hand. It then opens a commenter's profile, and finally checks that a photo's comment
 * list has no review comment first.
 */
package com.talvolio.samplemeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talvolio.samplemeapp.activity.SMHomeScreenActivity;
import com.talvolio.samplemeapp.models.SMComment;
import com.talvolio.samplemeapp.models.SMCompletedSurvey;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class CommentsTest extends AppTest {

    @Before
    public void signUp() {
        registerNewUser();
    }

    @Test
    public void commentListShowsTheReviewFirstAndAddsAComment() {
        // With the city cleared first, opening the new user's own row later proves a profile opens
        // without a city.
        dropMyCity();
        SMHomeScreenActivity home = Robolectric.buildActivity(SMHomeScreenActivity.class).setup().get();
        // commentsOf starts at position 1, so the list needs more than one row.
        waitUntil(() -> ((ListView) home.findViewById(R.id.lv_completed_surveis)).getCount() > 1);
        Activity comments = commentsOf(home, 601);
        ListAdapter rows = ((ListView) comments.findViewById(R.id.lv_comment)).getAdapter();
        comments.findViewById(R.id.btn_add_comment).performClick();
        Activity input = next(comments);
        EditText text = (EditText) input.findViewById(R.id.et_comment_text);
        boolean[] enabled = {false, true, true, false};
        // The button state follows the trimmed length, which must be 6 to 1000. "  hello  " trims
        // to 5 and stays off. " hello! " trims to 6 and is on. 1000 characters are on, and 1001
        // are off.
        String[] typed = {"  hello  ", " hello! ", "a".repeat(1000), "a".repeat(1001)}; // Post needs 6 to 1000
        for (int i = 0; i < typed.length; i++) {
            text.setText(typed[i]);
            assertEquals(typed[i], enabled[i], input.findViewById(R.id.btn_comment_post).isEnabled());
        }
        text.setText("Great burgers indeed");
        input.findViewById(R.id.btn_comment_post).performClick();
        // Posting goes through the network, so the test waits until the input screen finishes
        // itself.
        waitUntil(input::isFinishing);
        // Robolectric does not deliver results by itself, so the input screen's result code and
        // intent are handed to the comment list here.
        shadowOf(comments).receiveResult(shadowOf(comments).getNextStartedActivityForResult().intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        String shown = "";
        // The adapter was taken before posting, so the new comment must have been added to that
        // same adapter.
        for (int i = 0; i < rows.getCount(); i++) shown += ((SMComment) rows.getItem(i)).getMessage() + "|";
        // the review's own comment first, then the reply to it and the new one
        assertEquals("Juicy burgers and friendly staff, will come back.|Totally agree, the burgers are great!|Great burgers indeed|", shown);
        Activity again = commentsOf(home, 601);
        ListView list = (ListView) again.findViewById(R.id.lv_comment);
        // Row 2 is the comment just posted.
        list.getAdapter().getView(2, null, list).performClick(); // her row opens her profile, though she keeps no city
        waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals("Eva Bianchi", next(again).getIntent().getStringExtra("UserNameKey"));
        assertTrue(backend.requests().contains("POST /survey/comment"));
        // a user photo has no review comment to show first
        rows = ((ListView) commentsOf(home, null).findViewById(R.id.lv_comment)).getAdapter();
        assertEquals(1, rows.getCount());
        assertEquals("Nice shot!", ((SMComment) rows.getItem(0)).getMessage());
    }

    /** The comments of the home screen's review with that comment id, or (null) of its photo. */
    private static Activity commentsOf(Activity home, Integer commentId) {
        ListView list = (ListView) home.findViewById(R.id.lv_completed_surveis);
        for (int i = 1; i < list.getCount(); i++) {
            SMCompletedSurvey s = (SMCompletedSurvey) list.getItemAtPosition(i);
            if (commentId == null ? s.getImage_id() != null : commentId.equals(s.getComment_id())) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.commentTap).performClick();
            }
        }
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        return next(home);
    }
}
