/*
 * Right, wrong and unanswered question counts for one paper, plus its name. The counts are plain
 * ints, so any count that is absent reads as 0.
 */
package com.talraren.domain;

import java.io.Serializable;

/**
 * 一次考试的对错统计
 */
public class ExamResultAnalyseArd implements Serializable {
	private String paperName;// 试卷名称
	private int rightNum;// 正确题数
	private int errorNum;// 错误题数
	private int nullNum;// 未作答题数

	public String getPaperName() {
		return paperName;
	}

	public int getRightNum() {
		return rightNum;
	}

	public int getErrorNum() {
		return errorNum;
	}

	public int getNullNum() {
		return nullNum;
	}
}
