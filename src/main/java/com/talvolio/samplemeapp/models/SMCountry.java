package com.talvolio.samplemeapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One country of the list the API sends with a user lookup or registration; name is the
 * upper-case name matched against Facebook's country, nicename the one shown to the user.
 */
public class SMCountry implements Serializable {

    /**
     * Used by SMUser.country, which is sent as this nested object.
     */
    @SerializedName("country_id")
    @Expose
    private Integer country_id = null;

    @SerializedName("name")
    @Expose
    private String name = null;

    /**
     * Shown to the user; name is the upper-case form used for matching.
     */
    @SerializedName("nicename")
    @Expose
    private String nicename = null;

    public SMCountry() {
    }

    public Integer getCountry_id() {
        return country_id;
    }

    public String getName() {
        return name;
    }

    public String getNicename() {
        return nicename;
    }
}
