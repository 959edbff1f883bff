/*
 * Shows one prize or coupon image in a zoomable PhotoView and offers to use or gift the prize,
 * depending on the intent extras. getValueFromBundle must fill imageUrl, position and prize before
 * initialize reads them to choose the image and which buttons stay visible. Using a point reward
 * needs only a confirmation, while other prizes ask for a pin and a spent amount and send
 * usePrize. Gifting opens SMFriendsActivity for a result, then sends sharePrize. Each successful
 * path ends with RESULT_OK and the POSITION extra, so the caller learns which item was used or
 * gifted.
 */
package com.talvolio.samplemeapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.talvolio.samplemeapp.R;
import com.talvolio.samplemeapp.models.SMFriend;
import com.talvolio.samplemeapp.models.SMPrize;
import com.talvolio.samplemeapp.providers.RestCallback;
import com.talvolio.samplemeapp.providers.UserApiService;
import com.talvolio.samplemeapp.utils.SMUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import retrofit.client.Response;

import uk.co.senab.photoview.PhotoView;

public class SMImageActivity extends Activity {

    public static final String IMAGE_URL = "ImageUrl";
    public static final String POSITION = "Position";
    public static final String PRIZE = "Prize";

    /**
     * Request code for the friend picker; onActivityResult acts only on this code.
     */
    public static final Integer GIFT_REQUEST = 1;

