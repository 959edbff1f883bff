/*
 * Holds one completed survey record from the API. It carries user id, name, city, country and
 * picture path; image and location ids; survey title and review time; comment id, text and count;
 * helpful, share and flag values; and three rated-field labels with three ratings. Each field is
 * filled from the JSON key in its @SerializedName annotation and starts null, so a key absent from
 * the response leaves its getter returning null. getCoverPath, getProfilePath and getImagePath
 * turn stored relative or absolute paths into full URLs by one shared rule; the other methods are
 * plain accessors and a toString over every field.
 */
package com.talvolio.samplemeapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Implementing Serializable lets a record go through Java serialization, for example into a Bundle
 * or Intent extra; every field is a String or Integer, and both serialize.
 */
public class SMCompletedSurvey implements Serializable {


    /**
     * Numeric fields are boxed Integer so that a missing or JSON null value stays null instead of
     * turning into 0; a caller that unboxes one into an int must check for null first.
     */
    @SerializedName("image_id")
    @Expose
    private Integer image_id = null;

    @SerializedName("user_id")
    @Expose
    private Integer user_id = null;

    /**
     * Parsing follows the key title in the annotation, not the field name, so the Java name can
     * differ from the JSON key.
     */
    @SerializedName("title")
    @Expose
    private String survey_title = null;

    @SerializedName("user_name")
    @Expose
    private String user_name = null;

    @SerializedName("user_city")
    @Expose
    private String user_city = null;

    @SerializedName("user_country")
    @Expose
    private String user_country = null;

    /**
     * Raw picture path as sent, relative or absolute; getProfilePath turns it into a full URL.
     */
    @SerializedName("user_image")
    @Expose
    private String user_profile_img = null;

    /**
     * Integer value as sent, not a boolean; null when the key is absent.
     */
    @SerializedName("user_found_helpful")
    @Expose
    private Integer user_found_helpful = null;

    /**
     * Raw cover path; read it through getCoverPath when a loadable URL is needed.
     */
    @SerializedName("cover_image")
    @Expose
    private String cover_url = null;

    @SerializedName("image")
    @Expose
    private String image = null;

    /**
     * Kept as the response's text; nothing here parses it into a date.
     */
    @SerializedName("reviewed_on")
    @Expose
    private String reviewed_on = null;

    @SerializedName("comment_count")
    @Expose
    private Integer comment_count = null;

    @SerializedName("comment_id")
    @Expose
    private Integer comment_id = null;

    @SerializedName("comment")
    @Expose
    private String comment = null;

    @SerializedName("found_helpful")
    @Expose
    private Integer found_helpful = null;

    @SerializedName("shares_count")
    @Expose
    private Integer shares_count = null;

    /**
     * Integer value as sent rather than a boolean, so callers compare numbers; null when the key
     * is absent.
     */
    @SerializedName("user_flagged")
    @Expose
    private Integer user_flagged = null;

    @SerializedName("review_id")
    @Expose
    private Integer review_id = null;

    @SerializedName("first_rated_field")
    @Expose
    private String first_rated_field = null;

    @SerializedName("second_rated_field")
    @Expose
    private String second_rated_field = null;

    @SerializedName("third_rated_field")
    @Expose
    private String third_rated_field = null;

    @SerializedName("first_rating")
    @Expose
    private Integer first_rating = null;

    @SerializedName("second_rating")
    @Expose
    private Integer second_rating = null;

    @SerializedName("third_rating")
    @Expose
    private Integer third_rating = null;

    @SerializedName("location_id")
    @Expose
    private Integer location_id = null;



    /**
     * Generates full url from the path coming in API.
     *
     * @return {@link String}
     */
    public String getCoverPath() {

        String path = null;

        if (cover_url != null && cover_url.length() > 2) {
            path = cover_url.startsWith("https://") || cover_url.startsWith("http://") ? cover_url : "http://api.survey-app.example/" + cover_url;
        }
        // Callers must handle null here, which covers both a missing value and a path of one or
        // two characters.
        return path;
    }

    /**
     * Generates full url from the path coming in API.
     *
     * @return {@link String}
     */
    public String getProfilePath() {

        String path = null;

        // Same rule as getCoverPath, applied to user_profile_img: null for a null value or one of
        // two characters or fewer, unchanged for http or https, and prefixed with the API base
        // address otherwise.
        if (user_profile_img != null && user_profile_img.length() > 2) {
            path = user_profile_img.startsWith("https://") || user_profile_img.startsWith("http://") ? user_profile_img : "http://api.survey-app.example/" + user_profile_img;
        }
        return path;
    }

    /**
     * Generates full url from the path coming in API.
     *
     * @return {@link String}
     */
    public String getImagePath() {

        String path = null;

        // Same rule applied to image: 'img/3.png' is prefixed with the base address, while a
        // one-character value such as 'x' fails the length check and yields null rather than a
        // bare base address.
        if (image != null && image.length() > 2) {
            path = image.startsWith("https://") || image.startsWith("http://") ? image : "http://api.survey-app.example/" + image;
        }
        return path;
    }

