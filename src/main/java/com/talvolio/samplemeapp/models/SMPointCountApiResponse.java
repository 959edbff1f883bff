/*
 * Holds a point count response: an integer under point_count and a flag under system_is_latest.
 * Both are boxed Integers with no default, so an absent key leaves null, and a caller that unboxes
 * either value into an int must check for null first.
 */
package com.talvolio.samplemeapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SMPointCountApiResponse implements Serializable {

    @SerializedName("system_is_latest")
    @Expose
    private Integer system_is_latest;

    @SerializedName("point_count")
    @Expose
    private Integer point_count;

    public SMPointCountApiResponse() {
    }

    public Integer getSystem_is_latest() {
        return system_is_latest;
    }

    public void setSystem_is_latest(Integer system_is_latest) {
        this.system_is_latest = system_is_latest;
    }

    public Integer getPoint_count() {
        return point_count;
    }

    public void setPoint_count(Integer point_count) {
        this.point_count = point_count;
    }

    @Override
    public String toString() {
        return "SMPointCountApiResponse{" +
                "system_is_latest=" + system_is_latest +
                ", point_count=" + point_count +
                '}';
    }
}
