package com.talvolio.samplemeapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One interest category; a user keeps the chosen category_id values in SMUser.categories.
 */
public class SMCategory implements Serializable {

    @SerializedName("category_id")
    @Expose
    private Integer category_id = null;

    @SerializedName("name")
    @Expose
    private String name = null;


    public SMCategory() {
    }

    public Integer getCategory_id() {
        return category_id;
    }

    public void setCategory_id(Integer category_id) {
        this.category_id = category_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "SMCategory{" +
                "category_id=" + category_id +
                ", name='" + name + '\'' +
                '}';
    }
}
