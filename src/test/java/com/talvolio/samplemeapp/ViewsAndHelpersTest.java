/*
 * Checks the custom font views, the hash-tag tokenizer and the back-key handling that hides the
 * soft keyboard. The font test builds each view with a null attribute set and reads its typeface
 * through the Robolectric shadow, whose font description in LEGACY graphics mode holds the asset
 * path. The tokenizer is tested through a real MultiAutoCompleteTextView, where filtering runs
 * asynchronously, and by calling its bound methods directly. The two keyboard tests share
 * assertBackClosesKeyboard, which sends the back key to the decor view before the input method
 * sees it.
 */
package com.talvolio.samplemeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.talvolio.samplemeapp.activity.SMRegisterProfileActivity;
import com.talvolio.samplemeapp.activity.SMSurveyRatingActivity;
import com.talvolio.samplemeapp.customView.TStarHeadLineEditText;
import com.talvolio.samplemeapp.customView.TStarHeadLineTextView;
import com.talvolio.samplemeapp.customView.TStarLightEditText;
import com.talvolio.samplemeapp.customView.TStarLightTextView;
import com.talvolio.samplemeapp.customView.TStarProBoldEditText;
import com.talvolio.samplemeapp.customView.TStarProBoldTextView;
import com.talvolio.samplemeapp.customView.TStarRegularTextView;
import com.talvolio.samplemeapp.models.SMSurvey;
import com.talvolio.samplemeapp.models.SMSurveyAnswer;
import com.talvolio.samplemeapp.utils.HashTokenizer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

/** Job 13: the T-Star font views, HashTokenizer and the keyboard-closing layout. */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ViewsAndHelpersTest extends AppTest {

    @Test
    public void fontViewsLoadTheirAssetFontAndShowItBold() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView[] views = {new TStarHeadLineTextView(activity, null), new TStarHeadLineEditText(activity, null),
                new TStarLightTextView(activity, null), new TStarLightEditText(activity, null),
                new TStarProBoldTextView(activity, null), new TStarProBoldEditText(activity, null),
                new TStarRegularTextView(activity, null)};
        // files[i] pairs with views[i], so both arrays must keep the same order and length.
        String[] files = {"Headline", "Headline", "Light", "Light", "PRO-Bold", "PRO-Bold", "Regular"};
        for (int i = 0; i < views.length; i++) {
            assertEquals("fonts/TSTAR-" + files[i] + ".ttf", shadowOf(views[i].getTypeface()).getFontDescription().getFamilyName());
            // Every view, the Light and Regular ones too, is expected to carry the bold style.
            assertEquals(Typeface.BOLD, views[i].getTypeface().getStyle());
        }
    }

    @Test
    public void hashTokenizerFiltersSuggestionsByTheTagAtTheCursor() {
        MultiAutoCompleteTextView field = new MultiAutoCompleteTextView(RuntimeEnvironment.getApplication());
        field.setTokenizer(new HashTokenizer());
        field.setAdapter(new ArrayAdapter<>(field.getContext(), android.R.layout.simple_list_item_1,
                Arrays.asList("coffee", "cocktails", "tea")));
        field.getText().insert(0, "#tea #cof");
        // Filtering runs off the main thread, so the count is polled; with the cursor after "#cof"
        // only "coffee" matches, while "cocktails" fails at its third letter.
        waitUntil(() -> field.getAdapter().getCount() == 1);
        assertEquals("coffee", field.getAdapter().getItem(0));
    }

    @Test
    public void hashTokenizerFindsTokenBoundsAroundHashesAndKeepsSpans() {
        HashTokenizer tokenizer = new HashTokenizer();
        // Worked cases: in "#tea #co" with the cursor at 8 the last '#' is at 5, so the token
        // starts at 6; "##co" gives 2, after the second hash; "ab#" at 3 gives 3, an empty token;
        // with no hash the start is 0.
        assertEquals(6, tokenizer.findTokenStart("#tea #co", 8));
        assertEquals(2, tokenizer.findTokenStart("##co", 4));
        assertEquals(3, tokenizer.findTokenStart("ab#", 3));
        assertEquals(0, tokenizer.findTokenStart("abc", 2));
        // From inside "#tea" the token ends at the next '#', index 5, not at the space at 4; from
        // 6 there is no later hash, so the end is the length, 8.
        assertEquals(5, tokenizer.findTokenEnd("#tea #co", 2));
        assertEquals(8, tokenizer.findTokenEnd("#tea #co", 6));

        SpannableString tag = new SpannableString("coffee");
        StyleSpan bold = new StyleSpan(Typeface.BOLD);
        tag.setSpan(bold, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A Spanned input must come back Spanned with its spans in place: the bold span over "cof"
        // still ends at 3, and no terminator is appended.
        Spanned done = (Spanned) tokenizer.terminateToken(tag);
        assertEquals("coffee", done.toString());
        assertEquals(3, done.getSpanEnd(done.getSpans(0, 6, StyleSpan.class)[0]));
        // A plain string comes back equal to itself, likewise with nothing appended.
        assertEquals("tea", tokenizer.terminateToken("tea"));
    }

    @Test
    public void firstBackPressClosesTheKeyboardOfTheProfileScreen() {
        SMRegisterProfileActivity profile = Robolectric.buildActivity(SMRegisterProfileActivity.class).setup().get();
        assertBackClosesKeyboard(profile, profile.findViewById(R.id.signup_name));
    }

    @Test
    public void backPressClosesTheKeyboardOfTheScreenRegisteredLast() {
        // The profile screen is built first and left open, so the rating screen is the one set up
        // last and is the one whose keyboard the back press must close.
        Robolectric.buildActivity(SMRegisterProfileActivity.class).setup();
        // The three rated-field names and an empty answer list are the extras the rating screen is
        // opened with here.
        SMSurvey survey = new SMSurvey();
        survey.setFirst_rated_field("taste");
        survey.setSecond_rated_field("service");
        survey.setThird_rated_field("price");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SMSurveyRatingActivity.class)
                .putExtra(SMSurveyRatingActivity.SURVEY_KEY, survey)
                .putExtra(SMSurveyRatingActivity.SURVEY_ANSWERS_KEY, new ArrayList<SMSurveyAnswer>());
        SMSurveyRatingActivity rating = Robolectric.buildActivity(SMSurveyRatingActivity.class, open).setup().get();
        assertBackClosesKeyboard(rating, rating.findViewById(R.id.et_opinion));
    }

    /** Types into the field with the keyboard up, then presses back as the window would (before the IME). */
    private static void assertBackClosesKeyboard(Activity screen, EditText field) {
        InputMethodManager keyboard = (InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE);
        field.requestFocus();
        // The shadow's current focus is set as well as the view's own focus, so code asking the
        // activity for its focused view finds this field.
        shadowOf(screen).setCurrentFocus(field);
        keyboard.showSoftInput(field, 0);
        View window = screen.getWindow().getDecorView();
        // Both the down and the up event must be consumed, and the activity must not finish, so
        // this first back press only hides the keyboard.
        assertTrue(window.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(window.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertFalse(screen.isFinishing());
    }
}
