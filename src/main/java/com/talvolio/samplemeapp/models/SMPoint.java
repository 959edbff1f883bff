package com.talvolio.samplemeapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of the user's points history: what earned or spent them, how many, and when.
 */
public class SMPoint implements Serializable {

    /**
     * Boxed fields stay null when the reply lacks them.
     */
    @SerializedName("point_id")
    @Expose
    private Integer point_id = null;

    @SerializedName("title")
    @Expose
    private String title = null;

    /**
     * Points of this entry; spent points are negative.
     */
    @SerializedName("points")
    @Expose
    private Integer points = null;

    /**
     * The server's date string; the points list formats it with
     * SMUtils.printableDateFromServerString.
     */
    @SerializedName("created_on")
    @Expose
    private String created_on = null;

    public SMPoint() {
    }

    public String getTitle() {
        return title;
    }

    /**
     * Can be null when the reply lacks it; the points row formats it with %+d.
     */
    public Integer getPoints() {
        return points;
    }

    public String getCreated_on() {
        return created_on;
    }
}