    private String imageUrl;
    /**
     * -1 when the POSITION extra is absent; any negative value hides all action buttons.
     */
    private Integer position;
    /**
     * Null when no PRIZE extra was passed; the screen then only shows the image from imageUrl.
     */
    private SMPrize prize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);

        // Must run before initialize, which reads all three fields.
        getValueFromBundle();

        initialize();
    }

    /**
     * Setup the components.
     */
    private void initialize() {

        ImageButton back = (ImageButton) findViewById(R.id.btn_back);
        Button use = (Button) findViewById(R.id.btn_use);
        Button use_large = (Button) findViewById(R.id.btn_large_use);
        Button gift = (Button) findViewById(R.id.btn_gift);
        PhotoView coupon = (PhotoView) findViewById(R.id.iv_coupon);

        // Create global configuration and initialize ImageLoader with this configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .build();
        // ImageLoader is a process-wide singleton; here it is set up with a default configuration
        // before its first use.
        ImageLoader mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(config);

        // load image
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.placeholder_img)
                .showImageForEmptyUri(R.drawable.placeholder_img)
                .showImageOnFail(R.drawable.placeholder_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // The prize's reward path wins over the IMAGE_URL extra, and the placeholder shows while
        // loading, for an empty URI and on failure.
        mImageLoader.displayImage(prize != null ? prize.getRewardPath() : imageUrl, coupon, options);

        // Three button states: position -1 or no prize shows no buttons; a prize with a blank user
        // shows use and gift; a prize whose user is non-blank after trimming shows only the large
        // use button.
        if (position < 0 || prize == null) { // no valid index or no prize; disable event buttons
            use.setEnabled(false);
            use.setVisibility(View.GONE);

            use_large.setEnabled(false);
            use_large.setVisibility(View.GONE);

            gift.setEnabled(false);
            gift.setVisibility(View.GONE);
        } else if (prize.getUser() == null || prize.getUser().trim().length() == 0){ // the prize is not assigned; remove the large use button
            use_large.setEnabled(false);
            use_large.setVisibility(View.GONE);
        } else if (prize.getUser() != null && prize.getUser().trim().length() > 0) { // the prize is assigned; remove the use and gift buttons
            use.setEnabled(false);
            use.setVisibility(View.GONE);

            gift.setEnabled(false);
            gift.setVisibility(View.GONE);
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // One listener serves both use buttons, so both behave the same.
        View.OnClickListener useListener  = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only getIs_point_reward() == 1 takes the confirm-only path, which sends no
                // request here and just returns the position to the caller; any other value asks
                // for a pin.
                if (prize != null && prize.getIs_point_reward() == 1) {
                    new AlertDialog.Builder(SMImageActivity.this)
                        .setTitle("")
                        .setMessage("Are you sure you want to use this prize?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Intent data = new Intent();
                        data.putExtra(POSITION, position);
                        setResult(RESULT_OK, data);

                        finish();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                } else if (prize != null) {
                    // The dialog body is built in code: a vertical layout with two number-only
                    // fields.
                    LinearLayout layout = new LinearLayout(SMImageActivity.this);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    final EditText pinBox = new EditText(SMImageActivity.this);
                    pinBox.setHint("Pin Number");
                    pinBox.setInputType(InputType.TYPE_CLASS_NUMBER);
                    layout.addView(pinBox);

                    final EditText spentBox = new EditText(SMImageActivity.this);
                    spentBox.setHint("Spent Amount");
                    spentBox.setInputType(InputType.TYPE_CLASS_NUMBER);
                    layout.addView(spentBox);
                    AlertDialog.Builder builder = new AlertDialog.Builder(SMImageActivity.this);
                    builder.setMessage("Please enter the pin number and spent amount:");
                    builder.setView(layout)
                            .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int poz) {
                                    dialog.dismiss();

                                    // If either field is empty, the dialog closes and no request
                                    // is sent.
                                    if (pinBox.getText().toString().length() > 0 && spentBox.getText().toString().length() > 0) {
                                        Integer pin, spent;
                                        // Number input allows only digits, but a value outside int
                                        // range, such as 3000000000, fails to parse. In that case
                                        // no request is sent either.
                                        try {
                                            pin = Integer.parseInt(pinBox.getText().toString());
                                            spent = Integer.parseInt(spentBox.getText().toString());
                                        } catch (Exception e) {
                                            return;
                                        }

                                        // Only success is handled here; it returns RESULT_OK with
                                        // the position and closes the screen.
                                        UserApiService.sharedInstance().usePrize(prize, pin, spent, SMImageActivity.this, new RestCallback<Response>() {
                                            @Override
                                            public void success(Response response, Response response2) {
                                                Intent data = new Intent();
                                                data.putExtra(POSITION, position);
                                                setResult(RESULT_OK, data);

                                                finish();
                                            }
                                        });
                                    }
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int poz) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        };
        use.setOnClickListener(useListener);
        use_large.setOnClickListener(useListener);

        gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareActivity = new Intent(SMImageActivity.this, SMFriendsActivity.class);
                // Passes a boolean extra under ShareFlowKey to the friends screen.
                shareActivity.putExtra("ShareFlowKey", true);
                startActivityForResult(shareActivity, GIFT_REQUEST);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on the gift request code, an OK result and a FriendKey extra; other results
        // leave the screen open.
        if (requestCode == GIFT_REQUEST && resultCode == RESULT_OK && data.hasExtra("FriendKey")) {
            final SMFriend friend = (SMFriend) data.getSerializableExtra("FriendKey");
            // On success the user sees a confirmation with the friend's capitalized name, and
            // pressing Ok returns RESULT_OK with the position.
            UserApiService.sharedInstance().sharePrize(prize, friend, this, new RestCallback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    new AlertDialog.Builder(SMImageActivity.this)
                            .setMessage("The prize was successfully gifted to " + SMUtils.capitalize(friend.getName()) + ".")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    Intent data = new Intent();
                                    data.putExtra(POSITION, position);
                                    setResult(RESULT_OK, data);

                                    finish();
                                }
                            }).show();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without setResult, so the caller receives Android's default RESULT_CANCELED.
        finish();
    }

    private void getValueFromBundle() {
        imageUrl = getIntent().getStringExtra(IMAGE_URL);
        // -1 is the default that disables the action buttons in initialize.
        position = getIntent().getIntExtra(POSITION, -1);
        prize = (SMPrize) getIntent().getSerializableExtra(PRIZE);
    }
}
