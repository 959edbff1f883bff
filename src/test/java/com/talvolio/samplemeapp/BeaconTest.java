/*
 * Drives the monitoring listener of the last created BeaconManager by hand, as the device would on
 * region entries and exits, and reads back the beacon reports that the backend logged. Setup makes
 * seed user 10001 the signed-in user, so every report is expected to carry user id 1. An entry is
 * logged with entered flag 1 and an exit with 0. The tests also expect a beacon that was already
 * reported in a region to stay quiet until an exit from that region clears it.
 */
package com.talvolio.samplemeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talvolio.samplemeapp.models.SMUser;
import com.talvolio.samplemeapp.providers.UserApiService;

import org.acra.ACRA;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/** Job 1: the application's start, beacon regions, and beacon_link reports as the device's entries and exits. */
public class BeaconTest extends AppTest {

    private BeaconManager device;
    private Region region1, region2;

    @Before
    public void signInAndConnect() {
        SMUser anna = new Gson().fromJson(backend.userByFacebookId("10001"), SMUser.class);
        UserApiService.sharedInstance().setMe(anna, RuntimeEnvironment.getApplication());
        device = BeaconManager.getLastCreated();
        // Idling the main looper runs any work posted so far before the monitored regions are
        // read; the tests need at least two of them.
        shadowOf(Looper.getMainLooper()).idle();
        region1 = device.getMonitoredRegions().get(0);
        region2 = device.getMonitoredRegions().get(1);
    }

    @Test
    public void startSetsUpCrashReportsAndWatchesRegionsThenReportsEntryAndExit() {
        // Crash reporting counts as set up only if the reporter is the default uncaught-exception
        // handler.
        assertSame(ACRA.getErrorReporter(), Thread.getDefaultUncaughtExceptionHandler());
        Set<UUID> uuids = new HashSet<>();
        for (Region r : device.getMonitoredRegions()) uuids.add(r.getProximityUUID());
        // Twenty distinct proximity UUIDs means no two monitored regions share one.
        assertEquals(20, uuids.size());

        enter(region1, 7, 3);
        device.getMonitoringListener().onExitedRegion(region1);
        settle();
        assertEquals(Arrays.asList(region1.getProximityUUID() + " 7 3 1 by 1", region1.getProximityUUID() + " 7 3 0 by 1"),
                reports());
    }

    @Test
    public void seenBeaconIsNotPostedTwiceAndExitClearsTheRegionsCache() {
        // The first entry reports (1,1). The second entry reports only (1,2), because (1,1) was
        // already seen. The empty entry reports nothing. Region 2's (1,1) has a different UUID, so
        // it is new. That makes 3 reports.
        enter(region1, 1, 1);
        enter(region1, 1, 1, 1, 2);
        device.getMonitoringListener().onEnteredRegion(region1, new ArrayList<Beacon>());
        enter(region2, 1, 1);
        settle();
        assertEquals(3, reports().size());

        // The first exit reports both cached beacons as exits. The second exit finds the cache
        // empty and adds nothing, so only reports 3 and 4 exist.
        device.getMonitoringListener().onExitedRegion(region1);
        device.getMonitoringListener().onExitedRegion(region1);
        settle();
        // The two exits go out on Retrofit's threads, so they may arrive in either order.
        assertEquals(new HashSet<>(Arrays.asList(region1.getProximityUUID() + " 1 1 0 by 1", region1.getProximityUUID() + " 1 2 0 by 1")),
                new HashSet<>(reports().subList(3, 5)));

        // Since the exit cleared the cache, the same beacon is reported again as report 5.
        enter(region1, 1, 1);
        settle();
        assertEquals(region1.getProximityUUID() + " 1 1 1 by 1", reports().get(5));
    }

    /**
     * Reads the numbers in (major, minor) pairs, so (1,1,1,2) gives two beacons, 1/1 and 1/2. An
     * odd count throws. Settling after each entry keeps the reports in the order of the calls.
     */
    private void enter(Region region, int... majorMinor) {
        List<Beacon> beacons = new ArrayList<>();
        for (int i = 0; i < majorMinor.length; i += 2) {
            beacons.add(new Beacon(region.getProximityUUID(), majorMinor[i], majorMinor[i + 1]));
        }
        device.getMonitoringListener().onEnteredRegion(region, beacons);
        settle();
    }

    /**
     * Each backend log entry becomes "uuid major minor entered by userId", in logged order.
     */
    private List<String> reports() {
        List<String> out = new ArrayList<>();
        for (JsonElement e : backend.log("beacons")) {
            JsonObject o = e.getAsJsonObject();
            out.add(o.get("beacon_uid").getAsString() + " " + o.get("beacon_major").getAsString() + " "
                    + o.get("beacon_minor").getAsString() + " " + o.get("beacon_entered").getAsString()
                    + " by " + o.get("user_id").getAsString());
        }
        return out;
    }
}
