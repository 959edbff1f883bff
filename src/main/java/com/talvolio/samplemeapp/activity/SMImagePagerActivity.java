/*
 * Shows a list of image URLs as swipeable pages, with previous and next buttons and an "n of m"
 * label, and can add a camera photo that is uploaded for a location. The images list is shared by
 * the pager adapter, the controls and the back result. curPosition is changed by the buttons and
 * by the page-scroll listener, and each change is followed by setControlStates so the label and
 * buttons match the page. A captured photo's file is kept in imageLocation across recreation;
 * after a successful upload its returned path is appended and a new page appears. Back returns the
 * list, including uploads, with RESULT_OK.
 */
package com.talvolio.samplemeapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvolio.samplemeapp.R;
import com.talvolio.samplemeapp.fragments.SMGalleryFragment;
import com.talvolio.samplemeapp.models.SMImageWrapper;
import com.talvolio.samplemeapp.providers.RestCallback;
import com.talvolio.samplemeapp.providers.SurveyApiService;
import com.talvolio.samplemeapp.utils.SMUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import retrofit.client.Response;

public class SMImagePagerActivity extends FragmentActivity {

    // Intent extra keys
    public static final String kImagesKey = "ImagesKey";
    public static final String kPositionKey = "PositionKey";
    public static final String kLocationKey = "LocationKey";

