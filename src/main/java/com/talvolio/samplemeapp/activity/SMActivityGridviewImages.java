package com.talvolio.samplemeapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;

import com.talvolio.samplemeapp.R;
import com.talvolio.samplemeapp.customView.SMVenueGridPhoto;
import com.talvolio.samplemeapp.models.SMImageWrapper;
import com.talvolio.samplemeapp.providers.RestCallback;
import com.talvolio.samplemeapp.providers.SurveyApiService;
import com.talvolio.samplemeapp.utils.SMUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import retrofit.client.Response;

/************************************************************************************
 * Gridview Activity class displays the venue pictures passed from the previous screen.
 * The user can add more pictures from the camera or open them in a pager.
 ************************************************************************************/

public class SMActivityGridviewImages extends Activity {
	public static final String kImagesKey 	 = "ImagesKey";
	public static final String kLocationKey  = "LocationKey";
	
	/**
	 * Shared by reference with the adapter, so mutate this list in place rather than reassigning
	 * it.
	 */
	private ArrayList<String> images;
	/**
	 * Null when the caller passed no location; in that case adding photos is disabled and uploads
	 * are skipped.
	 */
	private Integer      	  location_id;
	private ImageAdapter 	  adapter;
	ImageLoader mImageLoader;
	static final int REQUEST_GALLERY = 2;
	static final int REQUEST_IMAGE_CAPTURE = 1;
	/**
	 * Kept between launching the camera and onActivityResult, since the camera writes to this file
	 * rather than returning the bitmap. Saved with the instance state, as the system may recreate
	 * this screen while the camera is in front.
	 */
	private File imageLocation;

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venue_images);
		if (savedInstanceState != null) {
			imageLocation = (File) savedInstanceState.getSerializable("ImageLocationKey");
		}
		
		// We ajust the view, and set a click listener for the back button.
		ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// We are getting the images from the last screen and if it is empty we intitialize the array.
		images = (ArrayList<String>) getIntent().getSerializableExtra(kImagesKey);
		// Unboxed later only after a null check, so a missing extra is allowed.
		location_id = (Integer)getIntent().getSerializableExtra(kLocationKey);
		if (images == null)
		{
			images = new ArrayList<String>();
		}
		
		// Image loader used for a better performance.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
		mImageLoader = ImageLoader.getInstance();
		// The loader is a process-wide singleton configured here before any getView call uses it.
		mImageLoader.init(config);

		GridView gridview = (GridView) findViewById(R.id.gv_photos_gallery);
		adapter = new ImageAdapter(this, images);
		gridview.setAdapter(adapter);

		
		// Click listener when user click's on any image to open on Pager mode.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				Intent imagePagerIntent = new Intent(SMActivityGridviewImages.this,SMImagePagerActivity.class);
				// The pager receives the tapped index, the current list and the location so it can
				// edit and return the list.
				imagePagerIntent.putExtra("PositionKey", position);
				imagePagerIntent.putExtra(kImagesKey, images);
				imagePagerIntent.putExtra(kLocationKey, location_id);
				startActivityForResult(imagePagerIntent, REQUEST_GALLERY);
			}
		});

		// Click listener when user click's on add_button and it openes the camera.
		ImageButton add_button = (ImageButton) findViewById(R.id.btn_add_image);
		// Without a location id there is nowhere to upload, so the button is hidden and disabled.
		if(location_id == null){
			add_button.setVisibility(View.INVISIBLE);
			add_button.setEnabled(false);
		}
		add_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starting the intent for taking the images with the photo_path.
				Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Ensure that there's a camera activity to handle the intent
				if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
					// Create the File where the photo should go
					File photoFile = null;
					try {
						// On IOException photoFile stays null and the camera is simply not
						// launched.
						photoFile = SMUtils.createImageFile();
					} catch (IOException ex) {
						// Error occurred while creating the File
					}
					// Continue only if the File was successfully created
					if (photoFile != null) {
						imageLocation = photoFile;
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(photoFile));
						// The result arrives in onActivityResult under REQUEST_IMAGE_CAPTURE.
						startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
					}
				}
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("ImageLocationKey", imageLocation);
	}

	/**
	 * Handle the camera and pager results.
	 * A photo taken with the camera is uploaded and added to the grid on success.
	 * The pager returns the updated list of images.
	 * 
	 * @param  requestCode, resultCode, data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handle camera image call back
		if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
			// Decodes the full-size file the camera wrote; decodeFile returns null if the file is
			// missing or unreadable.
			Bitmap imageBitmap = BitmapFactory.decodeFile(imageLocation.getPath());
			if(imageBitmap != null && location_id != null)
			{				
                SurveyApiService.sharedInstance().uploadImage(imageBitmap, location_id, this, new RestCallback<SMImageWrapper>() {

                    @Override
                    public void success(SMImageWrapper smImageWrapper, Response response) {
                        // The list only grows after a successful upload, and with the server path,
                        // not the local file.
                        images.add(smImageWrapper.getImagePath());
                        adapter.notifyDataSetChanged();
                    }
                });
			}
		} else if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK) {
			// Handle the images deletion on gallery activity
			if (data.hasExtra(kImagesKey))
			{
				// Cleared and refilled instead of replaced, because the adapter holds this same
				// list instance.
				images.clear();
				images.addAll((ArrayList<String>)data.getSerializableExtra(kImagesKey));
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Handle user back pressed action
	 * Returns the current images to the caller
	 */
    @Override 
    public void onBackPressed()
    {   
    	Intent output = new Intent();
    	// The caller gets the possibly edited list back, whether or not anything changed.
    	output.putExtra(kImagesKey, images);
    	setResult(RESULT_OK,output);
    	finish();
    };
    
	/**
	 * ImageAdapter class handles the list of images and setting the adapter of the gridview.
 	 * We are using the universal loader to load the images asynchronously from their paths. 
	 */
	private class ImageAdapter extends ArrayAdapter<String> {
		private ArrayList<String> images;

		public ImageAdapter(Context c, ArrayList<String> images_path) {
			super(c, R.layout.item_venue_images, images_path);
			// Stores the same list the activity mutates, so notifyDataSetChanged reflects changes.
			images = images_path;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public String getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY)
			.showImageOnLoading(R.drawable.placeholder_img)
			.showImageForEmptyUri(R.drawable.placeholder_img)
			.showImageOnFail(R.drawable.ic_error)
			.considerExifParams(true)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

			// Rows are reused when given; only a fresh row is inflated.
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.item_venue_images,parent, false);
			// A null or empty path shows the placeholder; a load failure shows the error drawable.
			mImageLoader.displayImage(getItem(position), ((SMVenueGridPhoto) convertView.findViewById(R.id.iv_photo)), options);

			return convertView;
		}
	}

}
