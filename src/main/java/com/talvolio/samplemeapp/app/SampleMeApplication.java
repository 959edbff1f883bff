/*
 * Sets up crash reporting, the Facebook SDK and beacon monitoring when the process starts, and
 * reports beacon arrivals and departures to the user API. Once the BeaconManager service is ready,
 * it starts monitoring twenty regions, each defined by a proximity UUID alone. The monitoring
 * listener compares each reported beacon with a per-region list stored as JSON in the
 * "SampleMeKey" shared preferences, and posts an enter event only for beacons not yet in that
 * list. When a region is left, every cached beacon of that region gets an exit post and the list
 * is removed. getCachedBeacons, setCachedBeacons and clearCachedBeacons all read and write that
 * one file, keyed by the proximity UUID string.
 */
package com.talvolio.samplemeapp.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvolio.samplemeapp.R;
import com.talvolio.samplemeapp.providers.UserApiService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * Silent mode sends reports without asking the user, and customReportContent limits each report to
 * the seven listed fields, including custom data and logcat output.
 */
@ReportsCrashes(
    formKey = "",
    mailTo = "crash-reports@mail.example",
    mode = ReportingInteractionMode.SILENT,
    resToastText = R.string.crash_toast_text,
    customReportContent = {
        ReportField.APP_VERSION_CODE,
        ReportField.APP_VERSION_NAME,
        ReportField.ANDROID_VERSION,
        ReportField.PHONE_MODEL,
        ReportField.CUSTOM_DATA,
        ReportField.STACK_TRACE,
        ReportField.LOGCAT
    })

public class SampleMeApplication extends Application {

	private static final String TAG = "MyActivity";
	
	// ACRA.init runs first so that its handler is in place if the Facebook or beacon setup throws;
	// all three setup steps run before super.onCreate.
	@Override
	public void onCreate() {
		// Initialize ACRA
		ACRA.init(this);
		FacebookSdk.sdkInitialize(this);
        estimoteInit();
		super.onCreate();
	}
	
