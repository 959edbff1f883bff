package com.talvolio.samplemeapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The signed-in user. Sent and read by Retrofit (Expose fields only) and kept as JSON in the
 * shared preferences with a plain Gson, so every field is a plain boxed value, list or SMCountry.
 */
public class SMUser implements Serializable {

    @SerializedName("user_id")
    @Expose
    private Integer user_id = null;

    /**
     * Kept as a String, not a number.
     */
    @SerializedName("facebook_id")
    @Expose
    private String facebook_id = null;

    @SerializedName("name")
    @Expose
    private String name = null;

    @SerializedName("email")
    @Expose
    private String email = null;

    @SerializedName("gender")
    @Expose
    private String gender = null;

    /**
     * DD/MM/YYYY, as typed or converted from Facebook's MM/DD/YYYY.
     */
    @SerializedName("birthday")
    @Expose
    private String birthday = null;

    /**
     * Image path or url; its full address comes from getProfilePath.
     */
    @SerializedName("profile_img")
    @Expose
    private String profile_img = null;

    /**
     * Sent and stored as a nested SMCountry object, not an id.
     */
    @SerializedName("country")
    @Expose
    private SMCountry country = null;

    @SerializedName("city")
    @Expose
    private String city = null;

    @SerializedName("street")
    @Expose
    private String street = null;

    @SerializedName("postal_code")
    @Expose
    private String postal_code = null;

    /**
     * Ids of the chosen categories, sent as categories[].
     */
    @SerializedName("categories")
    @Expose
    private List<Integer> categories = null;

    /**
     * 1: private, 0: public (the privacy switch in settings); unboxed there, so a user made on the
     * phone at registration starts public.
     */
    @SerializedName("is_private")
    @Expose
    private Integer is_private = 0;

    /**
     * Gson uses this constructor, so the field initializers above run before the JSON is read.
     */
    public SMUser() {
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

    public Integer getUser_id() {
        return user_id;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public String getFacebook_id() {
        return facebook_id;
    }

    public void setFacebook_id(String facebook_id) {
        this.facebook_id = facebook_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * The raw value as stored, path or url; use getProfilePath for the address.
     */
    public String getProfile_img() {
        return profile_img;
    }

    public void setProfile_img(String profile_img) {
        this.profile_img = profile_img;
    }

    public SMCountry getCountry() {
        return country;
    }

    public void setCountry(SMCountry country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getPostal_code() {
        return postal_code;
    }

    public void setPostal_code(String postal_code) {
        this.postal_code = postal_code;
    }

    public List<Integer> getCategories() {
        return categories;
    }

    public void setCategories(List<Integer> categories) {
        this.categories = categories;
    }

    public Integer getIs_private() {
        return is_private;
    }

    /**
     * Settings unboxes this, so pass 0 or 1, never null.
     */
    public void setIs_private(Integer is_private) {
        this.is_private = is_private;
    }
}
