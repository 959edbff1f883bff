/*
 * Shows one user's profile header and the list of surveys that user completed. The caller passes
 * the user id, name, location, photo path and, optionally, an already known survey list as Intent
 * extras. onCreate reads them, binds the list to an adapter and fills the header. Each onStart
 * then fetches the surveys, and every answer replaces the completedSurveys field and is pushed
 * into the adapter. When the viewed user is the signed-in user, the returned surveys are also
 * written to the survey service's cache.
 */
package com.talvolio.samplemeapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvolio.samplemeapp.R;
import com.talvolio.samplemeapp.adapters.SMCompletedSurveysListAdapter;
import com.talvolio.samplemeapp.models.SMCompletedSurvey;
import com.talvolio.samplemeapp.models.SMCompletedSurveyApiResponse;
import com.talvolio.samplemeapp.models.SMUser;
import com.talvolio.samplemeapp.providers.RestCallback;
import com.talvolio.samplemeapp.providers.SurveyApiService;
import com.talvolio.samplemeapp.providers.UserApiService;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import retrofit.client.Response;

public class SMUserActivity extends SMBaseActivity {

    /**
     * Extra keys used by callers starting this screen; each value is read back with
     * getSerializableExtra and cast in onCreate, so the survey list must arrive as an ArrayList.
     */
    public static final String kSurveysKey = "SurveysKey";
    public static final String kUserIdKey = "UserIdKey";
    public static final String kUserProfilePathKey = "UserProfilePathKey";
    public static final String kUserNameKey = "UserNameKey";
    public static final String kUserLocationKey = "UserLocationKey";
    private ArrayList<SMCompletedSurvey> completedSurveys = new ArrayList<SMCompletedSurvey>();
    private Integer userId = null;
    private String userProfilePath = null;
    private String userName = null;
    private String userLocation = null;
    private SMUser me;

    private SMCompletedSurveysListAdapter surveyListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        // The signed-in user is looked up once here and compared with userId in both request
        // callbacks to decide whether to write the cache.
        me = UserApiService.sharedInstance().getMe(this);

        completedSurveys = (ArrayList<SMCompletedSurvey>) getIntent().getSerializableExtra(kSurveysKey);
        // A missing survey extra becomes an empty list, so getData also issues the quick first
        // request.
        if (completedSurveys == null) completedSurveys = new ArrayList<SMCompletedSurvey>(){};
        userId = (Integer) getIntent().getSerializableExtra(kUserIdKey);
        userProfilePath = (String) getIntent().getSerializableExtra(kUserProfilePathKey);
        userName = (String) getIntent().getSerializableExtra(kUserNameKey);
        userLocation = (String) getIntent().getSerializableExtra(kUserLocationKey);
        // The adapter starts with the passed-in list; later answers reach it through resetDataSet,
        // and this list is never mutated in place.
        surveyListAdapter = new SMCompletedSurveysListAdapter(false, this, completedSurveys);

        ListView listView = (ListView)findViewById(R.id.lv_usersurvey);
        listView.setAdapter(surveyListAdapter);


        ImageButton back = (ImageButton) findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The back button simply closes this screen.
                finish();
            }
        });

        initView();
    }
    private void initView() {
        TextView username = (TextView) findViewById(R.id.tv_username);
        TextView userlocation = (TextView) findViewById(R.id.tv_userlocation);
        ImageView userphoto = (ImageView) findViewById(R.id.iv_userphoto);
        username.setText(userName);
        userlocation.setText(userLocation);

        // Scales the photo to fill the view, cropping the overflow, and shows the mini profile
        // drawable until loading finishes.
        Picasso.with(this)
                .load(userProfilePath)
                .fit()
                .centerCrop()
                .placeholder(R.drawable.mini_profile_btn)
                .into(userphoto);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so coming back to this screen refetches the surveys.
        getData();
    }

    public void getData() {
        // With nothing to show yet, load the first 10 surveys quickly before the full list
        if (completedSurveys == null || completedSurveys.size() == 0) {
            // The quick request, limited to 10, runs alongside the full request below; its answer
            // is dropped if the full list is already on screen.
            SurveyApiService.sharedInstance().getCompleteSurveys(userId, false, false, 10, true, this, new RestCallback<SMCompletedSurveyApiResponse>() {
                @Override
                public void success(SMCompletedSurveyApiResponse smCompletedSurveyApiResponse, Response response) {
                if (completedSurveys.size() > 0) return;

                // A null survey list in the answer is treated as empty, the same as in the full
                // request below.
                ArrayList<SMCompletedSurvey> surveys;
                if (smCompletedSurveyApiResponse.getSurveys() != null) {
                    surveys = (ArrayList<SMCompletedSurvey>) smCompletedSurveyApiResponse.getSurveys();
                } else {
                    surveys = new ArrayList<SMCompletedSurvey>();
                }
                    if (me.getUser_id().equals(userId)) {
                        // Only the signed-in user's own surveys are cached; here the quick
                        // answer's list is stored exactly as returned.
                        SurveyApiService.sharedInstance().setCachedCompleatedSurveys(smCompletedSurveyApiResponse.getSurveys(), true, false, false, SMUserActivity.this);
                    }
                    completedSurveys = surveys;
                    surveyListAdapter.resetDataSet(completedSurveys);
                }
            });
        }

        // The full request passes no limit and runs every time, whatever the quick request does,
        // and its answer always replaces what is shown.
        SurveyApiService.sharedInstance().getCompleteSurveys(userId, false, false, null, false, this, new RestCallback<SMCompletedSurveyApiResponse>() {
            @Override
            public void success(SMCompletedSurveyApiResponse smCompletedSurveyApiResponse, Response response) {

                ArrayList<SMCompletedSurvey> surveys;
                if (smCompletedSurveyApiResponse.getSurveys() != null) {
                    surveys = (ArrayList<SMCompletedSurvey>) smCompletedSurveyApiResponse.getSurveys();
                } else {
                    surveys = new ArrayList<SMCompletedSurvey>();
                }
                if (me.getUser_id().equals(userId)) {
                    // Caches at most the first 10 surveys: 25 returned gives subList(0, 10), 4
                    // returned gives subList(0, 4), and an empty answer caches an empty list.
                    SurveyApiService.sharedInstance().setCachedCompleatedSurveys(surveys.subList(0,Math.min(surveys.size(),10)), true, false, false, SMUserActivity.this);
                }
                completedSurveys = surveys;
                surveyListAdapter.resetDataSet(completedSurveys);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded so the adapter receives the outcome of activities returning to
        // this screen.
        surveyListAdapter.onActivityResult(requestCode, resultCode, data);
    }
}
