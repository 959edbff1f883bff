/*
 * Shows the comments on a completed survey and lets the user add one or open a commenter's
 * profile. onCreate takes the comment list, survey and location from the Intent, replaces a
 * missing list with an empty one, and binds the list to CommentListAdapter. The add button starts
 * SMCommentActivity for a result under COMMENT_REQUEST; a returned comment is appended to the list
 * the adapter holds, and the adapter is notified. When the survey has a positive comment id, the
 * adapter shifts every position by one so that the survey's own text appears as a parent row above
 * child rows. Tapping a row opens SMUserActivity with that author's surveys, which come from the
 * cache for the signed-in user and from the network otherwise.
 */
package com.talvolio.samplemeapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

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

public class SMCommentListActivity extends SMBaseActivity {

    /**
     * onActivityResult handles only results that carry this request code.
     */
    public static final int COMMENT_REQUEST = 2178;

    public static final String kCommentsKey = "CommentsKey";
    public static final String kCompletedSurveyKey = "CompletedSurveyKey";
    public static final String kLocationKey = "LocationKey";

    private CommentListAdapter commentListAdapter = null;
    private ArrayList<SMComment> commentsList = new ArrayList<SMComment>();

    private SMCompletedSurvey completedSurvey;
    private SMLocation location;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment);

        ImageButton back = (ImageButton) this.findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The extra is cast without a check; it must have been put as an ArrayList of SMComment.
        commentsList = (ArrayList<SMComment>) this.getIntent().getSerializableExtra(kCommentsKey);
        if (commentsList == null){
            commentsList = new ArrayList<SMComment>(){};
        }
        completedSurvey = (SMCompletedSurvey) this.getIntent().getSerializableExtra(kCompletedSurveyKey);
        location = (SMLocation) this.getIntent().getSerializableExtra(kLocationKey);

        // The adapter is given the same list object, so appending to commentsList and notifying
        // the adapter is enough to show a new row.
        commentListAdapter = new CommentListAdapter(SMCommentListActivity.this, commentsList);
        ListView listView = (ListView) this.findViewById(R.id.lv_comment);
        listView.setAdapter(commentListAdapter);

        ImageButton add = (ImageButton) this.findViewById(R.id.btn_add_comment);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent cntr = new Intent(SMCommentListActivity.this, SMCommentActivity.class);
                // Forwards the survey and location so that the new comment gets the survey's
                // comment id as its parent.
                cntr.putExtra(SMCommentActivity.kLocationKey, location);
                cntr.putExtra(SMCommentActivity.kCompletedSurveyKey, completedSurvey);
                startActivityForResult(cntr, SMCommentListActivity.COMMENT_REQUEST);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((requestCode == SMCommentListActivity.COMMENT_REQUEST) &&
                (resultCode == Activity.RESULT_OK) &&
                (data.hasExtra(SMCommentActivity.kCommentKey))){
            // Appended at the end, so a new comment shows as the last row, after the survey row
            // when there is one.
            commentsList.add((SMComment) data.getSerializableExtra(SMCommentActivity.kCommentKey));
            commentListAdapter.notifyDataSetChanged();
        }
    }

    private class CommentListAdapter extends ArrayAdapter<SMComment> {

        /**
         * The same list object as commentsList; getCount reads its size directly.
         */
        private ArrayList<SMComment> comments;

        /**
         * ListView requires view types from 0 to getViewTypeCount() - 1; these two values fit that
         * range in both cases getViewTypeCount returns.
         */
        private final static int TYPE_PARENT = 0;
        private final static int TYPE_CHILD = 1;

        public CommentListAdapter(Context c, ArrayList<SMComment> pcomments) {
            super(c, R.layout.item_comment, pcomments);
            comments = pcomments;
        }

        @Override
        public int getCount() {

            int aux = 0;

            // the survey's own comment is shown as an extra first row
            if (completedSurvey != null &&
                    completedSurvey.getComment_id() != null &&
                    completedSurvey.getComment_id() > 0){


                aux += 1;
            }

            // Example: with 3 comments and a survey comment id of 42 there are 4 rows; with an id
            // of null or 0 there are 3.
            return comments.size() + aux;
        }

        @Override
        public int getItemViewType(int position) {

            // With a survey comment, row 0 is the parent and every later row is a child; without
            // one, every row uses the parent layout.
            if (position == 0 && completedSurvey != null && completedSurvey.getComment_id() != null &&
                    completedSurvey.getComment_id() > 0) {

                return TYPE_PARENT;
            }
            else if (completedSurvey != null && completedSurvey.getComment_id() != null &&
                    completedSurvey.getComment_id() > 0) {

                return TYPE_CHILD;
            }
            else {

                return TYPE_PARENT;
            }
        }

        @Override
        public int getViewTypeCount() {

            // Two types are reported only when child rows can occur, which keeps every value from
            // getItemViewType below this count.
            if (completedSurvey != null && completedSurvey.getComment_id() != null &&
                    completedSurvey.getComment_id() > 0) {

                return 2;
            }
            else {
                return 1;
            }
        }

        @Override
        public SMComment getItem(int position) {
            SMComment aux = null;
            // Row 0 is built fresh from the survey's author fields on every call, so a new object
            // comes back each time.
            if (position == 0 && completedSurvey != null && completedSurvey.getComment_id() != null &&
                    completedSurvey.getComment_id() > 0) {

                aux = new SMComment();
                aux.setUser_id(completedSurvey.getUser_id());
                aux.setProfile_img(completedSurvey.getUser_profile_img());
                aux.setCity(completedSurvey.getUser_city());
                aux.setCountry(completedSurvey.getUser_country());
                aux.setName(completedSurvey.getUser_name());
                aux.setMessage(completedSurvey.getComment());
                aux.setComment_id(completedSurvey.getComment_id());

            }
            else {

                if (completedSurvey != null && completedSurvey.getComment_id() != null &&
                        completedSurvey.getComment_id() > 0) {
                    // Skips the synthetic row: position 1 maps to list index 0, and position 3
                    // maps to index 2.
                    aux = super.getItem(position - 1);
                } else {
                    aux = super.getItem(position);
                }
            }
            return aux;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(getContext());
            ViewHolder holder;

            int rowType = getItemViewType(position);

            // Because getItemViewType is reported, the ListView recycles only views of the same
            // type, so a reused view's holder matches rowType.
            if (convertView == null) {

                holder = new ViewHolder();

                switch (rowType) {
                    case TYPE_PARENT:
                        convertView = inflater.inflate(R.layout.item_comment, null);
                        break;
                    case TYPE_CHILD:
                        convertView = inflater.inflate(R.layout.item_child_comment, null);
                        break;
                }

                // Both item layouts must contain these three ids, because the holder is filled the
                // same way for either type.
                holder.profileIcon = (RoundedImageView) convertView.findViewById(R.id.user_photo);
                holder.userName = (TextView) convertView.findViewById(R.id.tv_comment_user_name);
                holder.comment = (TextView) convertView.findViewById(R.id.tv_comment_body);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // getItem applies the position shift, so the row's author and text come from the
            // survey or from the list as needed.
            final SMComment comment = getItem(position);

            Picasso.with(SMCommentListActivity.this).load(comment.getProfilePath()).fit().centerCrop().placeholder(R.drawable.mini_profile_btn).into(holder.profileIcon);
            holder.userName.setText(comment.getName());
            holder.comment.setText(comment.getMessage());

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The signed-in user is read at click time, not when the row is bound.
                    SMUser me = UserApiService.sharedInstance().getMe(SMCommentListActivity.this);

                    final Intent next = new Intent(SMCommentListActivity.this, SMUserActivity.class);
                    next.putExtra("UserIdKey", comment.getUser_id());
                    next.putExtra("UserProfilePathKey", comment.getProfilePath());
                    next.putExtra("UserNameKey", comment.getName());
                    // An author with no city stored gets a blank one.
                    next.putExtra("UserLocationKey", String.format(
                            "%s, %s ",
                            SMUtils.capitalize(comment.getCity() != null ? comment.getCity().trim() : ""),
                            SMUtils.capitalize(comment.getCountry())));

                    // For the signed-in user's own comment, the cached survey list is used when it
                    // exists; a null cache falls through to the network request below.
                    if (me != null && me.getUser_id().equals(comment.getUser_id())) {
                        List<SMCompletedSurvey> mySurveys = SurveyApiService.sharedInstance().getCachedCompleatedSurveys(true, false, false, SMCommentListActivity.this);
                        if (mySurveys != null) {
                            next.putExtra("SurveysKey", (Serializable) mySurveys);
                            SMCommentListActivity.this.startActivity(next);
                            return;
                        }
                    }

                    // The profile opens only from the success callback, so nothing is shown for
                    // this tap if the request does not succeed.
                    SurveyApiService.sharedInstance().getCompleteSurveys(comment.getUser_id(), false, false, 10, true, SMCommentListActivity.this, new RestCallback<SMCompletedSurveyApiResponse>() {
                        @Override
                        public void success(SMCompletedSurveyApiResponse smCompletedSurveyApiResponse, retrofit.client.Response response) {
                            ArrayList<SMCompletedSurvey> surveys;
                            if (smCompletedSurveyApiResponse.getSurveys() != null) {
                                surveys = (ArrayList<SMCompletedSurvey>) smCompletedSurveyApiResponse.getSurveys();
                            }
                            else {
                                surveys = new ArrayList<SMCompletedSurvey>();
                            }
                            next.putExtra("SurveysKey", surveys);

                            // Fetching the signed-in user's own surveys fills the cache, so the
                            // next tap on their comment takes the cached branch above.
                            if (me != null && me.getUser_id().equals(comment.getUser_id())) {
                                SurveyApiService.sharedInstance().setCachedCompleatedSurveys(surveys, true, false, false, SMCommentListActivity.this);
                            }

                            SMCommentListActivity.this.startActivity(next);
                        }
                    });
                }
            });

            return convertView;
        }
    }

    /**
     * Stored as the row view's tag so that recycled rows skip findViewById.
     */
    public static class ViewHolder{
        public RoundedImageView profileIcon;
        public TextView userName;
        public TextView comment;
    }
}
