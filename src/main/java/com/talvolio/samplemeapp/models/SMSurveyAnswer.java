/*
 * Holds one answer as a question id and an answer number, each null until its setter or the JSON
 * sets it; Serializable so it can go in an Intent extra.
 */
package com.talvolio.samplemeapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The answer given to one question: the number of the chosen answer.
 */
public class SMSurveyAnswer implements Serializable {

    /**
     * Matches the question_id of the SMQuestion answered.
     */
    @SerializedName("question_id")
    @Expose
    private Integer question_id = null;

    @SerializedName("answer")
    @Expose
    private Integer answer = null;

    public SMSurveyAnswer() {
    }

    public Integer getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(Integer question_id) {
        this.question_id = question_id;
    }

    public Integer getAnswer() {
        return answer;
    }

    public void setAnswer(Integer answer) {
        this.answer = answer;
    }
}
