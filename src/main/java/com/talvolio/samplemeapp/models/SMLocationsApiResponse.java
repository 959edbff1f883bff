/*
 * Carries two independent lists from one response: locations under the key locations and comments
 * under the key comments, as SMLocation and SMComment items. Either list stays null when its key
 * is missing, so a response can carry one list without the other, and callers check each one
 * separately.
 */
package com.talvolio.samplemeapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SMLocationsApiResponse implements Serializable {

    @SerializedName("locations")
    @Expose
    private List<SMLocation> locations = null;

    @SerializedName("comments")
    @Expose
    private List<SMComment> comments = null;

    public SMLocationsApiResponse() {
    }

    public List<SMLocation> getLocations() {
        return locations;
    }

    public void setLocations(List<SMLocation> locations) {
        this.locations = locations;
    }

    public List<SMComment> getComments() {
        return comments;
    }

    public void setComments(List<SMComment> comments) {
        this.comments = comments;
    }

    @Override
    public String toString() {
        return "SMLocationsApiResponse{" +
                "locations=" + locations +
                ", comments=" + comments +
                '}';
    }
}
