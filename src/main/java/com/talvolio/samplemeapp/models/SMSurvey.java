/*
 * Holds one survey as Gson reads it from JSON: its dates, media links, type, three rated-field
 * labels and nested lists of questions and rewards. Dates arrive as raw strings and are not parsed
 * here. getMediaPath, getCoverPath and getThumbnailPath resolve the three stored links to absolute
 * URLs by one shared rule, returning null for absent or very short values; the matching plain
 * getters give the raw values. Because the class is Serializable, serializing a survey also
 * serializes its question and reward lists, so their element types must be serializable too.
 */
package com.talvolio.samplemeapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SMSurvey implements Serializable {

    /**
     * Candidate values for the type field. Nothing in this class checks type against them, so
     * callers compare getType() with these constants themselves.
     */
    public static final String SURVEY_TYPE_IMAGE = "image";
    public static final String SURVEY_TYPE_VIDEO = "video";
    public static final String SURVEY_TYPE_AUDIO = "audio";

    @Expose
    @SerializedName("id")
    private Integer survey_id = null;

    @Expose
    @SerializedName("title")
    private String survey_title = null;

    @Expose
    @SerializedName("start_date")
    private String start_date = null;

    @Expose
    @SerializedName("end_date")
    private String end_date = null;

    @Expose
    @SerializedName("created_on")
    private String created_on = null;

    @Expose
    @SerializedName("thumbnail_url")
    private String thumbnail_url = null;

    @Expose
    @SerializedName("cover_url")
    private String cover_url = null;

    @Expose
    @SerializedName("media_url")
    private String media_url = null;

    /**
     * Raw type string from the JSON, stored exactly as received with no normalising or validation.
     */
    @Expose
    @SerializedName("type")
    private String type = null;

    @Expose
    @SerializedName("first_rated_field")
    private String first_rated_field = null;

    @Expose
    @SerializedName("second_rated_field")
    private String second_rated_field = null;

    @Expose
    @SerializedName("third_rated_field")
    private String third_rated_field = null;

    /**
     * Stays null, not empty, when the JSON has no "questions" key, so callers must check for null
     * before iterating; the same holds for rewards.
     */
    @Expose
    @SerializedName("questions")
    private List<SMQuestion> questions = null;

    @Expose
    @SerializedName("rewards")
    private List<SMReward> rewards = null;

    public String getMediaPath() {
        if(null != this.media_url && this.media_url.length() > 2) {
            if(!this.media_url.startsWith("https://") && !this.media_url.startsWith("http://")) {
                return "http://api.surveyhost.example/" + this.media_url;
            } else {
                return this.media_url;
            }
        } else {
            return null;
        }
    }

    public String getCoverPath() {
        if(null != this.cover_url && this.cover_url.length() > 2) {
            if(!this.cover_url.startsWith("https://") && !this.cover_url.startsWith("http://")) {
                return "http://api.surveyhost.example/" + this.cover_url;
            } else {
                return this.cover_url;
            }
        } else {
            return null;
        }
    }

    /**
     * Same rule applied to thumbnail_url, matching SMReward.getThumbnailPath, so a one-character
     * value returns null.
     */
    public String getThumbnailPath() {
        if(null != this.thumbnail_url && this.thumbnail_url.length() > 2) {
            if(!this.thumbnail_url.startsWith("https://") && !this.thumbnail_url.startsWith("http://")) {
                return "http://api.surveyhost.example/" + this.thumbnail_url;
            } else {
                return this.thumbnail_url;
            }
        } else {
            return null;
        }
    }

    /* REGULAR GETTERS AND SETTERS */

    public Integer getSurvey_id() {
        return survey_id;
    }

    public void setSurvey_id(Integer survey_id) {
        this.survey_id = survey_id;
    }

    public String getSurvey_title() {
        return survey_title;
    }

    public void setSurvey_title(String survey_title) {
        this.survey_title = survey_title;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getCreated_on() {
        return created_on;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getMedia_url() {
        return media_url;
    }

    public void setMedia_url(String media_url) {
        this.media_url = media_url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public List<SMQuestion> getQuestions() {
        return questions;
    }

    public void setQuestions(List<SMQuestion> questions) {
        this.questions = questions;
    }

    public List<SMReward> getRewards() {
        return rewards;
    }

    public void setRewards(List<SMReward> rewards) {
        this.rewards = rewards;
    }

    /**
     * The nested lists print through their elements' own toString, so the output grows with the
     * number of questions and rewards.
     */
    @Override
    public String toString() {
        return "SMSurvey{" +
                "survey_id=" + survey_id +
                ", survey_title='" + survey_title + '\'' +
                ", start_date='" + start_date + '\'' +
                ", end_date='" + end_date + '\'' +
                ", created_on='" + created_on + '\'' +
                ", thumbnail_url='" + thumbnail_url + '\'' +
                ", cover_url='" + cover_url + '\'' +
                ", media_url='" + media_url + '\'' +
                ", type='" + type + '\'' +
                ", first_rated_field='" + first_rated_field + '\'' +
                ", second_rated_field='" + second_rated_field + '\'' +
                ", third_rated_field='" + third_rated_field + '\'' +
                ", questions=" + questions +
                ", rewards=" + rewards +
                '}';
    }
}
