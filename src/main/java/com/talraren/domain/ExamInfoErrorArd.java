/*
 * An exam record with wrong answers, holding its id, the paper name and the number of wrongly
 * answered questions, read through getters.
 */
package com.talraren.domain;

import java.io.Serializable;

/**
 * 有错题的考试记录
 */
public class ExamInfoErrorArd implements Serializable {
	private Long id;// 考试记录id
	private String name;// 试卷名称
	private int errorNum;// 错题数

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getErrorNum() {
		return errorNum;
	}
}
