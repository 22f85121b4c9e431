/*
 * Read-only view of a question with its stem, type and knowledge point names, choices A to D,
 * standard answer and explanation. It also carries the learner's own answer in uanswer, so a
 * screen can show that answer beside the standard one.
 */
package com.talraren.domain;

import java.io.Serializable;

/**
 * 练习、收藏和错题中的试题
 */
public class QuestionArd implements Serializable {
	private Long id;// 试题id
	private String qcontent;// 题目内容
	private String courseMediaName;// 所属知识点
	private String questionTypeName;// 题型
	private String choiceA;
	private String choiceB;
	private String choiceC;
	private String choiceD;
	private String answer;// 标准答案
	private String description;// 解析
	/**
	 * A String in the same form as answer, making a direct comparison of the two possible.
	 */
	private String uanswer;// 学员答案

	public Long getId() {
		return id;
	}

	public String getQcontent() {
		return qcontent;
	}

	public String getCourseMediaName() {
		return courseMediaName;
	}

	public String getQuestionTypeName() {
		return questionTypeName;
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

	public String getDescription() {
		return description;
	}

	public String getUanswer() {
		return uanswer;
	}
}
