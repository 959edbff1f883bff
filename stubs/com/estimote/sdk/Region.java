// Stand-in for the Estimote SDK's Region, which can't be had here.
package com.estimote.sdk;

import java.util.UUID;

public class Region {

    final String identifier;
    private final UUID proximityUUID;

    /**
     * major and minor are dropped, unlike the SDK's Region, which keeps them.
     */
    public Region(String identifier, UUID proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
    }

    public UUID getProximityUUID() {
        return proximityUUID;
    }
}
