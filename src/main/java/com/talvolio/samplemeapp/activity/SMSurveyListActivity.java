/*
 * Lists the available surveys and opens the chosen one. onCreate fills the list from an intent
 * extra, then from SurveyApiService's cache, then with an empty list. onStart refreshes from the
 * API each time the screen becomes visible, replacing the list on success and caching at most its
 * first 40 entries. Tapping a row records selectedSurvey and starts SMSurveyActivity; when that
 * screen returns RESULT_OK, the survey is removed from the list and the cache is rewritten.
 */
package com.talvolio.samplemeapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.talvolio.samplemeapp.models.SMSurvey;
import com.talvolio.samplemeapp.models.SMSurveyApiResponse;
import com.talvolio.samplemeapp.providers.RestCallback;
import com.talvolio.samplemeapp.providers.RestError;
import com.talvolio.samplemeapp.providers.SurveyApiService;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import retrofit.client.Response;

public class SMSurveyListActivity extends Activity {

    /**
     * Request code for SMSurveyActivity, checked in onActivityResult.
     */
    public static final int REQUEST_SURVEY = 0;

    /**
     * Intent extra key for an optional ArrayList of SMSurvey supplied by the starting screen.
     */
    public static final String kSurveysKey = "SurveysKey";

    private SurveyListAdapter surveyListAdapter;