    public Integer getImage_id() {
        return image_id;
    }

    public void setImage_id(Integer image_id) {
        this.image_id = image_id;
    }

    public Integer getUser_id() {
        return user_id;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public String getSurvey_title() {
        return survey_title;
    }

    public void setSurvey_title(String survey_title) {
        this.survey_title = survey_title;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_city() {
        return user_city;
    }

    public void setUser_city(String user_city) {
        this.user_city = user_city;
    }

    public String getUser_country() {
        return user_country;
    }

    public void setUser_country(String user_country) {
        this.user_country = user_country;
    }

    public String getUser_profile_img() {
        // Returns the stored value untouched; getProfilePath gives the full URL.
        return user_profile_img;
    }

    public void setUser_profile_img(String user_profile_img) {
        this.user_profile_img = user_profile_img;
    }

    public Integer getUser_found_helpful() {
        return user_found_helpful;
    }

    public void setUser_found_helpful(Integer user_found_helpful) {
        this.user_found_helpful = user_found_helpful;
    }

    /**
     * Returns the raw cover value; it may be relative, so use getCoverPath to load it.
     */
    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    /**
     * Raw image value; getImagePath gives the loadable form.
     */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getReviewed_on() {
        return reviewed_on;
    }

    public void setReviewed_on(String reviewed_on) {
        this.reviewed_on = reviewed_on;
    }

    public Integer getComment_count() {
        return comment_count;
    }

    public void setComment_count(Integer comment_count) {
        this.comment_count = comment_count;
    }

    public Integer getComment_id() {
        return comment_id;
    }

    public void setComment_id(Integer comment_id) {
        this.comment_id = comment_id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Integer getFound_helpful() {
        return found_helpful;
    }

    public void setFound_helpful(Integer found_helpful) {
        this.found_helpful = found_helpful;
    }

    public Integer getShares_count() {
        return shares_count;
    }

    public void setShares_count(Integer shares_count) {
        this.shares_count = shares_count;
    }

    public Integer getUser_flagged() {
        return user_flagged;
    }

    public void setUser_flagged(Integer user_flagged) {
        this.user_flagged = user_flagged;
    }

    public Integer getReview_id() {
        return review_id;
    }

    public void setReview_id(Integer review_id) {
        this.review_id = review_id;
    }

    public String getFirst_rated_field() {
        return first_rated_field;
    }

    public void setFirst_rated_field(String first_rated_field) {
        this.first_rated_field = first_rated_field;
    }

    public String getSecond_rated_field() {
        return second_rated_field;
    }

    public void setSecond_rated_field(String second_rated_field) {
        this.second_rated_field = second_rated_field;
    }

    public String getThird_rated_field() {
        return third_rated_field;
    }

    public void setThird_rated_field(String third_rated_field) {
        this.third_rated_field = third_rated_field;
    }

    public Integer getFirst_rating() {
        return first_rating;
    }

    public void setFirst_rating(Integer first_rating) {
        this.first_rating = first_rating;
    }

    public Integer getSecond_rating() {
        return second_rating;
    }

    public void setSecond_rating(Integer second_rating) {
        this.second_rating = second_rating;
    }

    public Integer getThird_rating() {
        return third_rating;
    }

    public void setThird_rating(Integer third_rating) {
        this.third_rating = third_rating;
    }

    public Integer getLocation_id() {
        return location_id;
    }

    public void setLocation_id(Integer location_id) {
        this.location_id = location_id;
    }

    /**
     * String fields appear in single quotes and Integer fields bare, so a null String prints as
     * 'null' inside quotes and a null Integer as plain null.
     */
    @Override
    public String toString() {
        return "SMCompletedSurvey{" +
                "image_id=" + image_id +
                ", user_id=" + user_id +
                ", survey_title='" + survey_title + '\'' +
                ", user_name='" + user_name + '\'' +
                ", user_city='" + user_city + '\'' +
                ", user_country='" + user_country + '\'' +
                ", user_profile_img='" + user_profile_img + '\'' +
                ", user_found_helpful=" + user_found_helpful +
                ", cover_url='" + cover_url + '\'' +
                ", image='" + image + '\'' +
                ", reviewed_on='" + reviewed_on + '\'' +
                ", comment_count=" + comment_count +
                ", comment_id=" + comment_id +
                ", comment='" + comment + '\'' +
                ", found_helpful=" + found_helpful +
                ", shares_count=" + shares_count +
                ", user_flagged=" + user_flagged +
                ", review_id=" + review_id +
                ", first_rated_field='" + first_rated_field + '\'' +
                ", second_rated_field='" + second_rated_field + '\'' +
                ", third_rated_field='" + third_rated_field + '\'' +
                ", first_rating=" + first_rating +
                ", second_rating=" + second_rating +
                ", third_rating=" + third_rating +
                ", location_id=" + location_id +
                '}';
    }
}
