/*
 * Robolectric tests that drive the survey screens end to end: the survey list, the questions
 * screen, the rating screen and the reward screen. Each test builds its first screen directly,
 * then follows the intent that screen started to reach the next one. Between steps it taps views
 * and advances the main looper, so that fades, delays and background requests finish before it
 * asserts. Posted data is checked through backend.requests() and backend.lastReview(), both from
 * the base class. The private helpers at the end wrap the repeated steps: answering a question,
 * typing a comment, sending touch pairs, reading the latest dialog, and handing a result back to
 * the screen that started a child.
 */
package com.talvolio.samplemeapp.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talvolio.samplemeapp.AppTest;
import com.talvolio.samplemeapp.R;
import com.talvolio.samplemeapp.activity.*;
import com.talvolio.samplemeapp.models.*;
import com.talvolio.samplemeapp.providers.RestCallback;
import com.talvolio.samplemeapp.providers.SurveyApiService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.client.Response;

/** Issue 6: the survey flow of the new user Eva: list, questions, ratings, reward. */
public class SurveyFlowTest extends AppTest {

    @Test
    public void newUserAnswersASurveyFromTheHomeScreenAndItLeavesTheList() {
        registerNewUser();
        SMHomeScreenActivity home = Robolectric.buildActivity(SMHomeScreenActivity.class).setup().get();
        // settle() runs before the tap, and the list screen is then taken from the intent that
        // home started rather than built on its own.
        settle();
        home.findViewById(R.id.goodsinButton).performClick();
        SMSurveyListActivity list = next(started(home));
        // row() lays the list out before reading a child, since a ListView that was never measured
        // has no child views; the first four rows each give their surveyType label.
        ListView rows = list.findViewById(R.id.lv_points);
        String labels = "";
        for (int k = 0; k < 4; k++) labels += ((TextView) row(rows, k).findViewById(R.id.surveyType)).getText() + " ";
        // The expected string ends with a space because each label is appended with one.
        assertEquals("Review Watch Listen Review ", labels);

        row(rows, 0).performClick(); // Caffe Roma: yes/no, three choices, yes/no; an image
        SMSurveyActivity survey = next(list);
        // Tapping the image of an image survey starts a viewer whose intent carries the image
        // address in its ImageUrl extra.
        survey.findViewById(R.id.surveyImage).performClick();
        assertEquals("http://api.surveyhost.example/media/surveys/1/poster.jpg",
                shadowOf(survey).getNextStartedActivity().getStringExtra("ImageUrl"));
        // One answer per question, in question order; answer() advances the looper 700 ms after
        // each tap so the next question's controls are in place.
        answer(survey, R.id.yesImageView);
        answer(survey, R.id.answerTwo);
        answer(survey, R.id.noImageView);

        SMSurveyRatingActivity rating = next(survey);
        comment(rating, "Lovely pastries");
        rating.findViewById(R.id.btn_survey_rating).performClick();
        SMSurveyRewardActivity reward = next(started(rating));
        reward.findViewById(R.id.reward_one).performClick(); // Free cappuccino, physical: the overlay
        View overlay = reward.findViewById(R.id.rl_physical_overlay);
        // The overlay is waited on until it is clickable, then 500 ms more of looper time let its
        // fade-in reach full opacity, 1.0.
        waitUntil(overlay::isClickable);
        pass(500);
        assertEquals(1f, overlay.getAlpha(), 0f);
        overlay.performClick();

        // Results go back innermost first: reward to rating, rating to questions, questions to
        // list, each checked to be RESULT_OK by unwind().
        unwind(rating, reward);
        unwind(survey, rating);
        unwind(list, survey);
        // The answered survey leaves both the list and the cache: four rows become three, and the
        // cached ids are 2, 3 and 4, so survey 1 is gone.
        assertEquals(3, rows.getAdapter().getCount());
        List<Integer> cached = new ArrayList<>();
        for (SMSurvey s : SurveyApiService.sharedInstance().getCachedSurveys(list)) cached.add(s.getSurvey_id());
        assertEquals(Arrays.asList(2, 3, 4), cached);
        // The posted review carries the id of the first reward, the one tapped.
        assertEquals(1, backend.lastReview().get("reward_id").getAsInt());
    }