    private ArrayList<SMSurvey> availableSurveys = new ArrayList<SMSurvey>() {
    };
    /**
     * Set on each row tap, so onActivityResult knows which survey was just completed.
     */
    private SMSurvey selectedSurvey = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodsin);

        availableSurveys = (ArrayList<SMSurvey>) getIntent().getSerializableExtra(kSurveysKey);

        // An empty or missing extra falls back to the cached list; if the cache is also null, the
        // check below supplies an empty list so the adapter never gets null.
        if (availableSurveys == null || availableSurveys.size() == 0) {
            availableSurveys = (ArrayList<SMSurvey>) SurveyApiService.sharedInstance().getCachedSurveys(this);
        }

        if (availableSurveys == null) {
            availableSurveys = new ArrayList<SMSurvey>() {
            };
        }

        // The adapter receives this same list object, so the two stay shared until a successful
        // refresh points availableSurveys at the response list.
        surveyListAdapter = new SurveyListAdapter(this, availableSurveys);

        ListView pointsListView = (ListView) findViewById(R.id.lv_points);
        pointsListView.setAdapter(surveyListAdapter);

        ImageButton back = (ImageButton) findViewById(R.id.goodsinBackButton);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SMSurveyListActivity.this.finish();
            }
        });
    }

    public void updateSurveys() {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Loading...");
        progress.setCancelable(false);

        // The blocking progress dialog appears only when there is nothing to show; with cached or
        // passed-in data, the refresh runs silently.
        if (availableSurveys == null || availableSurveys.size() == 0) {
            progress.show();
        }
        SurveyApiService.sharedInstance().getSurveys(null, this, new RestCallback<SMSurveyApiResponse>(){

            @Override
            public void success(SMSurveyApiResponse smSurveyApiResponse, Response response) {
                // A response with a null survey list keeps the current list instead of clearing
                // it.
                availableSurveys = smSurveyApiResponse.getSurveys() != null ? (ArrayList<SMSurvey>) smSurveyApiResponse.getSurveys() : availableSurveys;

                surveyListAdapter.resetDataSet(availableSurveys);
                // The cache holds at most 40 surveys: with 55 surveys subList(0, 40) is stored,
                // with 12 all are stored, and an empty list is stored as is.
                int index = Math.min(availableSurveys.size(), 40);

                SurveyApiService.sharedInstance().setCachedSurveys(availableSurveys.size() > 0 ? availableSurveys.subList(0, index) : availableSurveys, SMSurveyListActivity.this);
                progress.dismiss();

            }

            @Override
            public void failure(RestError apiError) {
                progress.dismiss();

                // The error dialog appears only when the list is empty; with data on screen, a
                // failure leaves the existing list in place without notice.
                if (availableSurveys == null || availableSurveys.size() == 0) {
                    new AlertDialog.Builder(SMSurveyListActivity.this)
                            .setTitle("Api exception")
                            .setMessage(apiError.errorDetails)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Running the refresh in onStart repeats it whenever the screen becomes visible again,
        // including on return from a survey.
        updateSurveys();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SURVEY && resultCode == Activity.RESULT_OK && selectedSurvey != null) {
            // The completed survey is removed, and the cache and adapter are rewritten from the
            // remaining list, capped at 40 entries as in the refresh.
            availableSurveys.remove(selectedSurvey);
            int index = Math.min(availableSurveys.size(), 40);
            SurveyApiService.sharedInstance().setCachedSurveys(availableSurveys.size() > 0 ? availableSurveys.subList(0, index) : availableSurveys, SMSurveyListActivity.this);
            surveyListAdapter.resetDataSet(availableSurveys);
        }
    }

    // Survey List adaper
    private class SurveyListAdapter extends ArrayAdapter<SMSurvey> {

        private ArrayList<SMSurvey> surveys = null;

        /**
         * ArrayAdapter keeps this list reference, so changing surveys through resetDataSet changes
         * what the adapter shows.
         */
        public SurveyListAdapter(Context context, ArrayList<SMSurvey> objects) {
            super(context, R.layout.item_goodsin, objects);
            this.surveys = objects;
        }

        public void resetDataSet(ArrayList<SMSurvey> surveys) {
            // copy first, the given list may be the adapter's own list
            ArrayList<SMSurvey> newSurveys = new ArrayList<>(surveys);
            this.surveys.clear();
            this.surveys.addAll(newSurveys);
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Rows are recycled, but every field and the click listener are set again below, so a
            // reused view keeps nothing from its previous survey.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_goodsin, parent, false);
            }

            final SMSurvey survey = getItem(position);

            RoundedImageView iconCompany = (RoundedImageView) convertView.findViewById(R.id.iconCompany);
            TextView textCompanyName = (TextView) convertView.findViewById(R.id.textCompanyName);
            TextView textSurveyDate = (TextView) convertView.findViewById(R.id.textSurveyDate);
            TextView surveyType = (TextView) convertView.findViewById(R.id.surveyType);

            // Without a thumbnail path the row loads the placeholder logo directly.
            if(survey.getThumbnailPath() != null) {
                Picasso.with(SMSurveyListActivity.this).load(survey.getThumbnailPath()).fit().centerCrop().placeholder(R.drawable.placeholder_logo).into(iconCompany);
            }else{
                Picasso.with(SMSurveyListActivity.this).load(R.drawable.placeholder_logo).fit().centerCrop().into(iconCompany);
            }

            if (survey.getSurvey_title() != null) {
                textCompanyName.setText(survey.getSurvey_title());
            } else {
                textCompanyName.setText("Anonymous survey");
            }

            // The start date is shown when set; otherwise the creation value is shown.
            if (survey.getStart_date() != null) {
                textSurveyDate.setText(survey.getStart_date());
            } else {
                textSurveyDate.setText(survey.getCreated_on());

            }
            // The label follows the type: "video" shows Watch and "audio" shows Listen, while any
            // other type, including image and null, shows Review.
            if(survey.getType() != null && survey.getType().equals("video")) {
                surveyType.setText("Watch");
            }else if(survey.getType() != null && survey.getType().equals("audio")) {
                surveyType.setText("Listen");
            }else {
                surveyType.setText("Review");
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recording the tapped survey before the launch lets onActivityResult remove
                    // exactly this one on success.
                    selectedSurvey = survey;
                    Intent intent = new Intent(SMSurveyListActivity.this, SMSurveyActivity.class);
                    intent.putExtra(SMSurveyActivity.SURVEY_KEY, survey);
                    startActivityForResult(intent, REQUEST_SURVEY);
                }
            });
            return convertView;
        }
    }
}
