/*
 * Gson model of one survey question, filled by the SerializedName keys; Serializable so it can be
 * put in an Intent extra.
 */
package com.talvolio.samplemeapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One survey question: yes/no, or three choices when is_multiple_choice is 1.
 */
public class SMQuestion implements Serializable {

    /**
     * SMSurveyAnswer carries a question_id of the same name, which pairs an answer with its
     * question.
     */
    @SerializedName("question_id")
    @Expose
    private Integer question_id = null;

    @SerializedName("text")
    @Expose
    private String text = null;

    /**
     * A boxed Integer that stays null when the JSON lacks the key, so it must be checked for null
     * before unboxing.
     */
    @SerializedName("is_multiple_choice")
    @Expose
    private Integer is_multiple_choice = null;

    /**
     * Texts of the three choices; unused for a yes/no question.
     */
    @SerializedName("first_answer")
    @Expose
    private String first_answer = null;

    @SerializedName("second_answer")
    @Expose
    private String second_answer = null;

    @SerializedName("third_answer")
    @Expose
    private String third_answer = null;

    /**
     * Gson uses this no-argument constructor; every field keeps its null default until the JSON
     * sets it.
     */
    public SMQuestion() {
    }

    public Integer getQuestion_id() {
        return question_id;
    }

    public String getText() {
        return text;
    }

    public Integer getIs_multiple_choice() {
        return is_multiple_choice;
    }

    public String getFirst_answer() {
        return first_answer;
    }

    public String getSecond_answer() {
        return second_answer;
    }

    public String getThird_answer() {
        return third_answer;
    }
}
