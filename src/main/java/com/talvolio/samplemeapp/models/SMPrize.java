/*
 * Describes one prize item from the API: an id read from the key id, a title, an integer
 * is_point_reward flag, thumbnail and reward paths, a creation time string and a user string.
 * getRewardPath and getThumbnailPath turn the two stored paths into full URLs by one rule, while
 * the plain getters return the raw values. Every field starts null, so keys missing from the
 * response read back as null.
 */
package com.talvolio.samplemeapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SMPrize implements Serializable {

    /**
     * The Java name is reward_id but the JSON key is id; the annotation, not the field name,
     * drives parsing.
     */
    @SerializedName("id")
    @Expose
    private Integer reward_id = null;

    @SerializedName("title")
    @Expose
    private String title = null;

    /**
     * Integer, so the response must carry a number here; a JSON true or false cannot be parsed
     * into this field.
     */
    @SerializedName("is_point_reward")
    @Expose
    private Integer is_point_reward = null;

    @SerializedName("thumbnail_url")
    @Expose
    private String thumbnail_url = null;

    @SerializedName("reward_url")
    @Expose
    private String reward_url = null;

    /**
     * Kept as raw text from the response; nothing here parses it into a date.
     */
    @SerializedName("created_on")
    @Expose
    private String created_on = null;

    @SerializedName("user")
    @Expose
    private String user = null;


    public SMPrize() {
    }

    /**
     * Generates full url from the path coming in API.
     *
     * @return {@link String}
     */
    public String getRewardPath() {

        String path = null;

        if (reward_url != null && reward_url.length() > 2) {
            path = reward_url.startsWith("https://") || reward_url.startsWith("http://") ? reward_url : "http://api.survey-app.example/" + reward_url;
        }
        return path;
    }

    /**
     * Generates full url from the path coming in API.
     *
     * @return {@link String}
     */
    public String getThumbnailPath() {

        String path = null;

        // Same rule applied to thumbnail_url. Callers loading the thumbnail get null for missing
        // or very short values rather than a bare base address.
        if (thumbnail_url != null && thumbnail_url.length() > 2) {
            path = thumbnail_url.startsWith("https://") || thumbnail_url.startsWith("http://") ? thumbnail_url : "http://api.survey-app.example/" + thumbnail_url;
        }
        return path;
    }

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

    public Integer getIs_point_reward() {
        return is_point_reward;
    }

    public void setIs_point_reward(Integer is_point_reward) {
        this.is_point_reward = is_point_reward;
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

    public String getCreated_on() {
        return created_on;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "SMPrize{" +
                "reward_id=" + reward_id +
                ", title='" + title + '\'' +
                ", is_point_reward=" + is_point_reward +
                ", thumbnail_url='" + thumbnail_url + '\'' +
                ", reward_url='" + reward_url + '\'' +
                ", created_on='" + created_on + '\'' +
                ", user='" + user + '\'' +
                '}';
    }
}
