package com.talvolio.samplemeapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One comment on a review or a venue, with its author's name, place and picture.
 */
public class SMComment implements Serializable {

    @SerializedName("comment_id")
    @Expose
    private Integer comment_id = null;

    /**
     * Comment id of the review comment this one answers, or null.
     */
    @SerializedName("parent_id")
    @Expose
    private Integer parent_id = null;

    @SerializedName("user_id")
    @Expose
    private Integer user_id = null;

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

    @SerializedName("message")
    @Expose
    private String message = null;

    public SMComment() {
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

    /**
     * The setters let the app build a comment locally; profile_img goes in as a path or url, the
     * same as from the API.
     */
    public void setComment_id(Integer comment_id) {
        this.comment_id = comment_id;
    }

    public void setParent_id(Integer parent_id) {
        this.parent_id = parent_id;
    }

    /**
     * The author's user id.
     */
    public Integer getUser_id() {
        return user_id;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setProfile_img(String profile_img) {
        this.profile_img = profile_img;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
