/*
 * Runs the home screen: a list of the latest completed surveys whose header is an inflated control
 * panel of buttons, each opening a detail activity. onCreate starts background fetches that fill
 * the list fields and write capped copies into the service caches. onStart reloads every field
 * from those caches, replacing null with an empty list, then refreshes the list and buttons and
 * requests the latest surveys, prizes and point total again. Each button handler passes its
 * in-memory list if it is non-empty; otherwise it fetches, caches and then opens the screen.
 * setupView must run before anything touches controlPanel or adapter, which it alone assigns.
 */
package com.talvolio.samplemeapp.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.estimote.sdk.SystemRequirementsChecker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.talvolio.samplemeapp.R;
import com.talvolio.samplemeapp.adapters.SMCompletedSurveysListAdapter;
import com.talvolio.samplemeapp.models.SMCompletedSurvey;
import com.talvolio.samplemeapp.models.SMCompletedSurveyApiResponse;
import com.talvolio.samplemeapp.models.SMFriend;
import com.talvolio.samplemeapp.models.SMLocation;
import com.talvolio.samplemeapp.models.SMLocationsApiResponse;
import com.talvolio.samplemeapp.models.SMPoint;
import com.talvolio.samplemeapp.models.SMPrize;
import com.talvolio.samplemeapp.models.SMSurvey;
import com.talvolio.samplemeapp.models.SMSurveyApiResponse;
import com.talvolio.samplemeapp.models.SMUser;
import com.talvolio.samplemeapp.providers.RestCallback;
import com.talvolio.samplemeapp.providers.RestError;
import com.talvolio.samplemeapp.providers.SurveyApiService;
import com.talvolio.samplemeapp.providers.UserApiService;
import com.talvolio.samplemeapp.push.GcmInstanceService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class SMHomeScreenActivity extends SMBaseActivity {

    /**
     * Filled from the survey cache in onStart and from getSurveys responses. Whether it is
     * non-empty decides both the goods button's background and whether that button fetches before
     * opening the list.
     */
    private ArrayList<SMSurvey> availableSurveys = new ArrayList<>();
    /**
     * Backs the list adapter. onStart loads it from the cache stored under the flags (false,
     * false, true) and hands it to the adapter through resetDataSet.
     */
    private ArrayList<SMCompletedSurvey> latestCompletedSurveis = new ArrayList<>();
    private ArrayList<SMCompletedSurvey> myCompletedSurveis = new ArrayList<>();
    private ArrayList<SMCompletedSurvey> friendsCompletedSurveis = new ArrayList<>();
    private ArrayList<SMFriend> friends = new ArrayList<>();
    private ArrayList<SMLocation> locations = new ArrayList<>();
    private ArrayList<SMPoint> points = new ArrayList<>();
    private ArrayList<SMPrize> prizes = new ArrayList<>();
    /**
     * Total point count shown as the points button text and passed to the points screen; reset to
     * 0 whenever the cache or the API gives null.
     */
    private Integer pointValue = 0;
    /**
     * Cleared the first time the update alert is shown, so an instance shows that alert at most
     * once however often onStart runs.
     */
    private Boolean showUpdateAlert = true;

    /**
     * True only during the 3 seconds after a first back press; onBackPressed reads it to decide
     * whether to leave.
     */
    private Boolean exit = false;

    /**
     * Both are assigned in setupView and stay null until then, so every method that reads them
     * depends on setupView having run.
     */
    private SMCompletedSurveysListAdapter adapter;
    private LinearLayout controlPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);

        // updateSurveys' success handler calls updateButtonStates, which reads controlPanel, so
        // that handler needs setupView to have run before it fires.
        fetchData();

        setupView();
        setButtonHandlers();

        // The registration service is started only when Play services report success; onStart
        // repeats the same check and start.
        if (checkPlayServices()) {
            // Start the GCM registration service.
            Intent intent = new Intent(this, GcmInstanceService.class);
            startService(intent);
        }
    }

    /**
     * Replaces availableSurveys with the server list, or with an empty list when the response
     * holds none, caches at most the first 40 and recolors the buttons. Only success is handled,
     * so on error the field keeps its cached value.
     */
    private void updateSurveys() {
        SurveyApiService.sharedInstance().getSurveys(null, this, new RestCallback<SMSurveyApiResponse>() {
            @Override
            public void success(SMSurveyApiResponse apiResponse, Response response) {
                availableSurveys = (ArrayList<SMSurvey>) apiResponse.getSurveys();
                if (availableSurveys == null) {
                    availableSurveys = new ArrayList<>();
                }
                // The cache holds a capped view: 55 surveys store the first 40, while 12 surveys
                // store all 12.
                SurveyApiService.sharedInstance().setCachedSurveys(availableSurveys.size() > 40 ? availableSurveys.subList(0, 40) : availableSurveys, SMHomeScreenActivity.this);
                updateButtonStates();
            }
        });
    }

    /**
     * Warms the caches at startup with five independent requests besides updateSurveys. Each
     * success replaces its field only when the response list is non-null, so a null response keeps
     * the value onStart loaded, and then writes the field back to its cache.
     */
    private void fetchData() {
        updateSurveys();
        // The cache flag triple (false, true, false) written below is the same one onStart reads
        // back into friendsCompletedSurveis, so the hub button can open without fetching.
        SurveyApiService.sharedInstance().getCompleteSurveys(null, false, true, 10, false, this, new RestCallback<SMCompletedSurveyApiResponse>() {
            @Override
            public void success(SMCompletedSurveyApiResponse smCompletedSurveyApiResponse, Response response) {
                friendsCompletedSurveis = smCompletedSurveyApiResponse.getSurveys() != null ? (ArrayList<SMCompletedSurvey>) smCompletedSurveyApiResponse.getSurveys() : friendsCompletedSurveis;
                SurveyApiService.sharedInstance().setCachedCompleatedSurveys(friendsCompletedSurveis, false, true, false, SMHomeScreenActivity.this);
            }
        });

        // Stored under the flags (true, false, false), which onStart reads into myCompletedSurveis
        // for the profile button.
        SurveyApiService.sharedInstance().getCompleteSurveys(null, false, false, 10, false, this, new RestCallback<SMCompletedSurveyApiResponse>() {
            @Override
            public void success(SMCompletedSurveyApiResponse smCompletedSurveyApiResponse, Response response) {
                myCompletedSurveis = smCompletedSurveyApiResponse.getSurveys() != null ? (ArrayList<SMCompletedSurvey>) smCompletedSurveyApiResponse.getSurveys() : myCompletedSurveis;
                SurveyApiService.sharedInstance().setCachedCompleatedSurveys(myCompletedSurveis, true, false, false, SMHomeScreenActivity.this);
            }
        });

        SurveyApiService.sharedInstance().getLocations(null, null, null, false, this, new RestCallback<SMLocationsApiResponse>() {
            @Override
            public void success(SMLocationsApiResponse smLocationsApiResponse, Response response) {
                locations = smLocationsApiResponse.getLocations() != null ? (ArrayList<SMLocation>) smLocationsApiResponse.getLocations() : locations;
                // Locations are capped at 10 in the cache, unlike surveys, points and friends,
                // which keep up to 40.
                SurveyApiService.sharedInstance().setCachedLocations(locations.size() > 10 ? locations.subList(0, 10) : locations, SMHomeScreenActivity.this);
            }
        });

        UserApiService.sharedInstance().getPointsForUser(null, false, this, new RestCallback<List<SMPoint>>() {
            @Override
            public void success(List<SMPoint> smPoints, Response response) {
                points = smPoints != null ? (ArrayList<SMPoint>) smPoints : points;
                // With 60 points, the first 40 are cached; the field itself keeps all 60 for the
                // points screen.
                UserApiService.sharedInstance().setCachedPoints(points.size() > 40 ? points.subList(0, 40) : points, SMHomeScreenActivity.this);
            }
        });

        UserApiService.sharedInstance().getFriends(false, this, new RestCallback<List<SMFriend>>() {
            @Override
            public void success(List<SMFriend> smFriends, Response response) {
                friends = smFriends != null ? (ArrayList<SMFriend>) smFriends : friends;
                UserApiService.sharedInstance().setCachedFriends(friends.size() > 40 ? friends.subList(0, 40) : friends, SMHomeScreenActivity.this);
            }
        });
    }


    private void setButtonHandlers() {

        // Read once and captured by the handlers below; the profile, points and hub handlers call
        // methods on it, so getMe must return a user here.
        final SMUser me = UserApiService.sharedInstance().getMe(this);

        Button goods = (Button) controlPanel.findViewById(R.id.goodsinButton);
        goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fast path: a non-empty cached list opens the survey list at once; an empty list
                // falls through to a blocking fetch.
                if (availableSurveys != null && availableSurveys.size() > 0) {
                    Intent next = new Intent(SMHomeScreenActivity.this, SMSurveyListActivity.class);

                    next.putExtra("SurveysKey", availableSurveys);
                    startActivity(next);
                } else {
                    // Non-cancelable so the user cannot tap on while the request runs; both the
                    // success and failure paths dismiss it before doing anything else.
                    final ProgressDialog progress = new ProgressDialog(SMHomeScreenActivity.this);
                    progress.setCancelable(false);
                    progress.setMessage("Fetching...");
                    progress.show();

                    SurveyApiService.sharedInstance().getSurveys(null, SMHomeScreenActivity.this, new RestCallback<SMSurveyApiResponse>() {
                        @Override
                        public void success(SMSurveyApiResponse smSurveyApiResponse, Response response) {
                            progress.dismiss();
                            // Mirrors updateSurveys, but opens the list screen even if the server
                            // returned no surveys.
                            availableSurveys = (ArrayList<SMSurvey>) smSurveyApiResponse.getSurveys();
                            if (availableSurveys == null) {
                                availableSurveys = new ArrayList<>();
                            }
                            // Same cap of 40 as updateSurveys, so both paths leave the cache in
                            // the same shape.
                            SurveyApiService.sharedInstance().setCachedSurveys(availableSurveys.size() > 40 ? availableSurveys.subList(0, 40) : availableSurveys, SMHomeScreenActivity.this);

                            Intent next = new Intent(SMHomeScreenActivity.this, SMSurveyListActivity.class);

                            next.putExtra("SurveysKey", availableSurveys);
                            startActivity(next);
                        }

                        @Override
                        public void failure(RestError apiError) {
                            progress.dismiss();
                            // Shows the error text from RestError in a single-button dialog; the
                            // user stays on the home screen.
                            new AlertDialog.Builder(SMHomeScreenActivity.this)
                                    .setTitle("Api exception")
                                    .setMessage(apiError.errorDetails)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    });
                }
            }
        });

        Button pointsBtn = (Button) controlPanel.findViewById(R.id.pointsButton);
        pointsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The point list and the running total travel together, so the points screen gets
                // pointValue even when it came from the cache.
                if (points != null && points.size() > 0) {
                    Intent next = new Intent(SMHomeScreenActivity.this, SMPointsActivity.class);

                    next.putExtra("PointsKey", points);
                    next.putExtra("PointsTotalKey", pointValue);
                    startActivity(next);
                } else {
                    final ProgressDialog progress = new ProgressDialog(SMHomeScreenActivity.this);
                    progress.setCancelable(false);
                    progress.setMessage("Fetching...");
                    progress.show();

                    // Unlike the background call in fetchData, this one passes the stored user's
                    // id and true.
                    UserApiService.sharedInstance().getPointsForUser(me.getUser_id(), true, SMHomeScreenActivity.this, new RestCallback<List<SMPoint>>() {
                        @Override
                        public void success(List<SMPoint> apiResponse, Response response) {
                            progress.dismiss();
                            points = apiResponse != null ? (ArrayList<SMPoint>) apiResponse : points;
                            UserApiService.sharedInstance().setCachedPoints(points.size() > 40 ? points.subList(0, 40) : points, SMHomeScreenActivity.this);

                            Intent next = new Intent(SMHomeScreenActivity.this, SMPointsActivity.class);

                            // The extra is the raw response list, while the field may keep its
                            // earlier value when the response is null.
                            next.putExtra("PointsKey", (Serializable) apiResponse);
                            next.putExtra("PointsTotalKey", pointValue);
                            startActivity(next);
                        }

                        @Override
                        public void failure(RestError apiError) {
                            progress.dismiss();
                            new AlertDialog.Builder(SMHomeScreenActivity.this)
                                    .setTitle("Api exception")
                                    .setMessage(apiError.errorDetails)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    });
                }
            }
        });

        Button profile = (Button) controlPanel.findViewById(R.id.profileButton);
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cached list of the user's own completed surveys lets the profile open
                // directly with the stored user's id, picture path, name and location.
                if (myCompletedSurveis != null && myCompletedSurveis.size() > 0) {
                    Intent next = new Intent(SMHomeScreenActivity.this, SMUserActivity.class);

                    next.putExtra("SurveysKey", myCompletedSurveis);
                    next.putExtra("UserIdKey", me.getUser_id());
                    next.putExtra("UserProfilePathKey", me.getProfilePath());
                    next.putExtra("UserNameKey", me.getName());
                    // A city or country the stored user lacks is left blank. The trailing space
                    // inside the format string is part of the value. For example, city " Oslo" and
                    // country "Norway" give "Oslo, Norway ".
                    next.putExtra("UserLocationKey", String.format("%s, %s ", me.getCity() != null ? me.getCity().trim() : "", me.getCountry() != null && me.getCountry().getNicename() != null ? me.getCountry().getNicename().trim() : ""));

                    startActivity(next);
                } else {
                    // No progress dialog here; the true argument sits in the position onStart
                    // fills with its showProgress flag.
                    SurveyApiService.sharedInstance().getCompleteSurveys(me.getUser_id(), false, false, 10, true, SMHomeScreenActivity.this, new RestCallback<SMCompletedSurveyApiResponse>() {
                        @Override
                        public void success(SMCompletedSurveyApiResponse smCompletedSurveyApiResponse, Response response) {
                            // Caches the full response list rather than a capped one, under the
                            // same flags fetchData uses for the user's own surveys.
                            SurveyApiService.sharedInstance().setCachedCompleatedSurveys(smCompletedSurveyApiResponse.getSurveys(), true, false, false, SMHomeScreenActivity.this);
                            myCompletedSurveis = (ArrayList<SMCompletedSurvey>) smCompletedSurveyApiResponse.getSurveys();
                            Intent next = new Intent(SMHomeScreenActivity.this, SMUserActivity.class);

                            next.putExtra("SurveysKey", (Serializable) smCompletedSurveyApiResponse.getSurveys());
                            next.putExtra("UserIdKey", me.getUser_id());
                            next.putExtra("UserProfilePathKey", me.getProfilePath());
                            next.putExtra("UserNameKey", me.getName());
                            // Builds the same location text as the fast path, so both routes show
                            // an identical value.
                            next.putExtra("UserLocationKey", String.format("%s, %s ", me.getCity() != null ? me.getCity().trim() : "", me.getCountry() != null && me.getCountry().getNicename() != null ? me.getCountry().getNicename().trim() : ""));

                            startActivity(next);
                        }
                    });
                }
            }
        });

        ImageButton places = (ImageButton) controlPanel.findViewById(R.id.btn_places);
        places.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the location list flagged as the user's own locations when any are held.
                if (locations != null && locations.size() > 0) {
                    Intent next = new Intent(SMHomeScreenActivity.this, SMLocationListActivity.class);

                    next.putExtra("LocationsKey", locations);
                    next.putExtra("IsMyLocationsKey", true);
                    startActivity(next);
                } else {
                    SurveyApiService.sharedInstance().getLocations(null, null, null, true, SMHomeScreenActivity.this, new RestCallback<SMLocationsApiResponse>() {
                        @Override
                        public void success(SMLocationsApiResponse smLocationsApiResponse, Response response) {
                            // Also guards against a null response object; either null keeps the
                            // previous locations, which are never null after onStart.
                            locations = smLocationsApiResponse != null && smLocationsApiResponse.getLocations() != null ? (ArrayList<SMLocation>) smLocationsApiResponse.getLocations() : locations;
                            SurveyApiService.sharedInstance().setCachedLocations(locations.size() > 10 ? locations.subList(0, 10) : locations, SMHomeScreenActivity.this);

                            Intent next = new Intent(SMHomeScreenActivity.this, SMLocationListActivity.class);

                            next.putExtra("LocationsKey", locations);
                            next.putExtra("IsMyLocationsKey", true);
                            startActivity(next);
                        }
                    });
                }
            }
        });

        // No screen behind this button; it only shows a fixed dialog.
        Button trends = (Button) controlPanel.findViewById(R.id.trendsButton);
        trends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(SMHomeScreenActivity.this)
                        .setTitle("Coming soon")
                        .setMessage("Feature coming soon! Check back at a later time.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        ImageButton hub = (ImageButton) controlPanel.findViewById(R.id.btn_hub);
        hub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Friends' completed surveys feed the hub screen; an empty list triggers a fetch
                // with the flags fetchData uses for friends.
                if (friendsCompletedSurveis != null && friendsCompletedSurveis.size() > 0) {
                    Intent next = new Intent(SMHomeScreenActivity.this, SMHubActivity.class);

                    next.putExtra("SurveysKey", friendsCompletedSurveis);
                    startActivity(next);
                } else {
                    SurveyApiService.sharedInstance().getCompleteSurveys(me.getUser_id(), false, true, 10, true, SMHomeScreenActivity.this, new RestCallback<SMCompletedSurveyApiResponse>() {
                        @Override
                        public void success(SMCompletedSurveyApiResponse smCompletedSurveyApiResponse, Response response) {
                            // Caches the response list uncapped under (false, true, false), the
                            // key onStart reads for the hub.
                            SurveyApiService.sharedInstance().setCachedCompleatedSurveys(smCompletedSurveyApiResponse.getSurveys(), false, true, false, SMHomeScreenActivity.this);
                            friendsCompletedSurveis = (ArrayList<SMCompletedSurvey>) smCompletedSurveyApiResponse.getSurveys();
                            Intent next = new Intent(SMHomeScreenActivity.this, SMHubActivity.class);

                            next.putExtra("SurveysKey", (Serializable) smCompletedSurveyApiResponse.getSurveys());
                            startActivity(next);
                        }
                    });
                }
            }
        });

        ImageButton prize_btn = (ImageButton) controlPanel.findViewById(R.id.btn_prizes);
        prize_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prizes are only fetched in onStart and here, so the fast path depends on
                // onStart's request having filled the field.
                if (prizes != null && prizes.size() > 0) {
                    Intent next = new Intent(SMHomeScreenActivity.this, SMPrizesActivity.class);

                    next.putExtra("PrizesKey", prizes);
                    startActivity(next);
                } else {
                    UserApiService.sharedInstance().getActivePrizes(true, SMHomeScreenActivity.this, new RestCallback<List<SMPrize>>() {
                        @Override
                        public void success(List<SMPrize> apiResponse, Response response) {
                            prizes = apiResponse != null ? (ArrayList<SMPrize>) apiResponse : prizes;
                            // Math.min gives the same cap as the ternary used elsewhere: 3 prizes
                            // cache subList(0, 3), 70 prizes cache subList(0, 40).
                            UserApiService.sharedInstance().setCachedPrizes(prizes.subList(0, Math.min(40, prizes.size())), SMHomeScreenActivity.this);
                            Intent next = new Intent(SMHomeScreenActivity.this, SMPrizesActivity.class);

                            next.putExtra("PrizesKey", prizes);
                            startActivity(next);
                        }
                    });
                }
            }
        });

        // A LinearLayout acts as the friends button; its click works like the other list buttons.
        LinearLayout friends_btn = (LinearLayout) controlPanel.findViewById(R.id.ll_follow);
        friends_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (friends != null && friends.size() > 0) {
                    Intent next = new Intent(SMHomeScreenActivity.this, SMFriendsActivity.class);

                    next.putExtra("FriendsKey", friends);
                    startActivity(next);
                } else {
                    UserApiService.sharedInstance().getFriends(true, SMHomeScreenActivity.this, new RestCallback<List<SMFriend>>() {
                        @Override
                        public void success(List<SMFriend> apiResponse, Response response) {
                            friends = apiResponse != null ? (ArrayList<SMFriend>) apiResponse : friends;
                            // Capped at 40 with the same Math.min form as the prizes handler.
                            UserApiService.sharedInstance().setCachedFriends(friends.subList(0, Math.min(40, friends.size())), SMHomeScreenActivity.this);
                            Intent next = new Intent(SMHomeScreenActivity.this, SMFriendsActivity.class);

                            next.putExtra("FriendsKey", friends);
                            startActivity(next);
                        }
                    });
                }
            }
        });

        // Found on the activity layout rather than the control panel, so it is not part of the
        // list header.
        ImageButton menu = (ImageButton) findViewById(R.id.mainPageDropdown);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent next = new Intent(SMHomeScreenActivity.this, SMMenuActivity.class);
                startActivity(next);
            }
        });
    }

    //Gets the objects that reference the views on the screen and sets stuff up
    private void setupView() {
        // Only reached when the field is null; onStart does the same check later.
        if (latestCompletedSurveis == null) {
            latestCompletedSurveis = new ArrayList<>();
        }
        ListView completedSurveysList = (ListView) findViewById(R.id.lv_completed_surveis);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and added as the list header, so the panel scrolls with the
        // surveys and all button lookups go through controlPanel.
        controlPanel = (LinearLayout) inflater.inflate(R.layout.item_control_panel, null);
        completedSurveysList.addHeaderView(controlPanel);

        // The adapter starts with the list held now; later data arrives only through resetDataSet
        // in onStart and its callback.
        adapter = new SMCompletedSurveysListAdapter(this, latestCompletedSurveis);
        completedSurveysList.setAdapter(adapter);

        TextView username = (TextView) controlPanel.findViewById(R.id.profileText);
        // Upper-cases the stored user's name, so getMe must return a user with a name or this line
        // throws.
        username.setText(UserApiService.sharedInstance().getMe(this).getName().toUpperCase());

    }

    /**
     * Recomputes the panel from the current fields; it is called from onStart and from each
     * callback that changes surveys, prizes or the point total.
     */
    private void updateButtonStates() {
        Button goods_btn = (Button) controlPanel.findViewById(R.id.goodsinButton);
        ImageButton prize_btn = (ImageButton) controlPanel.findViewById(R.id.btn_prizes);
        // A red goods button signals surveys are available; black means the list is empty.
        if (availableSurveys != null && availableSurveys.size() > 0) {
            goods_btn.setBackgroundResource(R.drawable.goods_in_btn_red);
        } else {
            goods_btn.setBackgroundResource(R.drawable.goods_in_btn_black);
        }

        if (prizes != null && prizes.size() > 0) {
            prize_btn.setBackgroundResource(R.drawable.icon_prizes_default);
        } else {
            prize_btn.setBackgroundResource(R.drawable.icon_prizes_default);
        }

        // The total is shown as plain text, so a value of 125 reads "125".
        if (pointValue != null) {
            Button points = (Button) controlPanel.findViewById(R.id.pointsButton);
            points.setText(pointValue.toString());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Logs the "wall" tag that onStart passes to startTrackingActivity, once each time the
        // screen stops.
        UserApiService.sharedInstance().logActivity("wall", null, this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Each cached value is read back and null becomes an empty list or 0, so the size checks
        // in the handlers and below never meet null.
        availableSurveys = (ArrayList<SMSurvey>) SurveyApiService.sharedInstance().getCachedSurveys(this);
        if (availableSurveys == null) {
            availableSurveys = new ArrayList<>();
        }
        friendsCompletedSurveis = (ArrayList<SMCompletedSurvey>) SurveyApiService.sharedInstance().getCachedCompleatedSurveys(false, true, false, this);
        if (friendsCompletedSurveis == null) {
            friendsCompletedSurveis = new ArrayList<>();
        }
        myCompletedSurveis = (ArrayList<SMCompletedSurvey>) SurveyApiService.sharedInstance().getCachedCompleatedSurveys(true, false, false, this);
        if (myCompletedSurveis == null) {
            myCompletedSurveis = new ArrayList<>();
        }
        latestCompletedSurveis = (ArrayList<SMCompletedSurvey>) SurveyApiService.sharedInstance().getCachedCompleatedSurveys(false, false, true, this);
        if (latestCompletedSurveis == null) {
            latestCompletedSurveis = new ArrayList<>();
        }
        locations = (ArrayList<SMLocation>) SurveyApiService.sharedInstance().getCachedLocations(this);
        if (locations == null) {
            locations = new ArrayList<>();
        }

        points = (ArrayList<SMPoint>) UserApiService.sharedInstance().getCachedPoints(this);
        if (points == null) {
            points = new ArrayList<>();
        }

        friends = (ArrayList<SMFriend>) UserApiService.sharedInstance().getCachedFriends(this);
        if (friends == null) {
            friends = new ArrayList<>();
        }

        prizes = (ArrayList<SMPrize>) UserApiService.sharedInstance().getCachedPrizes(this);
        if (prizes == null) {
            prizes = new ArrayList<>();
        }

        pointValue = UserApiService.sharedInstance().getCachedTotalPoints(this);
        if (pointValue == null) {
            pointValue = 0;
        }

        // A spinner is requested only when no cached latest surveys exist; otherwise the cached
        // ones are shown at once while the refresh runs.
        Boolean showProgress = false;
        if (latestCompletedSurveis == null || latestCompletedSurveis.size() == 0) {
            showProgress = true;
        } else {
            adapter.resetDataSet(latestCompletedSurveis);
        }
        updateButtonStates();
        // showProgress is reassigned above, so the anonymous callback needs this final copy to
        // read it.
        final Boolean finalShowProgress = showProgress;
        // Requests the latest completed surveys with null in the position where the other calls
        // pass 10.
        SurveyApiService.sharedInstance().getCompleteSurveys(null, true, false, null, showProgress, this, new RestCallback<SMCompletedSurveyApiResponse>() {
            @Override
            public void success(SMCompletedSurveyApiResponse smCompletedSurveyApiResponse, Response response) {
                latestCompletedSurveis = smCompletedSurveyApiResponse.getSurveys() != null ? (ArrayList<SMCompletedSurvey>) smCompletedSurveyApiResponse.getSurveys() : latestCompletedSurveis;
                // Caches at most 10 latest surveys under the flags (false, false, true) that the
                // next onStart reads back.
                SurveyApiService.sharedInstance().setCachedCompleatedSurveys(latestCompletedSurveis.size() > 10 ? latestCompletedSurveis.subList(0, 10) : latestCompletedSurveis, false, false, true, SMHomeScreenActivity.this);
                adapter.resetDataSet(latestCompletedSurveis);
                // Any value other than 1 from getSystem_is_latest shows the update alert, and
                // clearing showUpdateAlert first keeps it from appearing again in this instance.
                if (smCompletedSurveyApiResponse.getSystem_is_latest() != 1 && showUpdateAlert) {
                    showUpdateAlert = false;
                    new AlertDialog.Builder(SMHomeScreenActivity.this)
                            .setTitle("Update available")
                            .setMessage("There is a new version of the app available! Please update to get the latest features.")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }

            @Override
            public void failure(RestError apiError) {
                // An error dialog appears only when no cached surveys were shown; with cached data
                // on screen a failed refresh stays silent.
                if (finalShowProgress) {
                    new AlertDialog.Builder(SMHomeScreenActivity.this)
                            .setTitle("Api exception")
                            .setMessage(apiError.errorDetails)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }
        });

        // Refreshes prizes in the background without a progress indicator and recolors the buttons
        // when done.
        UserApiService.sharedInstance().getActivePrizes(false, this, new RestCallback<List<SMPrize>>() {
            @Override
            public void success(List<SMPrize> apiResponse, Response response) {
                prizes = apiResponse != null ? (ArrayList<SMPrize>) apiResponse : prizes;
                UserApiService.sharedInstance().setCachedPrizes(prizes.size() > 40 ? prizes.subList(0, 40) : prizes, SMHomeScreenActivity.this);
                updateButtonStates();
            }
        });

        UserApiService.sharedInstance().getMyPointCount(this, new RestCallback<Integer>() {
            @Override
            public void success(Integer pointCount, Response response) {
                // A null count becomes 0 before caching, so the cache and button text never hold
                // null.
                pointValue = pointCount;
                if (pointValue == null) {
                    pointValue = 0;
                }
                UserApiService.sharedInstance().setCachedTotalPoints(pointValue, SMHomeScreenActivity.this);
                updateButtonStates();
            }
        });

        // Starts tracking under "wall"; onStop logs the same tag.
        UserApiService.sharedInstance().startTrackingActivity("wall", null, this);

        // Runs on every start, so the registration service may be started again on each return to
        // this screen.
        if (checkPlayServices()) {
            // Start the GCM registration service.
            Intent intent = new Intent(this, GcmInstanceService.class);
            startService(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // A second back press within 3 seconds sends the user to the home screen.
        if (exit) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // The launcher home screen is started as a new task, so the app moves to the
            // background rather than finishing this activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Toast.makeText(this, "Press Back again to Exit.",
                    Toast.LENGTH_SHORT).show();
            exit = true;
            // Handler() binds to the main thread's looper here, and the Runnable resets exit after
            // 3000 ms: a second press at 2 s leaves, while one at 4 s shows the toast again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit = false;
                }
            }, 3 * 1000);

        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS; any other code returns false without showing
     * a resolution dialog.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the Estimote SDK requirements check with its default dialogs each time the screen
        // resumes.
        SystemRequirementsChecker.checkWithDefaultDialogs(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the adapter, so results of activities started from list
        // items reach it.
        adapter.onActivityResult(requestCode, resultCode, data);
    }
}
