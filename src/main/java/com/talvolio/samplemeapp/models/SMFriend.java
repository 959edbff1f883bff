package com.talvolio.samplemeapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One friend of the signed-in user; friend_id is the friend's user id.
 */
public class SMFriend implements Serializable {

    /**
     * Equal to the friend's user_id, so it matches user ids elsewhere.
     */
    @SerializedName("friend_id")
    @Expose
    private Integer friend_id = null;

    @SerializedName("name")
    @Expose
    private String name = null;

    @SerializedName("city")
    @Expose
    private String city = null;

    @SerializedName("country")
    @Expose
    private String country = null;

    @SerializedName("profile_img")
    @Expose
    private String profile_img = null;

    /**
     * When the friendship was made, as the server's date string.
     */
    @SerializedName("created_on")
    @Expose
    private String created_on = null;

    public SMFriend() {
    }

    /**
     * Generates full url from the path coming in API.
     *
     * @return {@link String}
     */
    public String getProfilePath() {

        String path = null;

        // Null, or a value of two characters or fewer, gives null.
        if (profile_img != null && profile_img.length() > 2) {
            path = profile_img.startsWith("https://") || profile_img.startsWith("http://") ? profile_img : "http://api.survey-app.example/" + profile_img;
        }
        return path;
    }

    public Integer getFriend_id() {
        return friend_id;
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Returned raw, as the server's date string.
     */
    public String getCreated_on() {
        return created_on;
    }
}
