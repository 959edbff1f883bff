/*
 * Feeds a list of completed surveys, drawing each one as a photo row when it has an image path, or
 * else as a rating row with three rated fields and a written comment. getView inflates or reuses a
 * row, fills in the user and count fields both row kinds share, and attaches tap handlers that
 * call the survey service and open the comment, location or user screens with the results as
 * intent extras. The helpful and flag taps change the survey object in place after the server
 * succeeds, then redraw with notifyDataSetChanged. Sharing posts an Open Graph story through the
 * Facebook share dialog; the host activity must pass its results to onActivityResult so that the
 * share callback runs and the share count is recorded.
 */
package com.talvolio.samplemeapp.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.talvolio.samplemeapp.activity.SMCommentListActivity;
import com.talvolio.samplemeapp.activity.SMLocationDetailActivity;
import com.talvolio.samplemeapp.activity.SMLocationListActivity;
import com.talvolio.samplemeapp.activity.SMUserActivity;
import com.talvolio.samplemeapp.customView.RoundedImageView;
import com.talvolio.samplemeapp.models.SMComment;
import com.talvolio.samplemeapp.models.SMCompletedSurvey;
import com.talvolio.samplemeapp.models.SMCompletedSurveyApiResponse;
import com.talvolio.samplemeapp.models.SMLocationsApiResponse;
import com.talvolio.samplemeapp.models.SMUser;
import com.talvolio.samplemeapp.providers.RestCallback;
import com.talvolio.samplemeapp.providers.SurveyApiService;
import com.talvolio.samplemeapp.providers.UserApiService;
import com.talvolio.samplemeapp.utils.SMUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class SMCompletedSurveysListAdapter extends ArrayAdapter<SMCompletedSurvey> {
    /**
     * ArrayAdapter recycling uses view types as indexes, so these values must stay within 0 to
     * getViewTypeCount() minus 1.
     */
    private final static int TYPE_REVIEW = 0;
    private final static int TYPE_IMAGE = 1;

    /**
     * When false, tapping the profile area does nothing; the two-argument constructor leaves it
     * true.
     */
    private Boolean allowUserTap = true;
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;
    private Activity activity = null;
    /**
     * This is the same list handed to the superclass, so resetDataSet changes what the adapter
     * shows by clearing and refilling it in place.
     */
    private List<SMCompletedSurvey> surveys = null;
    /**
     * Stays null until the first share tap, and is replaced on every later share tap.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    public SMCompletedSurveysListAdapter(Activity activity, List<SMCompletedSurvey> objects) {
        super(activity, R.layout.item_main_page, objects);
        this.activity = activity;
        this.surveys = objects;

        this.initImageLoader();
    }

    public SMCompletedSurveysListAdapter(Boolean allowUserTap, Activity activity, List<SMCompletedSurvey> objects) {
        super(activity, R.layout.item_main_page, objects);
        this.allowUserTap = allowUserTap;
        this.activity = activity;
        this.surveys = objects;

        this.initImageLoader();
    }

    /**
     * Both constructors call this method. It configures the shared ImageLoader singleton with
     * default settings for this activity. It then builds display options that show the placeholder
     * while loading, for an empty URI and on failure, cache in memory and on disk, and decode as
     * RGB_565, which uses two bytes per pixel instead of four.
     */
    private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.activity).build();
        this.mImageLoader = ImageLoader.getInstance();
        this.mImageLoader.init(config);

        this.options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.placeholder_img)
                .showImageForEmptyUri(R.drawable.placeholder_img)
                .showImageOnFail(R.drawable.placeholder_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /** The hosting screen hands its results on here, so that a share's result reaches its callback. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The manager exists only after a share tap has created it, so results that come in before
        // any share are dropped.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The argument must be a different list from the held one; passing the same list would empty
     * it at clear() before anything is copied back.
     */
    public void resetDataSet(List<SMCompletedSurvey> surveys) {
        this.surveys.clear();
        this.surveys.addAll(surveys);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        SMCompletedSurvey survey = this.getItem(position);

        // Any non-null path, even an empty one, selects the photo layout.
        if (survey.getImagePath() != null) {
            return TYPE_IMAGE;
        } else {
            return TYPE_REVIEW;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two kinds of row: TYPE_REVIEW and TYPE_IMAGE.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type is worked out once per bind and captured by every listener below, which use it
        // to choose between the image id and the review or comment id.
        final int type = getItemViewType(position);
        final SMCompletedSurvey survey = this.getItem(position);
        final ViewHolder holder;

        // Photo rows ask for comments by image id only, and rating rows by comment id only. On
        // success the comment screen opens with the fetched comments and this survey.
        View.OnClickListener commentListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SurveyApiService.sharedInstance().getComments(type == TYPE_IMAGE ? null : survey.getComment_id(), null, type == TYPE_IMAGE ? survey.getImage_id() : null, activity, new RestCallback<List<SMComment>>() {
                    @Override
                    public void success(List<SMComment> smComments, Response response) {
                        Intent next = new Intent(activity, SMCommentListActivity.class);
                        next.putExtra("CommentsKey", (Serializable) smComments);
                        next.putExtra("CompletedSurveyKey", survey);
                        activity.startActivity(next);
                    }
                });
            }
        };

        // Because getItemViewType separates the two layouts, a recycled convertView always has the
        // layout that fits this position's type.
        if (convertView == null) {
            holder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());

            switch (type) {
                case TYPE_IMAGE:
                    convertView = inflater.inflate(R.layout.item_main_photo, null);

                    break;
                case TYPE_REVIEW:
                    convertView = inflater.inflate(R.layout.item_main_page, null);

                    break;
            }

            // The holder looks up the same ids in both layouts, so each layout has to contain all
            // of them.
            holder.reviewImage = (ImageView) convertView.findViewById(R.id.SurveyImage);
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

            // The holder is stored as the tag so that recycled rows skip every findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        switch (type) {
            case TYPE_IMAGE:
                this.mImageLoader.displayImage(survey.getImagePath(), holder.reviewImage, this.options);
                break;
            case TYPE_REVIEW:
                // These rating-only views are not kept in the holder, so they are looked up again
                // on each bind.
                TextView first_rated = (TextView) convertView.findViewById(R.id.tv_service_tx);
                TextView first_rating = (TextView) convertView.findViewById(R.id.tv_service_nr);
                TextView second_rated = (TextView) convertView.findViewById(R.id.tv_value_tx);
                TextView second_rating = (TextView) convertView.findViewById(R.id.tv_value_nr);
                TextView third_rated = (TextView) convertView.findViewById(R.id.tv_quality_tx);
                TextView third_rating = (TextView) convertView.findViewById(R.id.tv_quality_nr);
                TextView comment = (TextView) convertView.findViewById(R.id.tv_survey_comment);
                LinearLayout commentTap = (LinearLayout) convertView.findViewById(R.id.ll_comment_count);

                // Rating rows have a second comment area that shares the same comment listener as
                // commentTap.
                commentTap.setOnClickListener(commentListener);

                first_rated.setText(SMUtils.capitalize(survey.getFirst_rated_field()));
                // Each rating is turned into a string directly, so all three ratings must be
                // non-null for rating rows.
                first_rating.setText(survey.getFirst_rating().toString());
                second_rated.setText(SMUtils.capitalize(survey.getSecond_rated_field()));
                second_rating.setText(survey.getSecond_rating().toString());
                third_rated.setText(SMUtils.capitalize(survey.getThird_rated_field()));
                third_rating.setText(survey.getThird_rating().toString());
                comment.setText(survey.getComment());

                // Rating rows show the survey's cover image in the same image view that photo rows
                // use for their photo.
                this.mImageLoader.displayImage(survey.getCoverPath(), holder.reviewImage, this.options);
                break;
        }

        // The profile photo is scaled to fill the rounded view and cropped at the centre, with the
        // mini profile drawable shown until it loads.
        Picasso.with(activity).load(survey.getProfilePath()).fit().centerCrop().placeholder(R.drawable.mini_profile_btn).into(holder.profileImage);

        holder.userName.setText(survey.getUser_name());
        holder.reviewDate.setText(SMUtils.printableDateFromServerString(survey.getReviewed_on()));
        holder.commentNumber.setText(survey.getComment_count().toString());
        holder.shareNumber.setText(survey.getShares_count().toString());
        holder.helpfulNumber.setText(survey.getFound_helpful().toString());
        // Both states are set explicitly because a recycled row still holds the previous survey's
        // selection.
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

        // Photo rows send the image id with true, and rating rows send the review id with false.
        // The local count goes up only if the user had not already marked the survey, so a second
        // successful tap does not add to it again.
        holder.helpfulTap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SurveyApiService.sharedInstance().setHelpful(type == TYPE_IMAGE ? survey.getImage_id() : survey.getReview_id(), type == TYPE_IMAGE, activity, new RestCallback<retrofit.client.Response>() {
                    @Override
                    public void success(retrofit.client.Response result, retrofit.client.Response response) {
                        if (survey.getUser_found_helpful() != 1) {
                            // For example, a count of 4 becomes 5, and a null count becomes 1.
                            survey.setFound_helpful(survey.getFound_helpful() != null ? survey.getFound_helpful() + 1 : 1);
                            survey.setUser_found_helpful(1);
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        });

        // Uses the same id choice as the helpful tap, but only the user's flag state changes
        // locally; no count is shown for flags.
        holder.reportTap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SurveyApiService.sharedInstance().setFlagged(type == TYPE_IMAGE ? survey.getImage_id() : survey.getReview_id(), type == TYPE_IMAGE, activity, new RestCallback<retrofit.client.Response>() {
                    @Override
                    public void success(retrofit.client.Response result, retrofit.client.Response response) {
                        if (survey.getUser_flagged() != 1) {
                            survey.setUser_flagged(1);
                            notifyDataSetChanged();
                        }
                    }
                });

            }
        });

        holder.commentTap.setOnClickListener(commentListener);

        // When taps are allowed, this builds the user screen intent from the survey's own user
        // fields. Then it opens the screen with either the cached survey list or a freshly fetched
        // one.
        holder.profileTap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allowUserTap) {
                    final SMUser me = UserApiService.sharedInstance().getMe(activity);
                    final Intent next = new Intent(activity, SMUserActivity.class);
                    next.putExtra("UserIdKey", survey.getUser_id());
                    next.putExtra("UserProfilePathKey", survey.getProfilePath());
                    next.putExtra("UserNameKey", survey.getUser_name());
                    // The city is trimmed and a null city is replaced by an empty string before
                    // capitalising. The result has the form "city, country " with a trailing
                    // space.
                    next.putExtra("UserLocationKey", String.format("%s, %s ", SMUtils.capitalize(survey.getUser_city() != null ? survey.getUser_city().trim() : ""), SMUtils.capitalize(survey.getUser_country())));

                    // When the tapped user is the signed-in user, a cached survey list, if there
                    // is one, lets the screen open at once without a network call.
                    if (me != null && me.getUser_id().equals(survey.getUser_id())) {
                        // Reads with the same flag combination that the storing call below writes
                        // with.
                        List<SMCompletedSurvey> mySurveys = SurveyApiService.sharedInstance().getCachedCompleatedSurveys(true, false, false, activity);

                        if (mySurveys != null) {
                            next.putExtra("SurveysKey", (Serializable) mySurveys);
                            activity.startActivity(next);
                            // Returning here skips the fetch below.
                            return;
                        }
                    }

                    SurveyApiService.sharedInstance().getCompleteSurveys(survey.getUser_id(), false, false, 10, true, activity, new RestCallback<SMCompletedSurveyApiResponse>() {
                        @Override
                        public void success(SMCompletedSurveyApiResponse smCompletedSurveyApiResponse, Response response) {
                            ArrayList<SMCompletedSurvey> surveys;

                            // A null survey list becomes an empty ArrayList, so the user screen
                            // always gets a SurveysKey extra.
                            if (smCompletedSurveyApiResponse.getSurveys() != null) {
                                // The cast relies on the service returning an ArrayList, which can
                                // then go into the intent as a Serializable extra.
                                surveys = (ArrayList<SMCompletedSurvey>) smCompletedSurveyApiResponse.getSurveys();
                            } else {
                                surveys = new ArrayList<SMCompletedSurvey>();
                            }

                            next.putExtra("SurveysKey", surveys);

                            // Only the signed-in user's own surveys are cached, which refreshes
                            // the list that the fast path above reads.
                            if (me != null && me.getUser_id().equals(survey.getUser_id())) {
                                SurveyApiService.sharedInstance().setCachedCompleatedSurveys(surveys, true, false, false, activity);
                            }

                            activity.startActivity(next);
                        }
                    });
                }
            }
        });

        holder.sharesTap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cancel is ignored and an error shows an alert. A success is recorded on the
                // server only when the result carries a post id, so a null id leaves the count as
                // it is.
                FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                        new AlertDialog.Builder(activity)
                                .setTitle("Facebook exception")
                                .setMessage("Could not share on facebook! Please try again.")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }

                    @Override
                    public void onSuccess(Sharer.Result result) {
                        String postId = result.getPostId();
                        if (postId != null) {
                            // Sends both the review id and the image id whatever the row type. On
                            // success the local share count goes up by one, which requires the
                            // count to be non-null, for example 2 becomes 3.
                            SurveyApiService.sharedInstance().setShared(survey.getReview_id(), null, survey.getImage_id(), null, activity, new RestCallback<retrofit.client.Response>() {
                                @Override
                                public void success(retrofit.client.Response result, retrofit.client.Response response) {
                                    survey.setShares_count(survey.getShares_count() + 1);
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    }
                };

                // Rating rows share their cover image and photo rows share their photo; the survey
                // title is used in the title and the description.
                ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
                        .putString("og:type", "sampleme_namespace:review")
                        .putString("og:url", "http://reviews.example/")
                        .putString("og:image", type == TYPE_REVIEW ? survey.getCoverPath() : survey.getImagePath())
                        .putString("og:title", survey.getSurvey_title())
                        .putString("og:description", "Check out " + survey.getSurvey_title() + " on SampleMe to find out everything you need to know about it. You'll find opinions from everyone that visited the venue and be rewarded to give us your own!")
                        .build();

                // The object is attached under the "review" key, which must match the preview
                // property name set on the content below.
                ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                        .setActionType("sampleme_namespace:share")
                        .putObject("review", object)
                        .build();

                ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                        .setPreviewPropertyName("review")
                        .setAction(action)
                        .build();

                // A new manager and dialog are made for each tap. The fields are overwritten so
                // that onActivityResult passes results to the callback of the most recent share.
                callbackManager = CallbackManager.Factory.create();
                shareDialog = new ShareDialog(activity);
                shareDialog.registerCallback(callbackManager, shareCallback);
                shareDialog.show(content);
            }
        });

        // A tap on the row fetches locations for the survey. More than one location opens the
        // location list, exactly one opens that location's detail screen, and none or a null list
        // opens the comments returned in the same response.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SurveyApiService.sharedInstance().getLocations(type == TYPE_IMAGE ? null : survey.getReview_id(), type == TYPE_IMAGE ? null : survey.getComment_id(), type == TYPE_IMAGE ? survey.getImage_id() : null,true, activity, new RestCallback<SMLocationsApiResponse>() {
                    @Override
                    public void success(SMLocationsApiResponse smLocationsApiResponse, Response response) {
                        // For example, three locations open the list, one opens the detail screen,
                        // and zero falls through to the comment screen.
                        if (smLocationsApiResponse.getLocations() != null && smLocationsApiResponse.getLocations().size() > 1) {
                            Intent next = new Intent(activity, SMLocationListActivity.class);
                            next.putExtra("LocationsKey", (Serializable) smLocationsApiResponse.getLocations());
                            // Marks these as locations that do not belong to the signed-in user.
                            next.putExtra("IsMyLocationsKey", false);

                            activity.startActivity(next);
                        } else if (smLocationsApiResponse.getLocations() != null && smLocationsApiResponse.getLocations().size() == 1) {
                            Intent next = new Intent(activity, SMLocationDetailActivity.class);
                            next.putExtra("LocationKey", smLocationsApiResponse.getLocations().get(0));

                            activity.startActivity(next);
                        } else {
                            Intent next = new Intent(activity, SMCommentListActivity.class);
                            next.putExtra("CommentsKey", (Serializable) smLocationsApiResponse.getComments());
                            next.putExtra("CompletedSurveyKey", survey);

                            activity.startActivity(next);
                        }
                    }
                });
            }
        });

        return convertView;
    }

    /**
     * Keeps the views found once per inflated row. The tap areas are package-private and are set
     * only by this adapter.
     */
    public static class ViewHolder {
        public RoundedImageView profileImage;
        public ImageView reviewImage;
        public ImageView helpfulIcon;
        public ImageView reportIcon;
        public TextView userName;
        public TextView reviewDate;
        public TextView commentNumber;
        public TextView shareNumber;
        public TextView helpfulNumber;

        LinearLayout commentTap;
        LinearLayout sharesTap;
        LinearLayout helpfulTap;
        LinearLayout reportTap;
        RelativeLayout profileTap;
    }


}
