/*
 * Wraps a survey list response: a flag read from system_is_latest and the list of completed
 * surveys, each parsed into SMCompletedSurvey. Both start null, so callers see null when the
 * response lacks a key rather than an empty list.
 */
package com.talvolio.samplemeapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SMCompletedSurveyApiResponse implements Serializable {

    @SerializedName("system_is_latest")
    @Expose
    private Integer system_is_latest;

    @SerializedName("surveys")
    @Expose
    private List<SMCompletedSurvey> surveys = null;

    /**
     * The no-argument constructor gives the JSON parser an empty instance to fill field by field.
     */
    public SMCompletedSurveyApiResponse() {
    }

    public Integer getSystem_is_latest() {
        return system_is_latest;
    }

    public void setSystem_is_latest(Integer system_is_latest) {
        this.system_is_latest = system_is_latest;
    }

    public List<SMCompletedSurvey> getSurveys() {
        return surveys;
    }

    public void setSurveys(List<SMCompletedSurvey> surveys) {
        this.surveys = surveys;
    }

    @Override
    public String toString() {
        return "SMSurveyApiResponse{" +
                "system_is_latest=" + system_is_latest +
                ", surveys=" + surveys +
                '}';
    }
}
