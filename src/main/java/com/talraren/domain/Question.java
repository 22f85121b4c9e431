/*
 * A question with stem, four choices, standard answer and explanation. Only the id has a setter,
 * so a Question built in code carries just its id, while the other fields are only read.
 */
package com.talraren.domain;

import java.io.Serializable;

/**
 * 试题
 */
public class Question implements Serializable {
	private Long id;// 试题id
	private String qcontent;// 题目内容
	private String choiceA;
	private String choiceB;
	private String choiceC;
	private String choiceD;
	private String answer;// 标准答案
	private String description;// 解析

	/**
	 * Setting the id alone is enough to name the question when it is placed in an ExamDetail.
	 */
	public void setId(Long id) {
		this.id = id;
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

	public String getDescription() {
		return description;
	}
}
