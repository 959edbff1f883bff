// Stand-in for the Estimote SDK's BeaconManager, which can't be had here: a run acts as the device through
// getLastCreated(), getMonitoredRegions() and getMonitoringListener().
package com.estimote.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BeaconManager {

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    public interface MonitoringListener {
        void onEnteredRegion(Region region, List<Beacon> beacons);

        void onExitedRegion(Region region);
    }

    private static BeaconManager lastCreated;

    private final List<Region> monitoredRegions = new ArrayList<>();
    private MonitoringListener monitoringListener;

    public BeaconManager(Context context) {
        lastCreated = this;
    }

    /** Reports the service ready on the main looper. */
    public void connect(ServiceReadyCallback callback) {
        // Only posts the callback, unlike the SDK, which binds its beacon service first.
        new Handler(Looper.getMainLooper()).post(callback::onServiceReady);
    }

    /** A region with the identifier of one already monitored replaces it. */
    public void startMonitoring(Region region) {
        monitoredRegions.removeIf(r -> r.identifier.equals(region.identifier));
        monitoredRegions.add(region);
    }

    public void setMonitoringListener(MonitoringListener listener) {
        monitoringListener = listener;
    }

    public static BeaconManager getLastCreated() {
        return lastCreated;
    }

    public List<Region> getMonitoredRegions() {
        return new ArrayList<>(monitoredRegions);
    }

    public MonitoringListener getMonitoringListener() {
        return monitoringListener;
    }
}
