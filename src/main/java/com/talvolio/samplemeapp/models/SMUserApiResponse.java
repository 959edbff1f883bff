/*
 * Gathers what Gson reads from a user-related API reply: an SMUser object, an exists integer, the
 * same system_is_latest integer that SMSurveyApiResponse carries, and lists of categories and
 * countries. Every field stays null until it is set or read from a JSON key that is present.
 */
package com.talvolio.samplemeapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SMUserApiResponse implements Serializable {

    @Expose
    @SerializedName("user")
    private SMUser user = null;

    /**
     * Kept as a boxed Integer, so a reply without this key reads as null, and comparing it with a
     * number needs a null check first.
     */
    @Expose
    @SerializedName("exists")
    private Integer exists = null;

    @Expose
    @SerializedName("system_is_latest")
    private Integer system_is_latest = null;

    @Expose
    @SerializedName("categories")
    private List<SMCategory> categories = null;

    @Expose
    @SerializedName("countries")
    private List<SMCountry> countries = null;

    /**
     * Explicit no-arg constructor that Gson uses when building instances from JSON.
     */
    public SMUserApiResponse() { }

    // getters and setters

    public SMUser getUser() {
        return user;
    }

    public void setUser(SMUser user) {
        this.user = user;
    }

    public Integer getExists() {
        return exists;
    }

    public void setExists(Integer exists) {
        this.exists = exists;
    }

    public Integer getSystem_is_latest() {
        return system_is_latest;
    }

    public void setSystem_is_latest(Integer system_is_latest) {
        this.system_is_latest = system_is_latest;
    }

    public List<SMCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<SMCategory> categories) {
        this.categories = categories;
    }

    public List<SMCountry> getCountries() {
        return countries;
    }

    public void setCountries(List<SMCountry> countries) {
        this.countries = countries;
    }

    /**
     * The nested user, categories and countries are printed through their own toString.
     */
    @Override
    public String toString() {
        return "SMUserApiResponse{" +
                "user=" + user +
                ", exists=" + exists +
                ", system_is_latest=" + system_is_latest +
                ", categories=" + categories +
                ", countries=" + countries +
                '}';
    }
}
