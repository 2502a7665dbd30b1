package com.synoria.map.bean;

import java.io.Serializable;

/**
 * A question a Viator product asks when booking, with the traveller's answer.
 */
public class ViatorBookingQuestions implements Serializable {

	private String answer;
	private String message;
	private int questionId;
	private String subTitle;
	private String title;

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getMessage() {
		return message;
	}

	public int getQuestionId() {
		return questionId;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getTitle() {
		return title;
	}
}
