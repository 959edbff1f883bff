// Stand-in for the Estimote SDK's Region, which can't be had here. Null major or minor matches any.
package com.estimote.sdk;

import java.util.UUID;

public class Region {

    final String identifier;
    private final UUID proximityUUID;
    private final Integer major;
    private final Integer minor;

    public Region(String identifier, UUID proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public UUID getProximityUUID() {
        return proximityUUID;
    }
}
