/*
 * Carries one survey submission that Gson serializes into the body of an API request: identifiers
 * for the caller and the survey, the list of answers, three integer ratings and a free-text
 * comment. Callers build it with the empty constructor and fill it through the setters; every
 * field starts null.
 */
package com.talvolio.samplemeapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SMSurveyAnswerApiRequest implements Serializable {

    @Expose
    @SerializedName("system_key")
    private String system_key = null;

    @Expose
    @SerializedName("user_id")
    private Integer user_id = null;

    @Expose
    @SerializedName("survey_id")
    private Integer survey_id = null;

    /**
     * By default Gson leaves a null field out of the JSON it writes, and writes it as JSON null
     * only when the Gson instance is set to serialize nulls; this applies to every field here.
     */
    @Expose
    @SerializedName("answers")
    private List<SMSurveyAnswer> answers = null;

    /**
     * Boxed, so an unset rating can be left out of the request instead of being sent as 0.
     */
    @Expose
    @SerializedName("first_rating")
    private Integer first_rating = null;

    @Expose
    @SerializedName("second_rating")
    private Integer second_rating = null;

    @Expose
    @SerializedName("third_rating")
    private Integer third_rating = null;

    @Expose
    @SerializedName("comment")
    private String comment = null;

    /**
     * Lets Gson build instances through a normal constructor when reading this type, so the field
     * initializers run.
     */
    public SMSurveyAnswerApiRequest() { }

    // getters and setters

    public String getSystem_key() {
        return system_key;
    }

    public void setSystem_key(String system_key) {
        this.system_key = system_key;
    }

    public Integer getUser_id() {
        return user_id;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public Integer getSurvey_id() {
        return survey_id;
    }

    public void setSurvey_id(Integer survey_id) {
        this.survey_id = survey_id;
    }

    public List<SMSurveyAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<SMSurveyAnswer> answers) {
        this.answers = answers;
    }

    public Integer getFirst_rating() {
        return first_rating;
    }

    public void setFirst_rating(Integer first_rating) {
        this.first_rating = first_rating;
    }

    public Integer getSecond_rating() {
        return second_rating;
    }

    public void setSecond_rating(Integer second_rating) {
        this.second_rating = second_rating;
    }

    public Integer getThird_rating() {
        return third_rating;
    }

    public void setThird_rating(Integer third_rating) {
        this.third_rating = third_rating;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Nested answers print through their own toString. String fields are single-quoted, and null
     * fields print as null.
     */
    @Override
    public String toString() {
        return "SMSurveyAnswerApiRequest{" +
                "system_key='" + system_key + '\'' +
                ", user_id=" + user_id +
                ", survey_id=" + survey_id +
                ", answers=" + answers +
                ", first_rating=" + first_rating +
                ", second_rating=" + second_rating +
                ", third_rating=" + third_rating +
                ", comment='" + comment + '\'' +
                '}';
    }
}
