package com.talvolio.samplemeapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One interest category; a user keeps the chosen category_id values in SMUser.categories.
 */
public class SMCategory implements Serializable {

    /**
     * Boxed fields stay null when the JSON lacks them.
     */
    @SerializedName("category_id")
    @Expose
    private Integer category_id = null;

    @SerializedName("name")
    @Expose
    private String name = null;

    /**
     * Gson builds instances through this constructor.
     */
    public SMCategory() {
    }

    public Integer getCategory_id() {
        return category_id;
    }

    public String getName() {
        return name;
    }
}
