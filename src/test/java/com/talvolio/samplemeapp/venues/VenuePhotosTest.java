/*
 * Drives one user's path through a venue's photos under Robolectric: the venue screen opens a
 * photo grid, the grid opens a pager at the tapped photo, and a photo taken from the pager is
 * uploaded and carried back through the grid to the venue. Each screen is built from the intent
 * its parent last started, after that intent has been sent through a Parcel. Robolectric does not
 * hand results back by itself, so back passes each result to the parent by hand. openFrom only
 * peeks at the started intent and leaves it queued, and back later takes it to match the result to
 * its request.
 */
package com.talvolio.samplemeapp.venues;

import static com.talvolio.samplemeapp.venues.VenueListTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.talvolio.samplemeapp.*;
import com.talvolio.samplemeapp.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

public class VenuePhotosTest extends AppTest {

    /** The intent as the system hands it over: parcelled, its lists copied. */
    private static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds the parcel before reading it back; otherwise createFromParcel would start
        // reading at the end of the written data.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    private static <T extends Activity> ActivityController<T> openFrom(Activity from, Class<T> type) {
        // Peeking leaves the intent queued, so back or a later getNextStartedActivity can still
        // take it; setup runs the new activity through create, start and resume.
        return Robolectric.buildActivity(type, delivered(shadowOf(from).peekNextStartedActivity())).setup();
    }

    /** Takes a photo: the camera app writes a small JPEG where asked, while the system recreates the screen. */
    private static void shoot(ActivityController<? extends Activity> screen) throws Exception {
        tap(screen.get(), R.id.btn_add_image);
        // Getting the intent removes the capture intent from the queue; its EXTRA_OUTPUT Uri is
        // the file the screen expects the camera to fill.
        Intent shot = shadowOf(screen.get()).getNextStartedActivity();
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // The result reaches a newly built activity, so whatever the screen needs in order to
        // handle it, such as the output path, must survive the rebuild.
        screen.recreate();
        // No data intent is passed, so the screen can only find the photo through the output path
        // it chose.
        shadowOf(screen.get()).callOnActivityResult(1, Activity.RESULT_OK, null);
    }

    /** Goes back, handing the result to the starting screen. */
    private static void back(Activity from, Activity to) {
        from.onBackPressed();
        // The first argument is the intent `to` started, which is still queued because openFrom
        // only peeked at it; the result intent is parcelled as a real delivery would be.
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivity(), shadowOf(from).getResultCode(),
                delivered(shadowOf(from).getResultIntent()));
    }

    /** Presses a pager button and lets its smooth scroll end, as frames would. */
    private static void press(Activity pager, int button) {
        tap(pager, button);
        // Idling one second runs the looper's posted steps; drawing the decor view once into a
        // throwaway bitmap runs a draw pass, in which a scrolling view can finish its scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = pager.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** "n of m", < and > for enabled previous and next. */
    private static String shown(Activity pager) {
        return text(pager, R.id.tv_photos_nr) + (pager.findViewById(R.id.btn_previous_photo).isEnabled() ? " <" : "")
                + (pager.findViewById(R.id.btn_next_photo).isEnabled() ? " >" : "");
    }

    @Test
    public void photoGridPagerWithItsBoundsAndUploadReturnTheList() throws Exception {
        registerNewUser();
        SMLocationDetailActivity venue = openVenue(openVenues(), 0).get();
        tap(venue, R.id.btn_venue_img);
        SMActivityGridviewImages grid = openFrom(venue, SMActivityGridviewImages.class).get();
        GridView photos = grid.findViewById(R.id.gv_photos_gallery);
        assertEquals(3, photos.getAdapter().getCount());
        // Clicks position 1, which is the second photo, so the pager opens at "2 of 3".
        photos.performItemClick(photos.getAdapter().getView(1, null, photos), 1, 1);
        ActivityController<SMImagePagerActivity> pagerScreen = openFrom(grid, SMImagePagerActivity.class);
        SMImagePagerActivity pager = pagerScreen.get();
        assertEquals("2 of 3 < >", shown(pager));
        press(pager, R.id.btn_previous_photo);
        press(pager, R.id.btn_previous_photo); // stays at the first
        assertEquals("1 of 3 >", shown(pager));
        // From photo 1, two presses reach 3; the third press checks that next stays disabled at
        // the end.
        for (int i = 0; i < 3; i++) press(pager, R.id.btn_next_photo); // stops at the last
        assertEquals("3 of 3 <", shown(pager));

        // Robolectric's package manager knows no camera app. The capture intent resolves only to
        // an activity registered with this action and CATEGORY_DEFAULT.
        ComponentName camera = new ComponentName("camera.app", "camera.app.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pager.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(pager.getPackageManager()).addIntentFilterForActivity(camera, capture);
        shoot(pagerScreen);
        // The upload finishes later, so the test polls; the count grows to 4 while the position
        // stays at 3, which enables next.
        waitUntil(() -> shown(pagerScreen.get()).equals("3 of 4 < >"));

        back(pagerScreen.get(), grid);
        assertEquals(4, photos.getAdapter().getCount());
        // Index 3 is the new photo, after the three it started with.
        String uploaded = (String) photos.getAdapter().getItem(3);
        // Stripping the API base URL leaves the path under which the backend stored the upload.
        assertNotNull(backend.picture(uploaded.replace("http://api.survey-app.example/", "")));
        back(grid, venue);
        tap(venue, R.id.btn_venue_img);
        ActivityController<SMActivityGridviewImages> again = openFrom(venue, SMActivityGridviewImages.class);
        // Taking this intent consumes the one openFrom peeked at; its list shows that the venue
        // kept the list the grid handed back.
        assertEquals(uploaded, ((List<?>) shadowOf(venue).getNextStartedActivity().getSerializableExtra("ImagesKey")).get(3));
        shoot(again);
        // A second photo, taken from the reopened grid, brings its count from 4 to 5.
        waitUntil(() -> ((GridView) again.get().findViewById(R.id.gv_photos_gallery)).getAdapter().getCount() == 5);
    }
}
