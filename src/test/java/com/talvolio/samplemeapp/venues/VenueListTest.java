/*
 * Robolectric tests of the venue list and its search box, plus helpers that VenueDetailTest
 * imports statically: opening the list from home, opening a venue from a row, tapping a view and
 * reading a text. openVenue takes the intent the list started and builds the detail screen from
 * it. It returns the controller so a caller can drive the rest of that screen's lifecycle. The
 * search tests type into the box and check the row count and which requests went out. Search
 * starts at three characters, shorter text keeps the current filter, and the search button clears
 * the text and closes the box.
 */
package com.talvolio.samplemeapp.venues;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.animation.*;
import android.widget.*;

import com.talvolio.samplemeapp.*;
import com.talvolio.samplemeapp.activity.*;
import com.talvolio.samplemeapp.models.*;
import com.talvolio.samplemeapp.providers.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import retrofit.client.Response;

public class VenueListTest extends AppTest {

    /**
     * A callback that ignores the answer, for calls whose result the test does not read.
     */
    static <T> RestCallback<T> done() {
        return new RestCallback<T>() {
            @Override
            public void success(T answer, Response response) {
            }
        };
    }

    /** Registers the stand-in account, Eva Bianchi, as a new user. */
    /** The venues, opened with home's places button. */
    static SMLocationListActivity openVenues() {
        SMHomeScreenActivity home = Robolectric.buildActivity(SMHomeScreenActivity.class).setup().get();
        settle();
        tap(home, R.id.btn_places);
        // Peeking leaves the intent queued for next().
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        return next(home);
    }

    /** Taps a row and opens the venue it starts. */
    static ActivityController<SMLocationDetailActivity> openVenue(Activity list, int row) {
        ListView rows = list.findViewById(R.id.lv_venues);
        // The row comes straight from the adapter rather than from a laid-out list, so no measure
        // or layout is needed before the click.
        rows.getAdapter().getView(row, null, rows).performClick();
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        ActivityController<SMLocationDetailActivity> venue = Robolectric.buildActivity(
                SMLocationDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        settle();
        return venue;
    }

    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Runs the box's animation to its end, as frames would. */
    private static int widthAfterAnimation(View box) {
        // Asks for the transformation at the current time and again one duration later, which
        // applies the animation's end state; the width is then read from the layout params the
        // animation sets.
        Animation animation = box.getAnimation();
        long now = AnimationUtils.currentAnimationTimeMillis();
        animation.getTransformation(now, new Transformation());
        animation.getTransformation(now + animation.getDuration(), new Transformation());
        return box.getLayoutParams().width;
    }

    @Test
    public void newUserListsSearchesAndOpensAVenue() {
        registerNewUser();
        SMLocationListActivity list = openVenues();
        ListView rows = list.findViewById(R.id.lv_venues);
        // Five venues before any search.
        assertEquals(5, rows.getAdapter().getCount());
        tap(list, R.id.btn_search_venues);
        ((EditText) list.findViewById(R.id.et_search_box)).setText("no such place");
        settle();
        // Text that matches nothing empties the list.
        assertEquals(0, rows.getAdapter().getCount());
        ((EditText) list.findViewById(R.id.et_search_box)).setText("blue note");
        waitUntil(() -> rows.getAdapter().getCount() == 1);
        SMLocationDetailActivity venue = openVenue(list, 0).get();
        assertTrue(backend.requests().contains("GET /survey/location_surveys")); // it had no reviews
        assertEquals("Blue Note Bar", text(venue, R.id.tv_venue_name));
    }

    @Test
    public void searchNeedsThreeCharactersAndShorterTextClearsIt() {
        registerNewUser();
        SMLocationListActivity list = openVenues();
        ListView rows = list.findViewById(R.id.lv_venues);
        EditText box = list.findViewById(R.id.et_search_box);
        tap(list, R.id.btn_search_venues);
        // Opening the box animates it to 800 px wide.
        assertEquals(800, widthAfterAnimation(box));
        box.setText("bu");
        settle();
        // Two characters send no filter request.
        assertFalse(backend.requests().contains("GET /survey/filtered_locations"));
        box.setText("bur");
        waitUntil(() -> rows.getAdapter().getCount() == 1);

        // Shorter text keeps the filter until the button clears it and closes the box.
        box.setText("bu");
        settle();
        assertEquals(1, rows.getAdapter().getCount());
        tap(list, R.id.btn_search_venues);
        // Closing animates the box back to 0 width, and both the empty text and the full list of
        // five return.
        assertEquals(0, widthAfterAnimation(box));
        assertEquals("", box.getText().toString());
        assertEquals(5, rows.getAdapter().getCount());
    }
}
