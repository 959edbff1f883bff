package com.talvolio.samplemeapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One friend of the signed-in user; friend_id is the friend's user id.
 */
public class SMFriend implements Serializable {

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

    public void setFriend_id(Integer friend_id) {
        this.friend_id = friend_id;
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

    public String getProfile_img() {
        return profile_img;
    }

    public void setProfile_img(String profile_img) {
        this.profile_img = profile_img;
    }

    public String getCreated_on() {
        return created_on;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    @Override
    public String toString() {
        return "SMFriend{" +
                "friend_id=" + friend_id +
                ", name='" + name + '\'' +
                ", city='" + city + '\'' +
                ", country='" + country + '\'' +
                ", profile_img='" + profile_img + '\'' +
                ", created_on='" + created_on + '\'' +
                '}';
    }
}
