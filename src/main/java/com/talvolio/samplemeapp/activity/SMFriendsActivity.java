/*
 * Shows the user's friends and, in the share flow, lets them pick one to return to the caller.
 * onCreate fills the list from the Intent extra, falls back to cached friends and then to an empty
 * list, takes the header photo path from an extra or from the signed-in user, and reads the
 * share-flow flag, defaulting it to false. onStart refreshes the list from UserApiService each
 * time the activity becomes visible, caches at most the first 40 entries, and reloads the
 * adapter's list in place. Tapping a row either returns the friend as RESULT_OK under kFriendKey
 * or fetches the friend's surveys and opens SMUserActivity. The add button opens a system share
 * chooser.
 */
package com.talvolio.samplemeapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvolio.samplemeapp.R;
import com.talvolio.samplemeapp.customView.RoundedImageView;
import com.talvolio.samplemeapp.models.SMCompletedSurvey;
import com.talvolio.samplemeapp.models.SMCompletedSurveyApiResponse;
import com.talvolio.samplemeapp.models.SMFriend;
import com.talvolio.samplemeapp.models.SMUser;
import com.talvolio.samplemeapp.providers.RestCallback;
import com.talvolio.samplemeapp.providers.SurveyApiService;
import com.talvolio.samplemeapp.providers.UserApiService;
import com.talvolio.samplemeapp.utils.SMUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class SMFriendsActivity extends SMBaseActivity {

    /**
     * Intent extras read in onCreate; kFriendKey names the friend returned in the share flow.
     */
    public static final String kFriendsKey = "FriendsKey";
    public static final String kProfileKey = "ProfileKey";
    public static final String kFriendKey = "FriendKey";
    public static final String kShareFlowKey = "ShareFlowKey";

    /**
     * Replaced in onCreate by the extra, the cache, or an empty list, so it is never null when
     * onStart runs.
     */
    private ArrayList<SMFriend> friends = new ArrayList<SMFriend>() {};
    private String profilePath;
    private FriendsListAdapter friendsListAdapter;
    private Boolean isShareFlow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_friends);

        friends = (ArrayList<SMFriend>) this.getIntent().getSerializableExtra(SMFriendsActivity.kFriendsKey);

        // An empty extra is treated like a missing one, so the cache is consulted in both cases.
        if (friends == null || friends.size() == 0) {
            friends = (ArrayList<SMFriend>) UserApiService.sharedInstance().getCachedFriends(SMFriendsActivity.this);
             if (friends == null) {
                 friends = new ArrayList<SMFriend>();
             }
        }


        // The header photo comes from the extra, or from the signed-in user when the extra is
        // absent.
        profilePath = (String) this.getIntent().getSerializableExtra(SMFriendsActivity.kProfileKey);
        if (profilePath == null) {
            SMUser me = UserApiService.sharedInstance().getMe(SMFriendsActivity.this);
            profilePath = me.getProfilePath();
        }

        // A missing flag means false, so tapping a row opens the friend's profile.
        isShareFlow = (Boolean)this.getIntent().getSerializableExtra(SMFriendsActivity.kShareFlowKey);
        if (isShareFlow == null) {
            isShareFlow = false;
        }

        ImageView friendsHeader = (ImageView) this.findViewById(R.id.iv_userphoto);
        Picasso.with(this).load(profilePath).fit().centerCrop().placeholder(R.drawable.mini_profile_btn).into(friendsHeader);

        // The adapter gets the same list object that friends points to at this moment.
        friendsListAdapter = new FriendsListAdapter(this, friends);
        ListView listView = (ListView) this.findViewById(R.id.lv_friends);
        listView.setAdapter(friendsListAdapter);

        ImageButton add = (ImageButton) this.findViewById(R.id.btn_add_friends);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareApp();
            }
        });

        ImageButton back = (ImageButton) this.findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        Boolean showProgress = false;

        // The progress indicator is requested only when nothing is shown yet; a list filled from
        // the extra or the cache refreshes without it.
        if (friends.size() == 0) {
            showProgress = true;
        }

        UserApiService.sharedInstance().getFriends(showProgress, SMFriendsActivity.this, new RestCallback<List<SMFriend>>() {
            @Override
            public void success(List<SMFriend> smFriends, retrofit.client.Response response) {
                // A null response keeps the current list; otherwise this field now points to the
                // response list, which is no longer the adapter's own list.
                friends = smFriends != null ? (ArrayList<SMFriend>)smFriends : friends;
                // Caches a sub-list view of at most the first 40 entries: 55 friends store indices
                // 0 to 39, while 12 friends store all 12.
                UserApiService.sharedInstance().setCachedFriends(friends.subList(0, Math.min(40, friends.size())), SMFriendsActivity.this);
                // resetDataSet clears the adapter's list before copying, so it gets a copy: friends
                // may be the very list the adapter holds.
                friendsListAdapter.resetDataSet(new ArrayList<SMFriend>(friends));
            }
        });
    }

    private class FriendsListAdapter extends ArrayAdapter<SMFriend> {

        /**
         * The list ArrayAdapter was built with; resetDataSet changes it in place so that getCount
         * and getItem see the new entries.
         */
        private ArrayList<SMFriend> friends;

        public FriendsListAdapter(Context c, ArrayList<SMFriend> pfriends) {
            super(c, R.layout.item_friends, pfriends);
            friends = pfriends;
        }

        /**
         * Empties the backing list, copies the new entries into it, then redraws, so the argument
         * must not be the same list object.
         */
        public void resetDataSet(ArrayList<SMFriend> nfriends){
            friends.clear();
            friends.addAll(nfriends);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            if (convertView == null) {
                // Inflating with the parent and false gives the row its layout parameters without
                // attaching it; recycled rows skip inflation.
                convertView = inflater.inflate(R.layout.item_friends, parent, false);
            }

            // There is no view holder here, so the four child views are looked up again on every
            // bind.
            final SMFriend friend = getItem(position);

            RoundedImageView icon = (RoundedImageView) convertView.findViewById(R.id.iv_friend_photo);
            Picasso.with(SMFriendsActivity.this).load(friend.getProfilePath()).fit().centerCrop().placeholder(R.drawable.mini_profile_btn).into(icon);

            TextView name = (TextView) convertView.findViewById(R.id.tv_friend_name);
            TextView date = (TextView) convertView.findViewById(R.id.tv_friend_date_added);
            TextView location = (TextView) convertView.findViewById(R.id.tv_friend_location);

            name.setText(friend.getName());
            // SMUtils turns the friend's created_on string into the text that is displayed.
            date.setText(SMUtils.printableDateFromServerString(friend.getCreated_on()));
            // A city or country that is not set is left blank; both are trimmed before being
            // capitalized.
            location.setText(String.format(
                    "%s, %s ",
                    SMUtils.capitalize(friend.getCity() != null ? friend.getCity().trim() : ""),
                    SMUtils.capitalize(friend.getCountry() != null ? friend.getCountry().trim() : "")));

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // In the share flow the tapped friend goes back to the caller and this
                    // activity closes, so no profile is opened.
                    if (isShareFlow) {
                        Intent output = new Intent();
                        output.putExtra(kFriendKey, friend);

                        setResult(Activity.RESULT_OK, output);
                        finish();
                    }
                    else {
                        final Intent next = new Intent(SMFriendsActivity.this, SMUserActivity.class);
                        // The friend's friend_id, not a user_id, is used both as the profile's
                        // user id and for the survey request.
                        next.putExtra("UserIdKey", friend.getFriend_id());
                        next.putExtra("UserProfilePathKey", friend.getProfilePath());
                        next.putExtra("UserNameKey", friend.getName());
                        next.putExtra("UserLocationKey", String.format(
                                "%s, %s ",
                                SMUtils.capitalize(friend.getCity() != null ? friend.getCity().trim() : ""),
                                SMUtils.capitalize(friend.getCountry() != null ? friend.getCountry().trim() : "")));

                        // The profile opens only after the survey request succeeds; a null survey
                        // list becomes an empty one.
                        SurveyApiService.sharedInstance().getCompleteSurveys(friend.getFriend_id(), false, false, 10, true, SMFriendsActivity.this, new RestCallback<SMCompletedSurveyApiResponse>() {
                            @Override
                            public void success(SMCompletedSurveyApiResponse smCompletedSurveyApiResponse, Response response) {
                                ArrayList<SMCompletedSurvey> list = smCompletedSurveyApiResponse.getSurveys() != null ? (ArrayList<SMCompletedSurvey>) smCompletedSurveyApiResponse.getSurveys() : new ArrayList<SMCompletedSurvey>();
                                next.putExtra("SurveysKey", list);
                                SMFriendsActivity.this.startActivity(next);
                            }
                        });
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Builds a plain-text share intent with a subject and body and shows the system chooser under
     * the given title; no result comes back to this activity.
     */
    public void shareApp() {

        ShareCompat.IntentBuilder
                .from(this)
                .setChooserTitle("Invite a friend")
                .setType("text/plain")
                .setSubject("Give to get")
                .setText("This app rewards you for giving your opinion - opinionrewards.example")
                .startChooser();
    }
}
