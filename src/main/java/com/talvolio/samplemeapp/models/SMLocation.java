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

    @SerializedName("first_rating")
    @Expose
    private Double first_rating = null;

    @SerializedName("second_rating")
    @Expose
    private Double second_rating = null;

    @SerializedName("third_rating")
    @Expose
    private Double third_rating = null;

    @SerializedName("default_survey")
    @Expose
    private SMSurvey default_survey = null;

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

    public void setLocation_id(Integer location_id) {
        this.location_id = location_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public List<String> getMenu_images() {
        return menu_images;
    }

    public void setMenu_images(List<String> menu_images) {
        this.menu_images = menu_images;
    }

    public Integer getUser_like_status() {
        return user_like_status;
    }

    public void setUser_like_status(Integer user_like_status) {
        this.user_like_status = user_like_status;
    }

    public Integer getLike_count() {
        return like_count;
    }

    public void setLike_count(Integer like_count) {
        this.like_count = like_count;
    }

    public Integer getDislike_count() {
        return dislike_count;
    }

    public void setDislike_count(Integer dislike_count) {
        this.dislike_count = dislike_count;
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

    public void setReview_count(Integer review_count) {
        this.review_count = review_count;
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

    public Double getFirst_rating() {
        return first_rating;
    }

    public void setFirst_rating(Double first_rating) {
        this.first_rating = first_rating;
    }

    public Double getSecond_rating() {
        return second_rating;
    }

    public void setSecond_rating(Double second_rating) {
        this.second_rating = second_rating;
    }

    public Double getThird_rating() {
        return third_rating;
    }

    public void setThird_rating(Double third_rating) {
        this.third_rating = third_rating;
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

    @Override
    public String toString() {
        return "SMLocation{" +
                "location_id=" + location_id +
                ", name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", city='" + city + '\'' +
                ", country='" + country + '\'' +
                ", phone='" + phone + '\'' +
                ", website='" + website + '\'' +
                ", cover_url='" + cover_url + '\'' +
                ", images=" + images +
                ", menu_images=" + menu_images +
                ", user_like_status=" + user_like_status +
                ", like_count=" + like_count +
                ", dislike_count=" + dislike_count +
                ", comment_count=" + comment_count +
                ", shares_count=" + shares_count +
                ", review_count=" + review_count +
                ", first_rated_field='" + first_rated_field + '\'' +
                ", second_rated_field='" + second_rated_field + '\'' +
                ", third_rated_field='" + third_rated_field + '\'' +
                ", first_rating=" + first_rating +
                ", second_rating=" + second_rating +
                ", third_rating=" + third_rating +
                ", default_survey=" + default_survey +
                ", surveys=" + surveys +
                '}';
    }
}
