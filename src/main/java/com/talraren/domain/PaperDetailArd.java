/*
 * One question as it appears in a paper, with its knowledge point, type name, stem, choices A to
 * D, standard answer and points, read through getters.
 */
package com.talraren.domain;

import java.io.Serializable;

/**
 * 试卷中的一道试题
 */
public class PaperDetailArd implements Serializable {
	private Long questionId;// 试题id
	private String courseMediaName;// 所属知识点
	private String questionTypeName;// 题型
	private String qcontent;// 题目内容
	/**
	 * One field per choice, so at most four options, A to D, are carried for a question.
	 */
	private String choiceA;
	private String choiceB;
	private String choiceC;
	private String choiceD;
	private String answer;// 标准答案
	/**
	 * A boxed Double, so a question's points may be null; unboxing it then throws.
	 */
	private Double score;// 本题分数

	public Long getQuestionId() {
		return questionId;
	}

	public String getCourseMediaName() {
		return courseMediaName;
	}

	public String getQuestionTypeName() {
		return questionTypeName;
	}

	public String getQcontent() {
		return qcontent;
	}

	public String getChoiceA() {
		return choiceA;
	}

	public String getChoiceB() {
		return choiceB;
	}

	public String getChoiceC() {
		return choiceC;
	}

	public String getChoiceD() {
		return choiceD;
	}

	public String getAnswer() {
		return answer;
	}

	public Double getScore() {
		return score;
	}
}
