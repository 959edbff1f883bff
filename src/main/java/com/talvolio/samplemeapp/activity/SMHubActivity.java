/*
 * Shows the user's completed surveys in a list and keeps that list current from the server.
 * onCreate fills completedSurveys from the intent extra, then from the SurveyApiService cache, and
 * falls back to an empty list, so the field is never null when onStart runs. onStart sends up to
 * two requests, and each reply replaces the list, caches it and hands it to the adapter through
 * resetDataSet. Usage tracking for "hub" starts in onStart and is logged in onStop.
 */
package com.talvolio.samplemeapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.talvolio.samplemeapp.R;
import com.talvolio.samplemeapp.adapters.SMCompletedSurveysListAdapter;
import com.talvolio.samplemeapp.models.SMCompletedSurvey;
import com.talvolio.samplemeapp.models.SMCompletedSurveyApiResponse;
import com.talvolio.samplemeapp.providers.RestCallback;
import com.talvolio.samplemeapp.providers.SurveyApiService;
import com.talvolio.samplemeapp.providers.UserApiService;

import java.util.ArrayList;

import retrofit.client.Response;

public class SMHubActivity extends Activity {

    /**
     * Intent extra key under which a caller may pass a serializable ArrayList of
     * SMCompletedSurvey.
     */
    public static final String kSurveysKey = "SurveysKey";

    private SMCompletedSurveysListAdapter surveyListAdapter;

    /**
     * Shared by the adapter and both request callbacks; replies assign a new list here, so the
     * adapter must be given each new list through resetDataSet.
     */
    private ArrayList<SMCompletedSurvey> completedSurveys = new ArrayList<SMCompletedSurvey>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hub);

        // get the surveys array sent from the previous activity
        completedSurveys = (ArrayList<SMCompletedSurvey>) getIntent().getSerializableExtra(kSurveysKey);
        // A missing or empty extra falls back to the cached surveys.
        if (completedSurveys == null || completedSurveys.size() == 0) {
            completedSurveys = (ArrayList<SMCompletedSurvey>) SurveyApiService.sharedInstance().getCachedCompleatedSurveys(false, true, false,this);
        }
        // The cache may also give null; after this the list is non-null, so the size() checks in
        // onStart and in the first callback never meet null.
        if (completedSurveys == null) {
            completedSurveys = new ArrayList<SMCompletedSurvey>() {{
            }};
        }
        // set the ListView adapter
        surveyListAdapter = new SMCompletedSurveysListAdapter(this, completedSurveys);
        ListView surveyListView = (ListView) findViewById(R.id.lv_hub);
        surveyListView.setAdapter(surveyListAdapter);


        // add press behavior to controls
        ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs only while nothing came from the extra or the cache, or an earlier reply returned
        // no surveys.
        if (completedSurveys == null || completedSurveys.size() == 0) {
            // load completed surveys
            SurveyApiService.sharedInstance().getCompleteSurveys(null, false, true, 10, true, this, new RestCallback<SMCompletedSurveyApiResponse>() {
                @Override
                public void success(SMCompletedSurveyApiResponse smCompletedSurveyApiResponse, Response response) {
                    if (completedSurveys.size() > 0) return;
                    // A null survey list from the server becomes an empty list, so later size()
                    // checks never see null.
                    completedSurveys = smCompletedSurveyApiResponse.getSurveys() != null ? (ArrayList) smCompletedSurveyApiResponse.getSurveys() : new ArrayList<SMCompletedSurvey>();
                    SurveyApiService.sharedInstance().setCachedCompleatedSurveys(completedSurveys, false, true, false, SMHubActivity.this);
                    surveyListAdapter.resetDataSet(completedSurveys);
                }
            });
        }
        // This request runs on every start. If it answers before the first request, the first
        // request's answer is dropped.
        SurveyApiService.sharedInstance().getCompleteSurveys(null, false, true, null, false, this, new RestCallback<SMCompletedSurveyApiResponse>() {
            @Override
            public void success(SMCompletedSurveyApiResponse smCompletedSurveyApiResponse, Response response) {
                completedSurveys = smCompletedSurveyApiResponse.getSurveys() != null ? (ArrayList) smCompletedSurveyApiResponse.getSurveys() : new ArrayList<SMCompletedSurvey>();

                // Only the first ten surveys are cached, while the adapter shows all of them: 25
                // surveys cache entries 0 to 9, and 4 surveys give min(4, 10) = 4, so all four are
                // cached.
                SurveyApiService.sharedInstance().setCachedCompleatedSurveys(completedSurveys.subList(0, Math.min(completedSurveys.size(), 10)), false, true, false, SMHubActivity.this);
                surveyListAdapter.resetDataSet(completedSurveys);
            }
        });
        // Paired with logActivity in onStop under the same "hub" name.
        UserApiService.sharedInstance().startTrackingActivity("hub", null, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UserApiService.sharedInstance().logActivity("hub", null, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the list adapter without checking the request code here.
        surveyListAdapter.onActivityResult(requestCode, resultCode, data);
    }
}
