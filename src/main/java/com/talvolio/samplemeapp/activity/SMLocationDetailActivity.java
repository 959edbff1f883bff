/*
 * Shows one venue's detail screen: a list header filled from the SMLocation passed in the intent,
 * and under it the venue's completed surveys, drawn by the inner adapter in two row layouts. The
 * `location` field is the state everything shares. Header listeners read it when tapped, like and
 * dislike responses replace it, and gallery and survey results update it in onActivityResult.
 * onCreate must inflate the header before initView runs, because initView finds every header view
 * through venueInfo. Facebook shares from the header and from rows reuse the callbackManager and
 * shareDialog fields, and onActivityResult forwards results to them. startTrackingActivity in
 * onCreate is paired with logActivity in onDestroy.
 */
package com.talvolio.samplemeapp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.ShareDialog;
import com.talvolio.samplemeapp.R;
import com.talvolio.samplemeapp.customView.RoundedImageView;
import com.talvolio.samplemeapp.models.SMComment;
import com.talvolio.samplemeapp.models.SMCompletedSurvey;
import com.talvolio.samplemeapp.models.SMCompletedSurveyApiResponse;
import com.talvolio.samplemeapp.models.SMLocation;
import com.talvolio.samplemeapp.models.SMUser;
import com.talvolio.samplemeapp.providers.RestCallback;
import com.talvolio.samplemeapp.providers.SurveyApiService;
import com.talvolio.samplemeapp.providers.UserApiService;
import com.talvolio.samplemeapp.utils.SMUtils;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class SMLocationDetailActivity extends SMBaseActivity {

  /**
   * Intent extra key under which callers must put a Serializable SMLocation; onCreate reads it
   * with no null check, so the extra is required. The gallery intent also sends the location id
   * under the same literal string.
   */
  public static final String kLocationKey = "LocationKey";
  /**
   * Request codes for startActivityForResult; onActivityResult tells gallery and survey results
   * apart by them, unboxing these Integers against the int requestCode.
   */
  public static final Integer GALLERY_REQUEST = 1;
  public static final Integer SURVEY_REQUEST = 2;

  /**
   * Replaced on every share tap, in the header or a row; onActivityResult forwards to whichever
   * manager was created last, so only the latest dialog's callback receives its outcome.
   */
  private CallbackManager callbackManager;
  private ShareDialog shareDialog;

  private ImageButton menuBtn;
  private Button reviewBtn;

  /**
   * The venue shown; header listeners read this field at tap time, so after a like or dislike
   * response swaps it, later taps act on the server's copy.
   */
  private SMLocation location = null;
  /**
   * Header inflated from item_venue_info; every lookup in initView and setLikeStatusAndNumber goes
   * through it, so it must be set before either runs.
   */
  private LinearLayout venueInfo;

  private SurveysListAdapter adapter = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_venue);

    // Input
    ImageButton back = (ImageButton) findViewById(R.id.btn_back);
    back.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    });

    // The cast assumes the extra holds an SMLocation; a missing extra leaves location null and the
    // next line throws.
    location = (SMLocation) getIntent().getSerializableExtra(kLocationKey);
    // The adapter keeps the very list object it is given (a new one when the location has none),
    // so later updates go through resetDataSet, which refills it in place rather than swapping the
    // reference.
    adapter = new SurveysListAdapter(this, location.getSurveys() != null ? (ArrayList<SMCompletedSurvey>) location.getSurveys() : new ArrayList<SMCompletedSurvey>());
    ListView listView = (ListView) findViewById(R.id.lv_venue);
    listView.setAdapter(adapter);
    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    venueInfo = (LinearLayout) inflater.inflate(R.layout.item_venue_info, null);
    // The header scrolls with the list but is not counted in adapter positions, so
    // getItem(position) in the adapter only ever sees surveys.
    listView.addHeaderView(venueInfo);

    // Runs before initView, but the request is asynchronous: initView fills the header while
    // surveys may still be loading, and the callback refills the list later.
    fetchDataIfRequired();
    initView();
    // Opens tracking for this venue; onDestroy closes it with logActivity using the same "venue"
    // tag and location id.
    UserApiService.sharedInstance().startTrackingActivity("venue", location.getLocation_id(), this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    UserApiService.sharedInstance().logActivity("venue", location.getLocation_id(), this);
  }

  /**
   * Requests completed surveys only when the passed location carries none (null or empty), so a
   * location that arrives with surveys shows them without a network call.
   */
  private void fetchDataIfRequired() {


    if (location.getSurveys() == null || location.getSurveys().size() == 0) {
      SurveyApiService.sharedInstance().getCompletedSurveys(location.getLocation_id(), this, new RestCallback<List<SMCompletedSurvey>>() {
        @Override
        public void success(List<SMCompletedSurvey> smLocationSurveys, Response response) {

          // The fetched list is stored on the location, then copied into the adapter's own list by
          // resetDataSet; the cast requires the service to return an ArrayList.
          location.setSurveys(smLocationSurveys);
          adapter.resetDataSet((ArrayList<SMCompletedSurvey>) location.getSurveys());
        }
      });
    }

  }

  /**
   * Redraws the like and dislike icons and counts from the current location; called once from
   * initView and again after each like or dislike response.
   */
  private void setLikeStatusAndNumber() {

    TextView total_likes_nr = (TextView) venueInfo.findViewById(R.id.tv_venue_likes_nr);
    TextView total_dislikes_nr = (TextView) venueInfo.findViewById(R.id.tv_venue_dislikes_nr);

    ImageView likeImage = (ImageView) venueInfo.findViewById(R.id.iv_venue_likes);
    ImageView dislikeImage = (ImageView) venueInfo.findViewById(R.id.iv_venue_dislikes);

    // Three states: null selects neither icon, 1 selects like, and any other value selects
    // dislike, so both 0 and -1 show as disliked.
    if (location.getUser_like_status() == null) {
      likeImage.setSelected(false);
      dislikeImage.setSelected(false);

    } else if (location.getUser_like_status() == 1) {
      likeImage.setSelected(true);
      dislikeImage.setSelected(false);
    } else {
      likeImage.setSelected(false);
      dislikeImage.setSelected(true);
    }

    // Both counts must be non-null, since toString on a null Integer throws.
    total_likes_nr.setText(location.getLike_count().toString());
    total_dislikes_nr.setText(location.getDislike_count().toString());

  }

  /**
   * Fills the header from location, attaches its click handlers, and sets whether the menu and
   * review buttons show; needs venueInfo inflated and location set.
   */
  private void initView() {
    reviewBtn = (Button) findViewById(R.id.btn_review);
    menuBtn = (ImageButton) findViewById(R.id.btn_menu);

    // btn_venue_img is looked up twice, here as an ImageButton for the gallery tap and below as an
    // ImageView for Picasso; this works because ImageButton extends ImageView and both lookups
    // return the same view.
    ImageButton venueGallery = (ImageButton) venueInfo.findViewById(R.id.btn_venue_img);
    venueGallery.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent imagesIntent = new Intent(SMLocationDetailActivity.this, SMActivityGridviewImages.class);
        imagesIntent.putExtra("ImagesKey", location.getImagesPath());
        imagesIntent.putExtra("LocationKey", location.getLocation_id());
        // GALLERY_REQUEST lets onActivityResult take back an updated image list under the same
        // ImagesKey.
        startActivityForResult(imagesIntent, GALLERY_REQUEST);
      }
    });

    ImageView cover = (ImageView) venueInfo.findViewById(R.id.btn_venue_img);

    // fit() waits until the view is measured, then centerCrop scales the cover to fill it; the
    // placeholder shows until the image arrives.
    Picasso.with(this).load(this.location.getCoverPath())
            .fit().centerCrop()
            .placeholder(R.drawable.placeholder_logo)
            .into(cover);

    TextView name = (TextView) venueInfo.findViewById(R.id.tv_venue_name);
    TextView address = (TextView) venueInfo.findViewById(R.id.tv_venue_address);
    TextView city = (TextView) venueInfo.findViewById(R.id.tv_venue_city);
    TextView telephone = (TextView) venueInfo.findViewById(R.id.tv_phone_nr);
    TextView telephoneLbl = (TextView) venueInfo.findViewById(R.id.tv_phone_text);
    TextView web = (TextView) venueInfo.findViewById(R.id.tv_website_address);
    TextView webLbl = (TextView) venueInfo.findViewById(R.id.tv_website_text);
    LinearLayout phoneTap = (LinearLayout) venueInfo.findViewById(R.id.ll_phone);

    TextView first_rated = (TextView) venueInfo.findViewById(R.id.tv_service_text);
    TextView first_rating = (TextView) venueInfo.findViewById(R.id.tv_service_nr);
    TextView second_rated = (TextView) venueInfo.findViewById(R.id.tv_quality_text);
    TextView second_rating = (TextView) venueInfo.findViewById(R.id.tv_quality_nr);
    TextView third_rated = (TextView) venueInfo.findViewById(R.id.tv_price_text);
    TextView third_rating = (TextView) venueInfo.findViewById(R.id.tv_price_nr);
    TextView total_comments_nr = (TextView) venueInfo.findViewById(R.id.tv_venue_comments_nr);
    TextView total_shares_nr = (TextView) venueInfo.findViewById(R.id.tv_venue_shares_nr);
    LinearLayout commentTap = (LinearLayout) venueInfo.findViewById(R.id.ll_comment);
    LinearLayout sharesTap = (LinearLayout) venueInfo.findViewById(R.id.ll_shares);
    LinearLayout likeTap = (LinearLayout) venueInfo.findViewById(R.id.ll_likes);
    LinearLayout dislikeTap = (LinearLayout) venueInfo.findViewById(R.id.ll_dislikes);

    name.setText(location.getName());
    address.setText(location.getAddress());
    // The city is trimmed before the comma join, so a city with trailing spaces still gives "City,
    // Country"; a null city throws here.
    city.setText(location.getCity().trim() + ", " + location.getCountry());

    // Shared by the number, its label and the whole row, so tapping any of the three starts the
    // call.
    View.OnClickListener phoneClick = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A null line-1 number is taken to mean the device cannot call, and a dialog is shown
        // instead of dialling.
        String number = tm.getLine1Number();
        if (number == null) {
          new AlertDialog.Builder(SMLocationDetailActivity.this)
                  .setTitle("Call exception")
                  .setMessage("This device is unable to issue a phone call!")
                  .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                      dialog.dismiss();
                    }
                  }).show();
        } else {

          // ACTION_CALL places the call directly rather than opening the dialer; the action is
          // logged before the activity starts.
          Intent intent = new Intent(Intent.ACTION_CALL);
          intent.setData(Uri.parse("tel:" + location.getPhone()));
          UserApiService.sharedInstance().logAction("call", location.getLocation_id(), SMLocationDetailActivity.this);

          startActivity(intent);
        }
      }
    };

    View.OnClickListener webClick = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // This local Uri shadows the location field, which is why the venue is reached through
        // SMLocationDetailActivity.this below.
        Uri location = Uri.parse(SMLocationDetailActivity.this.location.getWebsite());
        UserApiService.sharedInstance().logAction("website", SMLocationDetailActivity.this.location.getLocation_id(), SMLocationDetailActivity.this);

        // Any exception from starting the viewer, such as no app handling the URI, is caught and
        // ignored, so the tap then does nothing.
        try {
          Intent intent = new Intent(Intent.ACTION_VIEW, location);

          startActivity(intent);
        } catch (Exception ex) {

        }
      }
    };

    sharesTap.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A fresh callback is built on each tap; cancelling does nothing, and an error shows a
        // dialog.
        FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
          @Override
          public void onCancel() {
          }

          @Override
          public void onError(FacebookException error) {
            new AlertDialog.Builder(SMLocationDetailActivity.this)
                    .setTitle("Facebook exception")
                    .setMessage("Could not share on facebook! Please try again.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                      }
                    }).show();
          }

          @Override
          public void onSuccess(Sharer.Result result) {

            String postId = result.getPostId();
            // The share is reported to the server only when Facebook returns a post id; the local
            // count rises by one after the server replies, so 4 shares become 5.
            if (postId != null) {
              SurveyApiService.sharedInstance().setShared(null, location.getLocation_id(), null, null, SMLocationDetailActivity.this, new RestCallback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                  location.setShares_count((location.getShares_count() + 1));
                  total_shares_nr.setText(location.getShares_count().toString());
                }
              });
            }
          }
        };
        // Open Graph object for the venue, with the cover image, the name as title, and a
        // description built around the name.
        ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
                .putString("og:type", "sampleme_namespace:review")
                .putString("og:url", "http://app-site.example/")
                .putString("og:image", location.getCoverPath())
                .putString("og:title", location.getName())
                .putString("og:description", "Check out " + location.getName() + " on SampleMe to find out everything you need to know about it. You'll find opinions from everyone that visited the venue and be rewarded to give us your own!")
                .build();

        ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                .setActionType("sampleme_namespace:share")
                .putObject("review", object)
                .build();

        ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                .setPreviewPropertyName("review")
                .setAction(action)
                .build();

        // Both fields are replaced on each tap so that onActivityResult forwards this dialog's
        // result to this tap's callback.
        callbackManager = CallbackManager.Factory.create();

        shareDialog = new ShareDialog(SMLocationDetailActivity.this);
        shareDialog.registerCallback(callbackManager, shareCallback);
        shareDialog.show(content);
      }
    });

    // With no menu images the button is hidden and disabled; INVISIBLE keeps the button's layout
    // space.
    if (location.getMenuImagesPath() == null || location.getMenuImagesPath().size() == 0) {
      menuBtn.setVisibility(View.INVISIBLE);
      menuBtn.setEnabled(false);
    }

    menuBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        // Two or more images open the grid, exactly one opens the single-image view, and zero does
        // nothing; the button is already disabled in that case.
        if (location.getMenuImagesPath() != null && location.getMenuImagesPath().size() >= 2) {
          Intent imagesIntent = new Intent(SMLocationDetailActivity.this, SMActivityGridviewImages.class);
          imagesIntent.putExtra("ImagesKey", location.getMenuImagesPath());
          startActivity(imagesIntent);
        } else if (location.getMenuImagesPath() != null && location.getMenuImagesPath().size() == 1) {
          Intent imageIntent = new Intent(SMLocationDetailActivity.this, SMImageActivity.class);
          imageIntent.putExtra("ImageUrl", location.getMenuImagesPath().get(0));
          startActivity(imageIntent);
        }
      }
    });

    // Must run after reviewBtn is found above; hides the button when the location has no default
    // survey.
    checkReview();

    reviewBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        if (SMLocationDetailActivity.this.location.getDefault_survey() != null) {

          Intent reviewIntent = new Intent(SMLocationDetailActivity.this, SMSurveyActivity.class);
          reviewIntent.putExtra("SurveyKey", SMLocationDetailActivity.this.location.getDefault_survey());
          // Started for result so that finishing the survey lets onActivityResult clear
          // default_survey and hide this button.
          startActivityForResult(reviewIntent, SURVEY_REQUEST);
        }
      }
    });

    // Without a phone number no listener is attached, and the number and label get alpha 0:
    // hidden, but still taking space. Otherwise alpha is reset to 1.
    if (location.getPhone() != null) {
      telephone.setText(location.getPhone());
      telephone.setOnClickListener(phoneClick);
      phoneTap.setOnClickListener(phoneClick);
      telephoneLbl.setOnClickListener(phoneClick);
      telephone.setAlpha(1.0f);
      telephoneLbl.setAlpha(1.0f);
    } else {
      telephone.setAlpha(0.0f);
      telephoneLbl.setAlpha(0.0f);
    }

    if (location.getWebsite() != null) {

      web.setText(location.getWebsite());
      web.setOnClickListener(webClick);
      webLbl.setOnClickListener(webClick);
      web.setAlpha(1.0f);
      webLbl.setAlpha(1.0f);
    } else {
      web.setAlpha(0.0f);
      webLbl.setAlpha(0.0f);
    }

    first_rated.setText(location.getFirst_rated_field());
    // A missing rating shows as 0.0. Each value gets one decimal, so 4.0 shows as "4.0", and the
    // default locale is used, so the separator may be a comma.
    first_rating.setText(String.format("%.1f", location.getFirst_rating() != null ? (double) location.getFirst_rating() : (double) 0));
    second_rated.setText(location.getSecond_rated_field());
    second_rating.setText(String.format("%.1f", location.getSecond_rating() != null ? (double) location.getSecond_rating() : (double) 0));
    third_rated.setText(location.getThird_rated_field());
    third_rating.setText(String.format("%.1f", location.getThird_rating() != null ? (double) location.getThird_rating() : (double) 0));
    // Comment and share counts must be non-null for toString.
    total_comments_nr.setText(location.getComment_count().toString());
    total_shares_nr.setText(location.getShares_count().toString());

    setLikeStatusAndNumber();

    // Sends a like. On success it replaces location with the object the server returns, redraws
    // the list, and redraws the like state; the rest of the header is not refreshed.
    likeTap.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        SurveyApiService.sharedInstance().setLikeStatus(true, location.getLocation_id(), SMLocationDetailActivity.this, new RestCallback<SMLocation>() {
          @Override
          public void success(SMLocation location, Response response) {
            // The callback parameter shadows the field, hence the assignment through the activity.
            SMLocationDetailActivity.this.location = location;
            adapter.notifyDataSetChanged();
            setLikeStatusAndNumber();
          }
        });


      }
    });

    // Same as the like handler but with false; the server's returned location again replaces the
    // field.
    dislikeTap.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        SurveyApiService.sharedInstance().setLikeStatus(false, location.getLocation_id(), SMLocationDetailActivity.this, new RestCallback<SMLocation>() {
          @Override
          public void success(SMLocation location, Response response) {
            SMLocationDetailActivity.this.location = location;
            adapter.notifyDataSetChanged();
            setLikeStatusAndNumber();
          }
        });


      }
    });
    // Loads venue-level comments (no comment or image id), syncs the header count to the number
    // returned, then opens the comment list.
    commentTap.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        SurveyApiService.sharedInstance().getComments(null, SMLocationDetailActivity.this.location.getLocation_id(), null, SMLocationDetailActivity.this, new RestCallback<List<SMComment>>() {
          @Override
          public void success(List<SMComment> smComments, Response response) {

            if (smComments != null) {
              location.setComment_count(smComments.size());
              // Found through the activity's view tree, which includes the list header; 7 returned
              // comments set the shown count to 7.
              TextView total_comments_nr = (TextView) findViewById(R.id.tv_venue_comments_nr);
              total_comments_nr.setText(location.getComment_count().toString());
            }
            Intent commentIntent = new Intent(SMLocationDetailActivity.this, SMCommentListActivity.class);
            // A null result is sent as an empty list, so the comment screen always receives a
            // list.
            commentIntent.putExtra("CommentsKey", (Serializable) (smComments != null ? (ArrayList<SMComment>) smComments : new ArrayList<SMComment>()));
            commentIntent.putExtra("LocationKey", SMLocationDetailActivity.this.location);

            startActivity(commentIntent);


          }
        });

      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Let the Facebook share dialog deliver its result to the registered callback
    if (callbackManager != null) {
      // Forwarded before the request-code checks so that Facebook results reach the registered
      // callback whatever their code.
      callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    if ((requestCode == GALLERY_REQUEST) && (resultCode == RESULT_OK)) {

      // The gallery may return an updated image list, which replaces the location's images; data
      // is read only when resultCode is RESULT_OK.
      if (data.hasExtra("ImagesKey")) {
        this.location.setImages((ArrayList<String>) data.getSerializableExtra("ImagesKey"));
      }
    } else if ((requestCode == SURVEY_REQUEST) && (resultCode == RESULT_OK)) {
      // Clearing the default survey and rechecking hides the review button once a survey is
      // completed.
      this.location.setDefault_survey(null);
      checkReview();
    }
  }

  /**
   * This only hides the button; nothing here shows it again, so once hidden it stays hidden for
   * the activity's life.
   */
  private void checkReview() {

    if (location.getDefault_survey() == null) {
      reviewBtn.setVisibility(View.INVISIBLE);
      reviewBtn.setEnabled(false);
    }
  }

  /**
   * Its list is the one passed to the constructor, which ArrayAdapter also reads, so data changes
   * go through resetDataSet or mutate survey objects in place and then notify.
   */
  private class SurveysListAdapter extends ArrayAdapter<SMCompletedSurvey> {
    /**
     * Returned by getItemViewType; ListView needs types in 0 to count-1, and getViewTypeCount
     * returns 2, so these must stay 0 and 1.
     */
    private static final int TYPE_REVIEW = 0;
    private static final int TYPE_IMAGE = 1;


    private Context context = null;
    /**
     * The same list object ArrayAdapter was built with; resetDataSet edits it in place so getItem
     * stays in step.
     */
    private List<SMCompletedSurvey> surveys = null;

    public SurveysListAdapter(Context context, List<SMCompletedSurvey> surveys) {
      super(context, R.layout.item_main_page, surveys);
      this.context = context;
      this.surveys = surveys;

    }

    /**
     * Clears and refills the shared list, then notifies. The argument must be a different list
     * object, because passing the same one would clear it before copying.
     */
    public void resetDataSet(List<SMCompletedSurvey> data) {
      this.surveys.clear();
      this.surveys.addAll(data);
      notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {

      SMCompletedSurvey survey = getItem(position);
      // A survey with an image path is drawn as a photo row; one without is drawn as a review row.
      return survey.getImagePath() != null ? TYPE_IMAGE : TYPE_REVIEW;
    }

    @Override
    public int getViewTypeCount() {
      return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


      // type and survey are final so the listeners created below can capture them.
      final int type = getItemViewType(position);
      final ViewHolder holder;
      final SMCompletedSurvey survey = getItem(position);
      View.OnClickListener commentListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // For photo rows the request carries only the image id, for review rows only the comment
          // id; the location id is null in both.
          SurveyApiService.sharedInstance().getComments(type == TYPE_IMAGE ? null : survey.getComment_id(), null, type == TYPE_IMAGE ? survey.getImage_id() : null, context, new RestCallback<List<SMComment>>() {
            @Override
            public void success(List<SMComment> smComments, Response response) {

              Intent commentIntent = new Intent(context, SMCommentListActivity.class);
              commentIntent.putExtra("CommentsKey", (Serializable) smComments);
              commentIntent.putExtra("CompletedSurveyKey", survey);

              context.startActivity(commentIntent);
            }
          });

        }
      };

      // A row is inflated only when ListView offers none to recycle. A recycled view always has
      // the same type, so its cached holder matches the layout.
      if (convertView == null) {
        holder = new ViewHolder();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        switch (type) {
          case TYPE_REVIEW:
            convertView = inflater.inflate(R.layout.item_venue_comment, null);
            break;
          case TYPE_IMAGE:
            convertView = inflater.inflate(R.layout.item_main_photo, null);
            break;
        }

        // These ids are looked up whichever layout was inflated, so both item_venue_comment and
        // item_main_photo must contain them for the holder fields to be non-null.
        holder.profileImage = (RoundedImageView) convertView.findViewById(R.id.MiniProfileBtn);
        holder.userName = (TextView) convertView.findViewById(R.id.ReviewerLabel);
        holder.reviewDate = (TextView) convertView.findViewById(R.id.TimeofreviewLabel);
        holder.commentNumber = (TextView) convertView.findViewById(R.id.tv_comments_nr);
        holder.helpfulNumber = (TextView) convertView.findViewById(R.id.tv_like_nr);
        holder.shareNumber = (TextView) convertView.findViewById(R.id.tv_share_nr);
        holder.helpfulIcon = (ImageView) convertView.findViewById(R.id.btn_mini_like);
        holder.reportIcon = (ImageView) convertView.findViewById(R.id.btn_mini_dislike);
        holder.commentTap = (LinearLayout) convertView.findViewById(R.id.commentTap);
        holder.sharesTap = (LinearLayout) convertView.findViewById(R.id.sharesTap);
        holder.helpfulTap = (LinearLayout) convertView.findViewById(R.id.likeTap);
        holder.reportTap = (LinearLayout) convertView.findViewById(R.id.dislikeTap);
        holder.profileTap = (RelativeLayout) convertView.findViewById(R.id.rl_survey_user);

        convertView.setTag(holder);
      } else holder = (ViewHolder) convertView.getTag();

      // Type-specific views are looked up on every bind rather than cached in the holder.
      switch (type) {
        case TYPE_REVIEW:
          TextView first_rated = (TextView) convertView.findViewById(R.id.tv_service_tx);
          TextView first_rating = (TextView) convertView.findViewById(R.id.tv_service_nr);
          TextView second_rated = (TextView) convertView.findViewById(R.id.tv_value_tx);
          TextView second_rating = (TextView) convertView.findViewById(R.id.tv_value_nr);
          TextView third_rated = (TextView) convertView.findViewById(R.id.tv_quality_tx);
          TextView third_rating = (TextView) convertView.findViewById(R.id.tv_quality_nr);
          TextView comment_text = (TextView) convertView.findViewById(R.id.tv_survey_comment);
          LinearLayout commentTap = (LinearLayout) convertView.findViewById(R.id.ll_comment_count);
          // Review rows have a second comment area that shares the listener set on
          // holder.commentTap.
          commentTap.setOnClickListener(commentListener);

          first_rated.setText(SMUtils.capitalize(survey.getFirst_rated_field()));
          first_rating.setText(survey.getFirst_rating().toString());
          second_rated.setText(SMUtils.capitalize(survey.getSecond_rated_field()));
          second_rating.setText(survey.getSecond_rating().toString());
          third_rated.setText(SMUtils.capitalize(survey.getThird_rated_field()));
          third_rating.setText(survey.getThird_rating().toString());

          int color = Color.parseColor("#652D8A");
          String user = SMUtils.capitalize(survey.getUser_name());
          // For a four-letter user name the text begins with that name followed by " Commented: ",
          // and the span below ends at 4 + 11 = 15, just after the colon.
          SpannableString userPurple = new SpannableString(user + " Commented: " + SMUtils.capitalize(survey.getComment()));
          // Colour the user name together with the " Commented:" label
          userPurple.setSpan(new ForegroundColorSpan(color), 0, user.length() + 11, 0);
          comment_text.setText(userPurple, TextView.BufferType.SPANNABLE);


          break;
        case TYPE_IMAGE:
          ImageView image = (ImageView) convertView.findViewById(R.id.SurveyImage);
          Picasso.with(context).load(survey.getImagePath())
                  .fit().centerCrop()
                  .placeholder(R.drawable.placeholder_img)
                  .into(image);
          break;
      }

      Picasso.with(context).load(survey.getProfilePath())
              .fit().centerCrop()
              .placeholder(R.drawable.mini_profile_btn)
              .into(holder.profileImage);

      holder.userName.setText(survey.getUser_name());
      // SMUtils turns the server's date string into display text.
      holder.reviewDate.setText(SMUtils.printableDateFromServerString(survey.getReviewed_on()));
      holder.commentNumber.setText(survey.getComment_count().toString());
      holder.shareNumber.setText(survey.getShares_count().toString());
      holder.helpfulNumber.setText(survey.getFound_helpful().toString());
      // Only the value 1 selects the icon; any other value clears it, which matters because a
      // recycled row keeps its previous selection.
      if (survey.getUser_found_helpful() == 1) {

        holder.helpfulIcon.setSelected(true);
      } else {
        holder.helpfulIcon.setSelected(false);
      }
      if (survey.getUser_flagged() == 1) {

        holder.reportIcon.setSelected(true);
      } else {
        holder.reportIcon.setSelected(false);
      }

      // Listeners are reattached on each bind so that a recycled row acts on its current survey,
      // not the one it showed before.
      holder.helpfulTap.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Photos are marked by image id and reviews by review id; the boolean tells the service
          // which kind it gets.
          SurveyApiService.sharedInstance().setHelpful(type == TYPE_IMAGE ? survey.getImage_id() : survey.getReview_id(), type == TYPE_IMAGE, context, new RestCallback<Response>() {
            @Override
            public void success(Response response, Response response2) {
              // The local count rises by one per success and starts at 1 when it was null, so 2
              // becomes 3; the redraw then selects the helpful icon.
              survey.setFound_helpful(survey.getFound_helpful() != null ? survey.getFound_helpful() + 1 : 1);
              survey.setUser_found_helpful(1);
              notifyDataSetChanged();
            }
          });
        }
      });

      holder.reportTap.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SurveyApiService.sharedInstance().setFlagged(type == TYPE_IMAGE ? survey.getImage_id() : survey.getReview_id(), type == TYPE_IMAGE, context, new RestCallback<Response>() {
            @Override
            public void success(Response response, Response response2) {

              // Redraws only when the flag actually changes.
              if (survey.getUser_flagged() != 1) {
                survey.setUser_flagged(1);
                notifyDataSetChanged();
              }
            }
          });
        }
      });

      holder.commentTap.setOnClickListener(commentListener);

      holder.profileTap.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          // me may be null; the own-profile shortcut and the caching are then skipped.
          final SMUser me = UserApiService.sharedInstance().getMe(context);
          final Intent userIntent = new Intent(context, SMUserActivity.class);
          userIntent.putExtra("UserIdKey", survey.getUser_id());
          userIntent.putExtra("UserProfilePathKey", survey.getProfilePath());
          userIntent.putExtra("UserNameKey", survey.getUser_name());
          // A null city becomes an empty string, so the text then starts with ", "; the format
          // also leaves a trailing space.
          String citycomma = String.format("%s, %s ", SMUtils.capitalize(survey.getUser_city() != null ? survey.getUser_city().trim() : ""), SMUtils.capitalize(survey.getUser_country()));
          userIntent.putExtra("UserLocationKey", citycomma);
          // When the signed-in user taps their own survey and a cached list exists, the profile
          // opens at once without a request.
          if (me != null && me.getUser_id().equals(survey.getUser_id())) {
            List<SMCompletedSurvey> mySurveys = SurveyApiService.sharedInstance().getCachedCompleatedSurveys(true, false, false, context);
            if (mySurveys != null) {

              userIntent.putExtra("SurveysKey", (Serializable) mySurveys);
              context.startActivity(userIntent);
              return;
            }
          }

          SurveyApiService.sharedInstance().getCompleteSurveys(survey.getUser_id(), false, false, 10, true, context, new RestCallback<SMCompletedSurveyApiResponse>() {
            @Override
            public void success(SMCompletedSurveyApiResponse smCompletedSurveyApiResponse, Response response) {

              ArrayList<SMCompletedSurvey> surveys;
              if (smCompletedSurveyApiResponse.getSurveys() != null) {

                surveys = (ArrayList<SMCompletedSurvey>) smCompletedSurveyApiResponse.getSurveys();
              } else {
                surveys = new ArrayList<SMCompletedSurvey>();
              }
              userIntent.putExtra("SurveysKey", surveys);
              if (me != null && me.getUser_id().equals(survey.getUser_id())) {
                // Only the signed-in user's own list is written to the cache, which the branch
                // above reads on the next tap.
                SurveyApiService.sharedInstance().setCachedCompleatedSurveys(surveys, true, false, false, context);
              }
              context.startActivity(userIntent);
            }
          });
        }
      });
      holder.sharesTap.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {

              String postId = result.getPostId();
              if (postId != null) {
                // Row shares send the review id, location id and image id; the row's count rises
                // by one after the server replies, and the redraw shows it.
                SurveyApiService.sharedInstance().setShared(survey.getReview_id(), location.getLocation_id(), survey.getImage_id(), null, SMLocationDetailActivity.this, new RestCallback<Response>() {
                  @Override
                  public void success(Response response, Response response2) {
                    survey.setShares_count(survey.getShares_count() + 1);
                    notifyDataSetChanged();
                  }
                });
              }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
              new AlertDialog.Builder(SMLocationDetailActivity.this)
                      .setTitle("Facebook exception")
                      .setMessage("Could not share on facebook! Please try again.")
                      .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                          dialog.dismiss();
                        }
                      }).show();
            }
          };
          // The row share posts the same venue object as the header share; nothing from the survey
          // goes into the content.
          ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
                  .putString("og:type", "sampleme_namespace:review")
                  .putString("og:url", "http://app-site.example/")
                  .putString("og:image", location.getCoverPath())
                  .putString("og:title", location.getName())
                  .putString("og:description", "Check out " + location.getName() + " on SampleMe to find out everything you need to know about it. You'll find opinions from everyone that visited the venue and be rewarded to give us your own!")
                  .build();

          ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                  .setActionType("sampleme_namespace:share")
                  .putObject("review", object)
                  .build();

          ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                  .setPreviewPropertyName("review")
                  .setAction(action)
                  .build();

          // Reassigns the activity's fields, so a later share tap in the header or a row replaces
          // the manager that this dialog's result would reach.
          callbackManager = CallbackManager.Factory.create();

          shareDialog = new ShareDialog(SMLocationDetailActivity.this);
          shareDialog.registerCallback(callbackManager, shareCallback);
          shareDialog.show(content);
        }
      });
      return convertView;
    }
  }

  /**
   * Holds each row's view references so a recycled row skips the lookups; the tap fields are
   * package-private and the others public.
   */
  public static class ViewHolder {
    public RoundedImageView profileImage;
    public TextView userName;
    public TextView reviewDate;
    public TextView commentNumber;
    public TextView helpfulNumber;
    public TextView shareNumber;
    public ImageView helpfulIcon;
    public ImageView reportIcon;

    LinearLayout helpfulTap;
    LinearLayout reportTap;
    LinearLayout commentTap;
    LinearLayout sharesTap;
    RelativeLayout profileTap;
  }


}
