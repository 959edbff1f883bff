package com.talvolio.samplemeapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One venue with its counts, average ratings, pictures and reviews. surveys is filled by the
 * app from the venue's completed surveys; default_survey is the survey that reviews the venue.
 */
public class SMLocation implements Serializable {

    /**
     * Boxed fields stay null when the reply lacks them, so unboxing a missing count or rating
     * throws.
     */
    @SerializedName("location_id")
    @Expose
    private Integer location_id = null;

    @SerializedName("name")
    @Expose
    private String name = null;

    @SerializedName("address")
    @Expose
    private String address = null;

    @SerializedName("city")
    @Expose
    private String city = null;

    @SerializedName("country")
    @Expose
    private String country = null;

    @SerializedName("phone")
    @Expose
    private String phone = null;

    @SerializedName("website")
    @Expose
    private String website = null;

    /**
     * A path or a full url; use getCoverPath for the address.
     */
    @SerializedName("cover_url")
    @Expose
    private String cover_url = null;

    /**
     * Paths of the venue's photos; getImagesPath gives full urls.
     */
    @SerializedName("images")
    @Expose
    private List<String> images = null;

    /**
     * Paths of the menu pictures; getMenuImagesPath gives full urls.
     */
    @SerializedName("menu_images")
    @Expose
    private List<String> menu_images = null;

    /**
     * null: neither, 1: liked, 0: disliked by the signed-in user.
     */
    @SerializedName("user_like_status")
    @Expose
    private Integer user_like_status = null;

    /**
     * Counts as the server sent them; setComment_count and setShares_count replace two of them
     * locally.
     */
    @SerializedName("like_count")
    @Expose
    private Integer like_count = null;

    @SerializedName("dislike_count")
    @Expose
    private Integer dislike_count = null;

    @SerializedName("comment_count")
    @Expose
    private Integer comment_count = null;

    @SerializedName("shares_count")
    @Expose
    private Integer shares_count = null;

    @SerializedName("review_count")
    @Expose
    private Integer review_count = null;

    /**
     * Names of the three rated fields, paired with the average ratings below.
     */
    @SerializedName("first_rated_field")
    @Expose
    private String first_rated_field = null;

    @SerializedName("second_rated_field")
    @Expose
    private String second_rated_field = null;

    @SerializedName("third_rated_field")
    @Expose
    private String third_rated_field = null;

    /**
     * Averages for the three rated fields named above, in the same order.
     */
    @SerializedName("first_rating")
    @Expose
    private Double first_rating = null;

    @SerializedName("second_rating")
    @Expose
    private Double second_rating = null;

    @SerializedName("third_rating")
    @Expose
    private Double third_rating = null;

    /**
     * The survey used to review this venue.
     */
    @SerializedName("default_survey")
    @Expose
    private SMSurvey default_survey = null;

    /**
     * Filled by the app, not only by the reply; setSurveys replaces the list.
     */
    @SerializedName("surveys")
    @Expose
    private List<SMCompletedSurvey> surveys = null;

    public SMLocation() {
    }

    /**
     * Generates full url from the path coming in API.
     *
     * @return {@link String}
     */
    public String getCoverPath() {

        String path = null;

        // Null, or a value of two characters or fewer, gives null.
        if (cover_url != null && cover_url.length() > 2) {
            path = cover_url.startsWith("https://") || cover_url.startsWith("http://") ? cover_url : "http://api.survey-app.example/" + cover_url;
        }
        return path;
    }

    /**
     * Generates full urls from the paths coming in API.
     *
     * @return {@link ArrayList}
     */
    public ArrayList<String> getImagesPath() {

        ArrayList<String> paths = null;

        // A null list gives null; entries of two characters or fewer are left out.
        if (images != null) {
            paths = new ArrayList<String>();
            for (String image : images) {
                if (image != null && image.length() > 2) {
                    paths.add(image.startsWith("https://") || image.startsWith("http://") ? image : "http://api.survey-app.example/" + image);
                }
            }
        }
        return paths;
    }

    /**
     * Generates full urls from the paths coming in API.
     *
     * @return {@link ArrayList}
     */
    public ArrayList<String> getMenuImagesPath() {

        ArrayList<String> paths = null;

        // Same rule as getImagesPath.
        if (menu_images != null) {
            paths = new ArrayList<String>();
            for (String image : menu_images) {
                if (image != null && image.length() > 2) {
                    paths.add(image.startsWith("https://") || image.startsWith("http://") ? image : "http://api.survey-app.example/" + image);
                }
            }
        }
        return paths;
    }

    public Integer getLocation_id() {
        return location_id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getPhone() {
        return phone;
    }

    public String getWebsite() {
        return website;
    }

    /**
     * Replaces the stored paths; getImagesPath reads the new list on its next call.
     */
    public void setImages(List<String> images) {
        this.images = images;
    }

    /**
     * Compare with equals or check for null first; unboxing a null status throws.
     */
    public Integer getUser_like_status() {
        return user_like_status;
    }

    public Integer getLike_count() {
        return like_count;
    }

    public Integer getDislike_count() {
        return dislike_count;
    }

    public Integer getComment_count() {
        return comment_count;
    }

    public void setComment_count(Integer comment_count) {
        this.comment_count = comment_count;
    }

    public Integer getShares_count() {
        return shares_count;
    }

    public void setShares_count(Integer shares_count) {
        this.shares_count = shares_count;
    }

    public Integer getReview_count() {
        return review_count;
    }

    public String getFirst_rated_field() {
        return first_rated_field;
    }

    public String getSecond_rated_field() {
        return second_rated_field;
    }

    public String getThird_rated_field() {
        return third_rated_field;
    }

    public Double getFirst_rating() {
        return first_rating;
    }

    public Double getSecond_rating() {
        return second_rating;
    }

    public Double getThird_rating() {
        return third_rating;
    }

    public SMSurvey getDefault_survey() {
        return default_survey;
    }

    public void setDefault_survey(SMSurvey default_survey) {
        this.default_survey = default_survey;
    }

    public List<SMCompletedSurvey> getSurveys() {
        return surveys;
    }

    public void setSurveys(List<SMCompletedSurvey> surveys) {
        this.surveys = surveys;
    }
}
