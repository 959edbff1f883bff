/*
 * Holds one image path read from the JSON key image and turns it into a full URL on request
 * through getImagePath.
 */
package com.talvolio.samplemeapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SMImageWrapper implements Serializable {

    @SerializedName("image")
    @Expose
    private String image = null;

    public SMImageWrapper() {
    }

    /**
     * Generates full url from the path coming in API.
     *
     * @return {@link String}
     */
    public String getImagePath() {

        String path = null;

        if (image != null && image.length() > 2) {
            path = image.startsWith("https://") || image.startsWith("http://") ? image : "http://api.survey-app.example/" + image;
        }
        return path;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public String toString() {
        return "SMImageWrapper{" +
                "image='" + image + '\'' +
                '}';
    }
}
