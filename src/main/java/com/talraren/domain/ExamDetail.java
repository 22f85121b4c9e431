/*
 * One question's answer inside an exam record, filled only through setters and gathered into
 * ExamInfo's set of details.
 */
package com.talraren.domain;

import java.io.Serializable;

/**
 * 一道试题的作答情况
 */
public class ExamDetail implements Serializable {
	/**
	 * No equals or hashCode is defined, so a Set keeps every instance apart, even two with equal
	 * fields.
	 */
	private Question question;// 试题
	private String uanswer;// 学员答案
	private String ifright;// 1正确，0错误，-1未作答
	/**
	 * A boxed Double, so the score may be left null.
	 */
	private Double score;// 得分
	private long usetime;// 用时

	public void setQuestion(Question question) {
		this.question = question;
	}

	public void setUanswer(String uanswer) {
		this.uanswer = uanswer;
	}

	public void setIfright(String ifright) {
		this.ifright = ifright;
	}

	public void setScore(Double score) {
		this.score = score;
	}

	public void setUsetime(long usetime) {
		this.usetime = usetime;
	}
}