    @Test
    public void answersAreSentInQuestionOrderWithTheirCodes() {
        // Gives the audio a 5000 ms length with no preparation delay so the shadow player can
        // prepare it; every created player's shadow is kept so its state can be read later.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://api.surveyhost.example/media/surveys/3/jingle.mp3"),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        registerNewUser();
        SMSurveyListActivity list = Robolectric.buildActivity(SMSurveyListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.lv_points); // no SurveysKey, nothing cached: filled on start
        // The rows are waited for, not asserted at once, because the fetch finishes after setup
        // returns.
        waitUntil(() -> rows.getAdapter().getCount() == 4);
        row(rows, 2).performClick(); // Sushi Zen: yes/no, choice, yes/no, choice; audio
        SMSurveyActivity survey = next(list);
        // For an audio survey the image tap plays the sound instead of opening a viewer: the play
        // button fades to alpha 0 and the pause button shows at 1.
        survey.findViewById(R.id.surveyImage).performClick();
        assertEquals("0.0 1.0", survey.findViewById(R.id.playBtn).getAlpha() + " " + survey.findViewById(R.id.pauseBtn).getAlpha());

        // oneselect shows the current question number and twoselect the total; after the first
        // answer it reads 2.
        TextView position = survey.findViewById(R.id.oneselect);
        answer(survey, R.id.noImageView);
        assertEquals("2", position.getText().toString());
        // The second question is a choice question, so the yes control is disabled while it shows.
        assertFalse(survey.findViewById(R.id.yesImageView).isEnabled());
        answer(survey, R.id.answerTwo);
        answer(survey, R.id.yesImageView);
        // After three answers the fourth and last question is current.
        assertEquals("4 of 4", position.getText() + " of " + ((TextView) survey.findViewById(R.id.twoselect)).getText());
        survey.findViewById(R.id.answerThree).performClick(); // a quick second tap is ignored
        // answer() still finds the control enabled and taps it, and four answers are posted, so
        // the quick tap above recorded nothing.
        answer(survey, R.id.answerThree);

        SMSurveyRatingActivity rating = next(survey);
        // Leaving the questions screen pauses the first player created.
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());
        comment(rating, "Good value");
        rating.findViewById(R.id.btn_survey_rating).performClick();
        SMSurveyRewardActivity reward = next(started(rating));
        // Codes are posted in question order, 31 to 34: no is 0, yes is 1, and a choice is its
        // 1-based position, so answerTwo gives 2 and answerThree gives 3.
        assertEquals("[{\"question_id\":31,\"answer\":0},{\"question_id\":32,\"answer\":2},"
                + "{\"question_id\":33,\"answer\":1},{\"question_id\":34,\"answer\":3}]",
                backend.lastReview().get("answers").toString());
        // the server added no reward of its own: two rewards, the third slot hidden
        assertEquals(0f, reward.findViewById(R.id.reward_three).getAlpha(), 0f);
        // A hidden slot is also made unclickable, not only transparent.
        assertFalse(reward.findViewById(R.id.reward_three).isClickable());
    }

    @Test
    public void starRowsAndTheCommentOfFourToAThousandCharacters() {
        // Survey 4 with two answers, codes 1 and 3.
        SMSurveyRatingActivity rating = ratingFor(4, 1, 3);
        // Stars are driven with touch events, not performClick; a touched star lights itself and
        // each star before it, so the first row goes from four lit to two.
        touch(rating, R.id.btn_first_four);
        touch(rating, R.id.btn_first_two);
        touch(rating, R.id.btn_second_five);
        // The third row was never touched and still shows one lit star, which is posted below as
        // third_rating 1.
        assertEquals("TTFFF TTTTT TFFFF", stars(rating));

        View next = rating.findViewById(R.id.btn_survey_rating);
        assertFalse(next.isEnabled());
        // A string of 1000 'a' characters, made by replacing the NUL chars of a new char array.
        String thousand = new String(new char[1000]).replace('\0', 'a');
        String[] texts = {"abc", "   abc  ", "abcd", thousand, thousand + "a", "  Berry is best "};
        // Next is enabled only for 4 to 1000 characters after trimming: "   abc  " trims to three,
        // and 1001 characters is one too many.
        boolean[] enabled = {false, false, true, true, false, true};
        for (int k = 0; k < texts.length; k++) {
            comment(rating, texts[k]);
            // Each text is the assertion message, so a failing case names itself.
            assertEquals(texts[k], enabled[k], next.isEnabled());
        }
        touch(rating, R.id.btn_survey_rating);
        // pass(0) runs only tasks already due, so the second tap lands before any delayed work the
        // first one posted.
        pass(0);
        touch(rating, R.id.btn_survey_rating); // a quick second tap sends nothing
        started(rating);
        settle();
        // Counts posts to the answer path to show that the double tap sent one request.
        assertEquals(1, backend.requests().stream().filter("POST /survey/survey_answer"::equals).count());
        JsonObject review = backend.lastReview();
        // The review holds the survey id, the star values 2, 5 and 1 as shown, and the comment
        // without its surrounding spaces.
        assertEquals("4 2 5 1 Berry is best", review.get("survey_id") + " " + review.get("first_rating") + " "
                + review.get("second_rating") + " " + review.get("third_rating") + " " + review.get("comment").getAsString());
    }

    @Test
    public void ratingsWithNoQuestionAnswersAreStillSent() {
        // No answer codes: the rating screen gets an empty answers list, and the review still goes
        // out with an empty answers array.
        SMSurveyRatingActivity rating = ratingFor(4);
        comment(rating, "Nice place");
        rating.findViewById(R.id.btn_survey_rating).performClick();
        started(rating);
        assertEquals(0, backend.lastReview().getAsJsonArray("answers").size());
    }

    @Test
    public void systemRewardAsksToSpendPointsAndARefusedChoiceLetsTheUserPickAgain() {
        SMSurveyRatingActivity rating = ratingFor(1, 1, 1, 1); // Eva then has 10 points
        comment(rating, "Nice place");
        rating.findViewById(R.id.btn_survey_rating).performClick();
        SMSurveyRewardActivity reward = next(started(rating));

        String confirm = "In order to get this prize you must spend 30 points. Do you want to spend them or keep saving for a better prize?";
        reward.findViewById(R.id.reward_three).performClick(); // SampleMe cinema ticket, 30 points
        assertEquals(confirm, shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(backend.requests().contains("POST /survey/reward_choice"));

        reward.findViewById(R.id.reward_three).performClick();
        AlertDialog spend = dialog();
        assertEquals(confirm, shadowOf(spend).getMessage().toString());
        // Accepting the spend ends in a refusal that reports 10 points against the 30 needed;
        // newDialog waits past any progress dialog shown in between.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("You have 10 points; this prize needs 30.", newDialog(spend));
        press(DialogInterface.BUTTON_POSITIVE);
        // Closing the refusal leaves the reward screen open, so another reward can be picked.
        assertFalse(reward.isFinishing());

        // The refusal is kept so newDialog can wait for a different dialog.
        AlertDialog refusal = dialog();
        reward.findViewById(R.id.reward_two).performClick(); // a sponsor's reward: no confirmation
        assertEquals("The prize was successfully downloaded and can be found in the Prizes section of the app.",
                newDialog(refusal));
        press(DialogInterface.BUTTON_POSITIVE);
        // A successful pick finishes the reward screen with RESULT_OK, and the review records
        // reward 2.
        assertTrue(reward.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reward).getResultCode());
        assertEquals(2, backend.lastReview().get("reward_id").getAsInt());
    }

    @Test
    public void questionsWithoutAChoiceFlagAreAnsweredYesOrNo() {
        // Gson parses leniently by default, so unquoted names and single quotes are accepted; only
        // question 12 sets is_multiple_choice, so 11 and 13 show the yes and no controls.
        SMSurvey survey = new Gson().fromJson("{id:1,questions:[{question_id:11,text:'Hungry?'},{question_id:12,text:'Which?',"
                + "is_multiple_choice:1,first_answer:'A',second_answer:'B',third_answer:'C'},{question_id:13,text:'Again?'}]}", SMSurvey.class);
        Activity questions = Robolectric.buildActivity(SMSurveyActivity.class,
                new Intent(getApplication(), SMSurveyActivity.class).putExtra("SurveyKey", survey)).setup().get();
        answer(questions, R.id.yesImageView);
        answer(questions, R.id.answerOne);
        answer(questions, R.id.noImageView);
        // One answer per question reaches the next screen in its SurveyAnswersKey list.
        assertEquals(3, ((List<?>) shadowOf(questions).getNextStartedActivity().getSerializableExtra("SurveyAnswersKey")).size());
    }

    // ---- helpers

    /** The rating screen of a server's survey, opened as the questions screen does, with these answer codes. */
    private static SMSurveyRatingActivity ratingFor(int surveyId, int... codes) {
        registerNewUser();
        List<SMSurvey> found = new ArrayList<>();
        // Fetches the survey by id through the API service; the callback fills the list, and only
        // the first survey returned is used.
        SurveyApiService.sharedInstance().getSurveys(surveyId, getApplication(), new RestCallback<SMSurveyApiResponse>() {
            public void success(SMSurveyApiResponse answer, Response response) {
                found.addAll(answer.getSurveys());
            }
        });
        waitUntil(() -> !found.isEmpty());
        ArrayList<SMSurveyAnswer> answers = new ArrayList<>();
        // Each code is paired with the question at the same index, so more codes than questions
        // would make get() throw.
        for (int k = 0; k < codes.length; k++) {
            answers.add(new SMSurveyAnswer());
            answers.get(k).setQuestion_id(found.get(0).getQuestions().get(k).getQuestion_id());
            answers.get(k).setAnswer(codes[k]);
        }
        // The same extras the questions screen passes on: the survey under SurveyKey and the
        // answers under SurveyAnswersKey.
        return Robolectric.buildActivity(SMSurveyRatingActivity.class, new Intent(getApplication(), SMSurveyRatingActivity.class)
                .putExtra("SurveyKey", found.get(0)).putExtra("SurveyAnswersKey", answers)).setup().get();
    }

    /**
     * Measures the list 1000 px wide and lays it out 3000 px tall so its child views exist, then
     * returns one; the index counts visible children, so it equals the adapter position only while
     * the list is unscrolled.
     */
    private static View row(ListView list, int index) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1000, 3000);
        return list.getChildAt(index);
    }

    /** Scrolls an enabled answer control into full view, taps it and lets the fade to the next question finish. */
    private static void answer(Activity survey, int id) {
        View control = survey.findViewById(id);
        assertTrue(control.isEnabled());
        // With immediate set to true, any scrolling parent jumps to show the control without
        // animating, so the visibility check that follows sees the final position.
        control.requestRectangleOnScreen(new Rect(0, 0, control.getWidth(), control.getHeight()), true);
        Rect seen = new Rect();
        // The control must be fully visible, its visible height equal to its own height, before it
        // is tapped.
        assertTrue(control.getGlobalVisibleRect(seen) && seen.height() == control.getHeight());
        control.performClick();
        pass(700);
    }

    /** Types the comment and leaves the field, as the keyboard-closing layout makes it. */
    private static void comment(Activity rating, String text) {
        EditText field = rating.findViewById(R.id.et_opinion);
        field.requestFocus();
        field.setText(text);
        // Focus is given before the text changes and taken away after, so focus-loss handling runs
        // as when the user leaves the field.
        field.clearFocus();
    }

    /**
     * Sends a down and then an up event at (1, 1) in the view's own coordinates, with no meta
     * state, each stamped with the current uptime.
     */
    private static void touch(Activity a, int id) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1, 1, 0));
        }
    }

    /** The lit stars of the three rows, e.g. "TTFFF TTTTT TFFFF". */
    private static String stars(Activity a) {
        // Each row is found through the parent of its first star, and its first five children are
        // read; the leading space added per row is trimmed at the end.
        String s = "";
        for (int first : new int[]{R.id.btn_first_one, R.id.btn_second_one, R.id.btn_third_one}) {
            ViewGroup row = (ViewGroup) a.findViewById(first).getParent();
            s += " ";
            for (int k = 0; k < 5; k++) s += row.getChildAt(k).isSelected() ? "T" : "F";
        }
        return s.trim();
    }

    /**
     * ProgressDialog extends AlertDialog, so the latest dialog may be a progress dialog.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The message of the newest dialog other than before and progress dialogs, once one shows. */
    private static String newDialog(AlertDialog before) {
        waitUntil(() -> dialog() != before && !(dialog() instanceof ProgressDialog));
        return shadowOf(dialog()).getMessage().toString();
    }

    /**
     * The button's click is followed by running due looper tasks, so work it posted is done before
     * the next check.
     */
    private static void press(int button) {
        dialog().getButton(button).performClick();
        pass(0);
    }

    /**
     * Only peeks, leaving the intent queued for next() or getNextStartedActivity, and returns the
     * same screen for chaining.
     */
    private static Activity started(Activity from) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return from;
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task due by then; 0 runs only
     * tasks already due.
     */
    private static void pass(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Hands a finished screen's result to the screen that started it for a result. */
    private static void unwind(Activity parent, Activity child) {
        // receiveResult matches the result to the parent's request through the intent the parent
        // started, which is the child's own intent.
        assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
        shadowOf(parent).receiveResult(child.getIntent(), Activity.RESULT_OK, null);
    }
}
