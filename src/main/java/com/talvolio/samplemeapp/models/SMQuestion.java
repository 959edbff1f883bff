package com.talvolio.samplemeapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One survey question: yes/no, or three choices when is_multiple_choice is 1.
 */
public class SMQuestion implements Serializable {

    @SerializedName("question_id")
    @Expose
    private Integer question_id = null;

    @SerializedName("text")
    @Expose
    private String text = null;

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


    public SMQuestion() {
    }

    public Integer getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(Integer question_id) {
        this.question_id = question_id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getIs_multiple_choice() {
        return is_multiple_choice;
    }

    public void setIs_multiple_choice(Integer is_multiple_choice) {
        this.is_multiple_choice = is_multiple_choice;
    }

    public String getFirst_answer() {
        return first_answer;
    }

    public void setFirst_answer(String first_answer) {
        this.first_answer = first_answer;
    }

    public String getSecond_answer() {
        return second_answer;
    }

    public void setSecond_answer(String second_answer) {
        this.second_answer = second_answer;
    }

    public String getThird_answer() {
        return third_answer;
    }

    public void setThird_answer(String third_answer) {
        this.third_answer = third_answer;
    }

    @Override
    public String toString() {
        return "SMQuestion{" +
                "question_id=" + question_id +
                ", text='" + text + '\'' +
                ", is_multiple_choice=" + is_multiple_choice +
                ", first_answer='" + first_answer + '\'' +
                ", second_answer='" + second_answer + '\'' +
                ", third_answer='" + third_answer + '\'' +
                '}';
    }
}
