/*
 * Wraps the survey list the API returns together with a system_is_latest integer. Gson fills both
 * from the matching JSON keys, and each stays null when its key is absent.
 */
package com.talvolio.samplemeapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SMSurveyApiResponse implements Serializable {

    @Expose
    @SerializedName("system_is_latest")
    private Integer system_is_latest = null;

    /**
     * Each element is an SMSurvey, so Gson builds the nested questions and rewards of every survey
     * in the same pass.
     */
    @Expose
    @SerializedName("surveys")
    private List<SMSurvey> surveys = null;

    /* REGULAR GETTERS AND SETTERS */

    public Integer getSystem_is_latest() {
        return system_is_latest;
    }

    public void setSystem_is_latest(Integer system_is_latest) {
        this.system_is_latest = system_is_latest;
    }

    public List<SMSurvey> getSurveys() {
        return surveys;
    }

    public void setSurveys(List<SMSurvey> surveys) {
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
