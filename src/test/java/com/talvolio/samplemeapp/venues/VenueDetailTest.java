/*
 * Robolectric tests of the venue detail screen, reached from home through the venue list with
 * helpers imported from VenueListTest. One test reads the shown values, taps each action and
 * checks the intent each one starts, then destroys the screen and waits for its logged actions.
 * The other test checks the like and dislike toggles and their colours. It also opens a reviewer's
 * profile from cached data with no new request, and covers the menu with one image. The local
 * helpers take a started intent after checking its target class, read an icon's colour, count a
 * list extra and format the like counts.
 */
package com.talvolio.samplemeapp.venues;

import static com.talvolio.samplemeapp.venues.VenueListTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.*;

import com.talvolio.samplemeapp.*;
import com.talvolio.samplemeapp.activity.*;
import com.talvolio.samplemeapp.models.*;
import com.talvolio.samplemeapp.providers.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.*;

public class VenueDetailTest extends AppTest {

    /**
     * Takes the intent off the queue, so a second call waits for the next one; the class check
     * fails if a different screen started.
     */
    private static Intent started(Activity screen, Class<?> type) {
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The colour that an icon's drawable shows in its current state. */
    private static int colour(Activity screen, int icon) {
        // getCurrent picks the drawable for the view's present state, so the colour changes with
        // selection; the cast needs that drawable to be a GradientDrawable.
        return ((GradientDrawable) ((ImageView) screen.findViewById(icon)).getDrawable().getCurrent()).getColor().getDefaultColor();
    }

    private static int size(Intent intent, String key) {
        return ((List<?>) intent.getSerializableExtra(key)).size();
    }

    /** Likes/dislikes, + for the selected icon. */
    private static String likes(Activity venue) {
        // For example "2+/1": two likes, the like icon selected, and one dislike.
        return text(venue, R.id.tv_venue_likes_nr) + (venue.findViewById(R.id.iv_venue_likes).isSelected() ? "+/" : "/")
                + text(venue, R.id.tv_venue_dislikes_nr) + (venue.findViewById(R.id.iv_venue_dislikes).isSelected() ? "+" : "");
    }

    @Test
    public void venueShowsItsValuesAndEveryActionWorks() {
        registerNewUser();
        ActivityController<SMLocationDetailActivity> controller = openVenue(openVenues(), 0);
        SMLocationDetailActivity venue = controller.get();
        assertEquals("Caffe Roma", text(venue, R.id.tv_venue_name));
        assertEquals("4.5", text(venue, R.id.tv_service_nr));
        assertEquals(3, ((ListView) venue.findViewById(R.id.lv_venue)).getAdapter().getCount()); // info and 2 reviews

        tap(venue, R.id.ll_shares);
        // The share count is waited on because it rises to 4 only after the request returns.
        waitUntil(() -> text(venue, R.id.tv_venue_shares_nr).equals("4"));
        tap(venue, R.id.ll_phone);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // no line to call from
        // With a line number set, the next tap starts a dial intent for the venue's number instead
        // of the dialog.
        shadowOf((TelephonyManager) venue.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+39 333 1234567");
        tap(venue, R.id.ll_phone);
        assertEquals("tel:+39 06 1234567", shadowOf(venue).getNextStartedActivity().getDataString());
        tap(venue, R.id.tv_website_address);
        assertEquals("http://caffe-roma.example", shadowOf(venue).getNextStartedActivity().getDataString());
        tap(venue, R.id.btn_menu);
        assertEquals(2, size(started(venue, SMActivityGridviewImages.class), "ImagesKey"));
        tap(venue, R.id.ll_comment);
        assertEquals(1, size(started(venue, SMCommentListActivity.class), "CommentsKey"));

        tap(venue, R.id.btn_review);
        Intent review = started(venue, SMSurveyActivity.class);
        assertEquals(1, ((SMSurvey) review.getSerializableExtra("SurveyKey")).getSurvey_id().intValue());
        // An OK result from the review screen hides the review button.
        shadowOf(venue).receiveResult(review, Activity.RESULT_OK, null);
        assertEquals(View.INVISIBLE, venue.findViewById(R.id.btn_review).getVisibility());

        // After the screen is destroyed, the wait checks both logs: one for the venue view, the
        // other for the call and the website visit.
        controller.pause().stop().destroy();
        waitUntil(() -> backend.log("activities").toString().contains("\"venue\"")
                && backend.log("actions").toString().contains("\"call\"") // the two requests may arrive in either order
                && backend.log("actions").toString().contains("\"website\""));
    }

    @Test
    public void likeDislikeAndOwnRows() {
        registerNewUser();
        // Uploads an 8 by 6 bitmap as a photo of venue 2 first, so that venue's rows include the
        // user's photo.
        SurveyApiService.sharedInstance().uploadImage(Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888), 2,
                RuntimeEnvironment.getApplication(), done());
        waitUntil(() -> backend.requests().contains("POST /survey/location_pic"));
        SMLocationDetailActivity venue = openVenue(openVenues(), 1).get(); // Burger Lab: 1 like, 1 dislike
        assertEquals("1/1", likes(venue));
        // A set of both icons' unselected colours, so equal colours count once.
        Set<Integer> colours = new HashSet<>(Arrays.asList(colour(venue, R.id.iv_venue_likes), colour(venue, R.id.iv_venue_dislikes)));
        tap(venue, R.id.ll_likes);
        waitUntil(() -> likes(venue).equals("2+/1"));
        colours.add(colour(venue, R.id.iv_venue_likes));
        tap(venue, R.id.ll_dislikes);
        waitUntil(() -> likes(venue).equals("1/2+"));
        colours.add(colour(venue, R.id.iv_venue_dislikes));
        assertEquals(4, colours.size()); // like and dislike, each in its own colour when chosen and when not

        // Her photo, the newest row: her profile opens at once from her reviews that home cached.
        ListView rows = venue.findViewById(R.id.lv_venue);
        // The profile opens from the completed-surveys cache, so the test waits until it is
        // filled.
        waitUntil(() -> SurveyApiService.sharedInstance().getCachedCompleatedSurveys(true, false, false, venue) != null);
        // The request count taken here is compared after the tap to show the profile needed no
        // request.
        int asked = backend.requests().size();
        // getView builds row 1 on its own, with no list layout needed.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.rl_survey_user).performClick();
        assertEquals(1, size(started(venue, SMUserActivity.class), "SurveysKey"));
        assertEquals(asked, backend.requests().size());

        tap(venue, R.id.btn_menu); // one menu image: the single image viewer
        assertTrue(started(venue, SMImageActivity.class).getStringExtra("ImageUrl").endsWith("venues/2/menu.jpg"));
    }
}
