/*
 * Holds one reward as Gson reads it from or writes it to JSON, each field bound to a JSON key by
 * its @SerializedName and left null when that key is absent. getRewardPath and getThumbnailPath
 * turn the stored, possibly relative, links into absolute URLs by the same rule, while the plain
 * getters return the raw strings.
 */
package com.talvolio.samplemeapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SMReward implements Serializable {

    /**
     * Maps the JSON key "id"; every field is a boxed type, so a missing key stays null rather than
     * becoming 0.
     */
    @Expose
    @SerializedName("id")
    private Integer reward_id = null;

    @Expose
    @SerializedName("title")
    private String title = null;

    @Expose
    @SerializedName("is_physical")
    private Integer is_physical = null;

    @Expose
    @SerializedName("thumbnail_url")
    private String thumbnail_url = null;

    @Expose
    @SerializedName("reward_url")
    private String reward_url = null;

    @Expose
    @SerializedName("points_required")
    private Integer points_required = null;

    @Expose
    @SerializedName("is_system")
    private Integer is_system = null;

    public String getRewardPath() {
        if(null != this.reward_url && this.reward_url.length() > 2) {
            if(!this.reward_url.startsWith("https://") && !this.reward_url.startsWith("http://")) {
                return "http://api.surveyhost.example/" + this.reward_url;
            } else {
                return this.reward_url;
            }
        } else {
            return null;
        }
    }

    /**
     * Applies the same rule as getRewardPath to thumbnail_url, so a two-character value such as
     * "ab" yields null.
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

    public Integer getReward_id() {
        return reward_id;
    }

    public void setReward_id(Integer reward_id) {
        this.reward_id = reward_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getIs_physical() {
        return is_physical;
    }

    public void setIs_physical(Integer is_physical) {
        this.is_physical = is_physical;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public String getReward_url() {
        return reward_url;
    }

    public void setReward_url(String reward_url) {
        this.reward_url = reward_url;
    }

    public Integer getPoints_required() {
        return points_required;
    }

    public void setPoints_required(Integer points_required) {
        this.points_required = points_required;
    }

    public Integer getIs_system() {
        return is_system;
    }

    public void setIs_system(Integer is_system) {
        this.is_system = is_system;
    }

    /**
     * Null fields print as the text null, and string fields are wrapped in single quotes.
     */
    @Override
    public String toString() {
        return "SMReward{" +
                "reward_id=" + reward_id +
                ", title='" + title + '\'' +
                ", is_physical=" + is_physical +
                ", thumbnail_url='" + thumbnail_url + '\'' +
                ", reward_url='" + reward_url + '\'' +
                ", points_required=" + points_required +
                ", is_system=" + is_system +
                '}';
    }
}
