package com.synoria.bean.viator;

/**
 * The answer to one of the product's booking questions (sent as JSON).
 */
public class VaitorBookingQuestionAnswer implements java.io.Serializable {

    private int questionId;
    private String answer;

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
