/*
 * Per-question statistics read through getters only: the question's id and text plus the counts of
 * answers that were right and wrong.
 */
package com.talraren.domain;

import java.io.Serializable;

/**
 * 云端错题
 */
public class CloudError implements Serializable {
	private Long id;// 试题id
	private String questionName;// 题目内容
	/**
	 * Plain ints, so an absent count reads as 0 rather than null.
	 */
	private int rightNum;// 答对人次
	private int errorNum;// 答错人次

	public Long getId() {
		return id;
	}

	public String getQuestionName() {
		return questionName;
	}

	public int getRightNum() {
		return rightNum;
	}

	public int getErrorNum() {
		return errorNum;
	}
}