    // connect is asynchronous, so regions are registered only inside onServiceReady.
    // setMonitoringListener is called right after connect, which means the listener is attached
    // before any region can report.
    private void estimoteInit() {

        BeaconManager beaconManager = new BeaconManager(getApplicationContext());
        beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
            // Each region passes null for major and minor, so any beacon with that region's
            // proximity UUID falls into it; the strings region1 to region20 are only the region
            // identifiers.
            @Override
            public void onServiceReady() {

                // beacon 1
                beaconManager.startMonitoring(new Region(
                        "region1",
                        UUID.fromString("636f6d2e-7361-6d70-6c65-6d6561707001"), null, null));

                // beacon 2
                beaconManager.startMonitoring(new Region(
                        "region2",
                        UUID.fromString("636f6d2e-7361-6d70-6c65-6d6561707002"), null, null));

                // beacon 3
                beaconManager.startMonitoring(new Region(
                        "region3",
                        UUID.fromString("636f6d2e-7361-6d70-6c65-6d6561707003"), null, null));

                // beacon 4
                beaconManager.startMonitoring(new Region(
                        "region4",
                        UUID.fromString("636f6d2e-7361-6d70-6c65-6d6561707004"), null, null));

                // beacon 5
                beaconManager.startMonitoring(new Region(
                        "region5",
                        UUID.fromString("636f6d2e-7361-6d70-6c65-6d6561707005"), null, null));

                // beacon 6
                beaconManager.startMonitoring(new Region(
                        "region6",
                        UUID.fromString("636f6d2e-7361-6d70-6c65-6d6561707006"), null, null));

                // beacon 7
                beaconManager.startMonitoring(new Region(
                        "region7",
                        UUID.fromString("636f6d2e-7361-6d70-6c65-6d6561707007"), null, null));

                // beacon 8
                beaconManager.startMonitoring(new Region(
                        "region8",
                        UUID.fromString("636f6d2e-7361-6d70-6c65-6d6561707008"), null, null));

                // beacon 9
                beaconManager.startMonitoring(new Region(
                        "region9",
                        UUID.fromString("636f6d2e-7361-6d70-6c65-6d6561707009"), null, null));

                // beacon 10
                beaconManager.startMonitoring(new Region(
                        "region10",
                        UUID.fromString("636f6d2e-7361-6d70-6c65-6d6561707010"), null, null));

                // beacon 11
                beaconManager.startMonitoring(new Region(
                        "region11",
                        UUID.fromString("636f6d2e-7361-6d70-6c65-6d6561707011"), null, null));

                // beacon 12
                beaconManager.startMonitoring(new Region(
                        "region12",
                        UUID.fromString("636f6d2e-7361-6d70-6c65-6d6561707012"), null, null));

                // beacon 13
                beaconManager.startMonitoring(new Region(
                        "region13",
                        UUID.fromString("636f6d2e-7361-6d70-6c65-6d6561707013"), null, null));

                // beacon 14
                beaconManager.startMonitoring(new Region(
                        "region14",
                        UUID.fromString("636f6d2e-7361-6d70-6c65-6d6561707014"), null, null));

                // beacon 15
                beaconManager.startMonitoring(new Region(
                        "region15",
                        UUID.fromString("636f6d2e-7361-6d70-6c65-6d6561707015"), null, null));

                // beacon 16
                beaconManager.startMonitoring(new Region(
                        "region16",
                        UUID.fromString("636f6d2e-7361-6d70-6c65-6d6561707016"), null, null));

                // beacon 17
                beaconManager.startMonitoring(new Region(
                        "region17",
                        UUID.fromString("636f6d2e-7361-6d70-6c65-6d6561707017"), null, null));

                // beacon 18
                beaconManager.startMonitoring(new Region(
                        "region18",
                        UUID.fromString("636f6d2e-7361-6d70-6c65-6d6561707018"), null, null));

                // beacon 19
                beaconManager.startMonitoring(new Region(
                        "region19",
                        UUID.fromString("636f6d2e-7361-6d70-6c65-6d6561707019"), null, null));

                // beacon 20
                beaconManager.startMonitoring(new Region(
                        "region20",
                        UUID.fromString("636f6d2e-7361-6d70-6c65-6d6561707020"), null, null));
            }
        });

        // Entry and exit callbacks share the cached lists through getCachedBeacons, so a beacon is
        // posted as entered once per stay in its region and posted as exited when the region is
        // left.
        beaconManager.setMonitoringListener(new BeaconManager.MonitoringListener() {

                                                @Override
                                                public void onEnteredRegion(Region region, List<Beacon> beacons) {
                                                    // A null or empty beacon list skips the whole step,
                                                    // so nothing is read from the cache and nothing is
                                                    // posted.
                                                    if(beacons != null && beacons.size() > 0) {

                                                        // The cache is read once per callback and grows
                                                        // inside the loop, so the same beacon appearing
                                                        // twice in one report is posted only once.
                                                        ArrayList<Beacon> existingBeacons = getCachedBeacons(region);
                                                        for (Beacon beacon : beacons) {

                                                            // A match needs an equal UUID string, major and
                                                            // minor; for example, a cached beacon with major 1
                                                            // and minor 2 suppresses a reported beacon with
                                                            // major 1 and minor 2, but not one with major 1 and
                                                            // minor 3.
                                                            Boolean exists = false;
                                                            for(Beacon exBeacon : existingBeacons) {
                                                                if (exBeacon.getProximityUUID().toString().equals(beacon.getProximityUUID().toString()) && exBeacon.getMajor() == beacon.getMajor() && exBeacon.getMinor() == beacon.getMinor()) {
                                                                    exists = true;
                                                                    break;
                                                                }
                                                            }
                                                            if(!exists) {
                                                                // The true flag marks an arrival, and the
                                                                // application object is passed as the Context.
                                                                UserApiService.sharedInstance().postBeaconActivity(beacon.getProximityUUID().toString(), beacon.getMajor(), beacon.getMinor(), true, SampleMeApplication.this);
                                                                existingBeacons.add(beacon);
                                                                // The list is written back after each new beacon
                                                                // rather than once after the loop.
                                                                setCachedBeacons(existingBeacons);
                                                            }
                                                        }
                                                    }
                                                }

                                                // Sends an exit post with false for every beacon
                                                // cached under this region's UUID, and then drops
                                                // the list; if the cache is empty, nothing is posted
                                                // or removed.
                                                @Override
                                                public void onExitedRegion(Region region) {
                                                    ArrayList<Beacon> beacons = getCachedBeacons(region);
                                                    if(beacons.size() > 0) {
                                                        for (Beacon beacon : beacons) {
                                                            UserApiService.sharedInstance().postBeaconActivity(beacon.getProximityUUID().toString(), beacon.getMajor(), beacon.getMinor(), false, SampleMeApplication.this);
                                                        }
                                                        // The list is cleared only after every beacon has
                                                        // been posted, so the next entry into the region
                                                        // starts from an empty list and posts again.
                                                        clearCachedBeacons(region);
                                                    }
                                                }
                                            }

        );
    }

    // Removes the region's entry by its UUID string; commit writes to storage before returning.
    private void clearCachedBeacons(Region region) {
        SharedPreferences mPrefs = getSharedPreferences("SampleMeKey", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();

        prefsEditor.remove(region.getProximityUUID().toString());
        prefsEditor.commit();
    }

    // Reads the JSON list stored under the region's UUID string and turns it back into Beacon
    // objects through the TypeToken for ArrayList of Beacon.
    private ArrayList<Beacon> getCachedBeacons(Region region) {
        SharedPreferences mPrefs = getSharedPreferences("SampleMeKey", Context.MODE_PRIVATE);
        Gson gson = new Gson();

        String json = mPrefs.getString(region.getProximityUUID().toString(), "");
        Type type = new TypeToken<ArrayList<Beacon>>(){}.getType();
        ArrayList<Beacon> beacons = gson.fromJson(json, type);

        // When no entry exists or Gson yields null, a new empty list is returned, so callers can
        // iterate over it and add to it without null checks.
        if(beacons == null) {
            beacons = new ArrayList<Beacon>();
        }
        return beacons;
    }

    // The key comes from the first beacon's UUID, not from a region. It matches the key that
    // getCachedBeacons and clearCachedBeacons use when the list holds beacons reported for a
    // UUID-only region, because those beacons carry the region's UUID.
    private void setCachedBeacons(ArrayList<Beacon> beacons) {
        // A null or empty list returns without writing, so this method never stores an empty list;
        // removal goes through clearCachedBeacons.
        if(beacons == null || beacons.size() == 0) {
            return;
        }
        // The file name must match the one used by getCachedBeacons and
        // clearCachedBeacons.
        SharedPreferences mPrefs = getSharedPreferences("SampleMeKey", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();

        Gson gson = new Gson();
        // Gson serializes each Beacon by its fields, which is the form that getCachedBeacons
        // parses back.
        String json = gson.toJson(beacons);

        prefsEditor.putString(beacons.get(0).getProximityUUID().toString(), json);
        prefsEditor.commit();
    }

    // MultiDex.install runs right after the base context is attached and before onCreate, so that
    // classes in secondary dex files can be loaded when the setup code in onCreate uses them.
    @Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

}