    /**
     * Request code for the camera; onActivityResult acts only on this code.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;

    // Adapter for pager content
    private SlidePagerAdapter galleryPagerAdapter;
    // View to display the images
    private ViewPager galleryPager;

    /**
     * The inner SlidePagerAdapter reads this list directly, so appending to it and calling
     * notifyDataSetChanged adds a page.
     */
    private ArrayList<String> images;
    /**
     * location_id is null when no LocationKey extra was passed; the add-image button is then
     * hidden and no upload is attempted.
     */
    private Integer curPosition, location_id;
    /**
     * The file the camera app writes the photo to; onActivityResult decodes it.
     */
    private File imageLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venue_image);
        // Restores the photo path so a capture result that arrives after recreation can still find
        // its file.
        if (savedInstanceState != null) {
            imageLocation = (File) savedInstanceState.getSerializable("ImageLocationKey");
        }

        // load values from the previous activity
        images = (ArrayList<String>) getIntent().getSerializableExtra(kImagesKey);
        curPosition = (Integer) getIntent().getSerializableExtra(kPositionKey);
        location_id = (Integer) getIntent().getSerializableExtra(kLocationKey);

        if (images == null) { // avoid null problems
            images = new ArrayList<>();
        }
        if (curPosition == null) {
            curPosition = 0;
        }

        initView();
    }

    /**
     * Set the state of navigation button and set the photos number label.
     */
    private void setControlStates() {
        // set number of photos
        TextView photosNumber = (TextView) findViewById(R.id.tv_photos_nr);
        // The label is one-based: curPosition 2 with 5 images shows "3 of 5"; an empty list shows
        // "1 of 0".
        photosNumber.setText((curPosition + 1) + " of " + images.size());
        // set button states
        ImageButton previousPhoto = (ImageButton) findViewById(R.id.btn_previous_photo);
        ImageButton nextPhoto = (ImageButton) findViewById(R.id.btn_next_photo);
        // With at most one image, both arrows are removed from the layout.
        if (images.size() <= 1) {
            previousPhoto.setEnabled(false);
            previousPhoto.setVisibility(View.GONE);
            nextPhoto.setEnabled(false);
            nextPhoto.setVisibility(View.GONE);
        } else {
            previousPhoto.setEnabled(true);
            previousPhoto.setVisibility(View.VISIBLE);
            nextPhoto.setEnabled(true);
            nextPhoto.setVisibility(View.VISIBLE);
        }

        // The edge rules then override: on the first page, previous becomes INVISIBLE, which keeps
        // its space. With a single image, next is re-enabled but stays GONE from the step above.
        if (curPosition == 0) {
            previousPhoto.setEnabled(false);
            previousPhoto.setVisibility(View.INVISIBLE);
            nextPhoto.setEnabled(true);
        } else if (curPosition == images.size() - 1) {
            previousPhoto.setEnabled(true);
            nextPhoto.setEnabled(false);
            nextPhoto.setVisibility(View.INVISIBLE);
        } else {
            previousPhoto.setEnabled(true);
            nextPhoto.setEnabled(true);
        }
    }

    /**
     * Set up the pager and the navigation controls.
     */
    private void initView() {
        // Instantiate a ViewPager and a PagerAdapter.
        galleryPager = (ViewPager) findViewById(R.id.vp_venue_image);
        galleryPagerAdapter = new SlidePagerAdapter(getSupportFragmentManager());
        galleryPager.setAdapter(galleryPagerAdapter);
        // Opens on the page given by the intent, or 0 when none was given.
        galleryPager.setCurrentItem(curPosition);

        setControlStates();

        ImageButton back = (ImageButton) findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageButton previousPhoto = (ImageButton) findViewById(R.id.btn_previous_photo);
        ImageButton nextPhoto = (ImageButton) findViewById(R.id.btn_next_photo);

        previousPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the first page the position stays put; the prefix decrement already updates
                // the field before the assignment stores it again.
                if (curPosition != 0) {
                    curPosition = --curPosition;
                }

                galleryPager.setCurrentItem(curPosition, true);
                setControlStates();
            }
        });

        nextPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the last page the position stays put, mirroring the previous button.
                if (curPosition != images.size() - 1) {
                    curPosition = ++curPosition;
                }

                galleryPager.setCurrentItem(curPosition, true);
                setControlStates();
            }
        });

        ImageButton addImage = (ImageButton) findViewById(R.id.btn_add_image);
        if (location_id == null) {
            addImage.setVisibility(View.INVISIBLE);
            addImage.setEnabled(false);
        }

        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // If no app can handle image capture, the click does nothing.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        // On IOException photoFile stays null and the camera is not started.
                        photoFile = SMUtils.createImageFile();
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                    }

                    if (photoFile != null) {
                        // Stored before launching so the result handler and onSaveInstanceState
                        // can reach the file.
                        imageLocation = photoFile;
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                    }
                }
            }
        });

        galleryPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Position updates only once a page is fully settled (offset 0); for example, a
                // swipe ending on page 3 sets curPosition to 3, and frames in between are ignored.
                if (positionOffset == 0) {
                    curPosition = position;
                    setControlStates();
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may outlast this screen, so the photo's path is kept for its result.
        outState.putSerializable("ImageLocationKey", imageLocation);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            // decodeFile returns null when the file cannot be decoded, and then no upload is made.
            Bitmap imageBitmap = BitmapFactory.decodeFile(imageLocation.getPath());

            if (imageBitmap != null && location_id != null) {
                SurveyApiService.sharedInstance().uploadImage(imageBitmap, location_id, this, new RestCallback<SMImageWrapper>() {
                    @Override
                    public void success(SMImageWrapper smImageWrapper, Response response) {
                        // The uploaded image's path is appended as the last page; the current page
                        // does not change, but the "of" count grows.
                        images.add(smImageWrapper.getImagePath());
                        galleryPagerAdapter.notifyDataSetChanged();
                        setControlStates();
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // Returns the list, including any uploaded paths, so the caller can refresh its own copy.
        data.putExtra(kImagesKey, images);
        setResult(RESULT_OK, data);

        finish();
    }

    /**
     * A pager adapter that shows one {@link SMGalleryFragment} per image, in
     * sequence.
     */
    public class SlidePagerAdapter extends FragmentPagerAdapter {

        public SlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the fragment manager has no fragment yet
            // for that position.
            return SMGalleryFragment.newInstance(images.get(position));
        }

        @Override
        public int getCount() {
            return images.size();
        }
    }
}
