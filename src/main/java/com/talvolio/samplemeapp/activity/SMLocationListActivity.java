/*
 * Shows a list of locations and lets the user narrow it with a server-side search. The list comes
 * from the intent extra, else from the cache, else starts empty. The adapter shows
 * filteredLocations whenever a search has set it. The search button toggles an expanding search
 * box, and typing three or more characters also triggers a search. Tapping a row opens its detail
 * screen, loading its completed surveys first if it has none. In my-list mode each start refetches
 * the locations and caches the first ten.
 */
package com.talvolio.samplemeapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvolio.samplemeapp.R;
import com.talvolio.samplemeapp.models.SMCompletedSurvey;
import com.talvolio.samplemeapp.models.SMLocation;
import com.talvolio.samplemeapp.models.SMLocationsApiResponse;
import com.talvolio.samplemeapp.providers.RestCallback;
import com.talvolio.samplemeapp.providers.RestError;
import com.talvolio.samplemeapp.providers.SurveyApiService;
import com.talvolio.samplemeapp.utils.ResizeWidthAnimation;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class SMLocationListActivity extends SMBaseActivity {

    private LocationsListAdapter locationsListAdapter = null;

    private ArrayList<SMLocation> locations = new ArrayList<>();
    /**
     * Null means no filter is active; a non-null list, even an empty one, is what the adapter
     * shows.
     */
    private ArrayList<SMLocation> filteredLocations = null;
    private Boolean myList = false;
    /**
     * True while the search box is expanded; it decides what the search button does.
     */
    private Boolean searchStarted = false;

    public static final String kLocationsKey = "LocationsKey";
    public static final String kIsMyListKey = "IsMyLocationsKey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venues);

        ImageButton back = (ImageButton) findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Extras may be absent; a missing kIsMyListKey extra means not the my-list view.
        myList = getIntent().getBooleanExtra(kIsMyListKey, false);
        locations = (ArrayList<SMLocation>)getIntent().getSerializableExtra(kLocationsKey);

        // A missing or empty extra falls back to the cached locations.
        if(locations == null || locations.size() == 0)
            locations = (ArrayList<SMLocation>) SurveyApiService.sharedInstance().getCachedLocations(this);

        if(locations == null){
            // Keeps locations non-null for the adapter's getCount and the size check in onStart.
            locations = new ArrayList<SMLocation>() {};
        }

        locationsListAdapter = new LocationsListAdapter(this, locations);
        ListView listView = (ListView) findViewById(R.id.lv_venues);
        listView.setAdapter(locationsListAdapter);

        setupSearch();
    }

    /**
     * The adapter keeps the list passed in at construction, but getCount and getItem read the
     * activity fields, so a search's filteredLocations, even an empty one, replaces the full list
     * and a null one shows it again.
     */
    private class LocationsListAdapter extends ArrayAdapter<SMLocation>{

        public LocationsListAdapter(Context context, ArrayList<SMLocation> locations) {
            super(context, R.layout.item_venues, locations);
        }

        @Override
        public int getCount() {
            return (filteredLocations != null) ? filteredLocations.size() : locations.size();
        }

        @Override
        public SMLocation getItem(int position) {
            return (filteredLocations != null) ? filteredLocations.get(position) : locations.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Rows are inflated only when no recycled view is passed in. Every field below is set
            // on each bind, so a recycled row does not keep the previous location's values.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.item_venues, parent, false);
            }

            final SMLocation location = getItem(position);

            final ImageView cover = (ImageView) convertView.findViewById(R.id.iv_venues_img);
            // fit and centerCrop scale the image to the view; the placeholder shows until the
            // image loads.
            Picasso.with(SMLocationListActivity.this).load(location.getCoverPath()).fit().centerCrop().placeholder(R.drawable.placeholder_logo).into(cover);

            final TextView name = (TextView) convertView.findViewById(R.id.tv_venue_name);
            final TextView address = (TextView) convertView.findViewById(R.id.tv_venue_address);
            final TextView city = (TextView) convertView.findViewById(R.id.tv_venue_city);
            final TextView telephone = (TextView) convertView.findViewById(R.id.tv_phone_nr);
            final TextView telephoneLbl = (TextView) convertView.findViewById(R.id.tv_phone_text);
            final TextView web = (TextView) convertView.findViewById(R.id.tv_website_address);
            final TextView webLbl = (TextView) convertView.findViewById(R.id.tv_website_text);
            final TextView first_rated = (TextView) convertView.findViewById(R.id.tv_service_text);
            final TextView first_rating = (TextView) convertView.findViewById(R.id.tv_service_nr);
            final TextView second_rated = (TextView) convertView.findViewById(R.id.tv_quality_text);
            final TextView second_rating = (TextView) convertView.findViewById(R.id.tv_quality_nr);
            final TextView third_rated = (TextView) convertView.findViewById(R.id.tv_price_text);
            final TextView third_rating = (TextView) convertView.findViewById(R.id.tv_price_nr);
            final TextView reviews_count = (TextView) convertView.findViewById(R.id.tv_visitors_nr);

            name.setText(location.getName());
            address.setText(location.getAddress());
            // Trims the city before appending the country, e.g. "Paris " and "France" give "Paris,
            // France".
            city.setText(location.getCity().trim() + ", " + location.getCountry());
            if(location.getPhone() != null) {
                telephone.setText(location.getPhone());
                telephone.setAlpha(1.0f);
                telephoneLbl.setAlpha(1.0f);
            }
            else{
                // Phone and website are hidden by alpha rather than cleared, so the row layout
                // keeps their space.
                telephone.setAlpha(0.0f);
                telephoneLbl.setAlpha(0.0f);
            }
            if(location.getWebsite() != null) {
                web.setText(location.getWebsite());
                web.setAlpha(1.0f);
                webLbl.setAlpha(1.0f);
            }
            else{
                web.setAlpha(0.0f);
                webLbl.setAlpha(0.0f);
            }
            first_rated.setText(location.getFirst_rated_field());
            // A null rating shows as 0.0. Values are formatted to one decimal in the default
            // locale, e.g. 4.25 shows as "4.3".
            first_rating.setText(String.format("%.1f", (location.getFirst_rating() != null ? location.getFirst_rating() : 0.0)));
            second_rated.setText(location.getSecond_rated_field());
            second_rating.setText(String.format("%.1f", (location.getSecond_rating() != null ? location.getSecond_rating() : 0.0)));
            third_rated.setText(location.getThird_rated_field());
            third_rating.setText(String.format("%.1f", (location.getThird_rating() != null ? location.getThird_rating() : 0.0)));
            reviews_count.setText(location.getReview_count().toString());

            // The listener is replaced on each bind, so it always acts on the location currently
            // shown in this row.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Locations that already carry surveys open directly. Otherwise completed
                    // surveys are fetched and stored on the location object first, so later taps
                    // on it skip the request.
                    if (location.getSurveys() != null && location.getSurveys().size() > 0) {
                        Intent next = new Intent(SMLocationListActivity.this, SMLocationDetailActivity.class);
                        next.putExtra("LocationKey", location);
                        startActivity(next);
                    }
                    else {

                        SurveyApiService.sharedInstance().getCompletedSurveys(location.getLocation_id(), SMLocationListActivity.this, new RestCallback<List<SMCompletedSurvey>>() {
                            @Override
                            public void success(List<SMCompletedSurvey> smLocationSurveys, Response response) {
                                location.setSurveys(smLocationSurveys);
                                Intent next = new Intent(SMLocationListActivity.this, SMLocationDetailActivity.class);
                                next.putExtra("LocationKey", location);
                                startActivity(next);
                            }
                        });
                    }
                }
            });


            return convertView;
        }
    }

    /**
     * Runs the search and updates the list in place through the adapter. withProgress is passed on
     * to the service: button searches use true and typing uses false.
     */
    private void getLocationsFiltered(String searchText, Boolean withProgress){
        SurveyApiService.sharedInstance().getFilteredLocations(searchText, withProgress, SMLocationListActivity.this, new RestCallback<List<SMLocation>>() {
            @Override
            public void success(List<SMLocation> smLocations, Response response) {
                // A null result, or one for text no longer in the box, keeps the previous filter.
                // A failure clears it, so the full list shows again.
                if(smLocations != null && searchText.equals(((EditText) findViewById(R.id.et_search_box)).getText().toString()))
                    filteredLocations = (ArrayList<SMLocation>) smLocations;
                // Refreshes even when the filter was kept, which is harmless because the data is
                // unchanged.
                locationsListAdapter.notifyDataSetChanged();
            }
            @Override
            public void failure(RestError apiError) {
                filteredLocations = null;
                locationsListAdapter.notifyDataSetChanged();
            }
        });
    }

    private void setupSearch() {

        final EditText searchBox = (EditText) findViewById(R.id.et_search_box);
        final ImageButton search = (ImageButton) findViewById(R.id.btn_search_venues);

        // The first tap expands the box. Later taps with three or more characters search, and
        // otherwise they collapse the box and drop the filter.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(searchStarted){
                    // Hides the keyboard and clears focus before the request, so the results are
                    // not covered.
                    if(searchBox.getText().toString().length() >= 3){
                        View v = SMLocationListActivity.this.getCurrentFocus();
                        if (v != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                        searchBox.clearFocus();
                        getLocationsFiltered(searchBox.getText().toString(), true);
                    }
                    else{
                        View v = SMLocationListActivity.this.getCurrentFocus();
                        if (v != null) {
                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                        // Clearing the text fires afterTextChanged, but with zero characters it
                        // sends no request.
                        searchBox.setText("");
                        searchBox.clearFocus();
                        // Dropping the filter and notifying the adapter brings back the full list.
                        filteredLocations = null;
                        locationsListAdapter.notifyDataSetChanged();
                        searchStarted = false;
                        // Collapses the box to width 0 over 500 ms.
                        ResizeWidthAnimation anim = new ResizeWidthAnimation(searchBox, 0);
                        anim.setDuration(500);
                        searchBox.startAnimation(anim);
                    }
                }
                else {
                    searchStarted = true;
                    // Widens the box with 800 as the target, then focuses it and asks for the
                    // keyboard.
                    ResizeWidthAnimation anim = new ResizeWidthAnimation(searchBox, 800);
                    anim.setDuration(500);
                    searchBox.startAnimation(anim);
                    searchBox.requestFocus();

                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {

                // Each edit with at least three characters sends a request without progress.
                // Typing "cafe" sends one for "caf" and one for "cafe", and the text check in the
                // success callback discards a late reply for "caf". Shorter text leaves the
                // current filter as it is.
                if(searchBox.getText().toString().length() >= 3){
                    getLocationsFiltered(searchBox.getText().toString(), false);
                }
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears focus so the search box does not regain it, with the keyboard, when the screen
        // returns.
        EditText searchBox = (EditText) findViewById(R.id.et_search_box);
        searchBox.clearFocus();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hides any keyboard left open when the screen becomes visible.
        final View v = SMLocationListActivity.this.getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        // Only the my-list view refetches on each start; the fourth argument is true only when no
        // locations are shown yet.
        if(myList){
            SurveyApiService.sharedInstance().getLocations(
                    null, null, null,
                    (locations.size() == 0),
                    SMLocationListActivity.this, new RestCallback<SMLocationsApiResponse>() {
                @Override
                public void success(SMLocationsApiResponse smLocationsApiResponse, Response response) {
                    // Replaces the field, which the adapter reads in getCount and getItem, so the
                    // new list shows after the notify. A null list from the API becomes empty.
                    locations = (smLocationsApiResponse.getLocations() != null ?
                            (ArrayList<SMLocation>) smLocationsApiResponse.getLocations() :
                            new ArrayList<SMLocation>());
                    locationsListAdapter.notifyDataSetChanged();
                    // Caches at most the first ten locations, e.g. 25 results cache 10 and 4
                    // results cache all 4.
                    SurveyApiService.sharedInstance().setCachedLocations(locations.subList(0, Math.min(locations.size(), 10)), SMLocationListActivity.this);
                }
            });
        }
    }
}
