/*
 * Write-only record of one sitting of a paper, covering candidate, paper, start and hand-in times,
 * score, pass flag, credit and per-question details. It is built through setters alone and offers
 * no getters.
 */
package com.talraren.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * 一次考试的记录，交卷时上传
 */
public class ExamInfo implements Serializable {
	private User user;// 考生
	private Paper paper;// 试卷
	private Date sdate;// 开考时间
	private Date edate;// 交卷时间
	private Double score;// 得分
	/**
	 * A String flag, not a boolean, so its values come from whoever sets it.
	 */
	private String ifpass;// 是否通过
	private Double credit;// 获得学分
	/**
	 * Because ExamDetail defines no equals or hashCode, entries are told apart by identity, and
	 * each added detail stays even if it duplicates another.
	 */
	private Set<ExamDetail> examDetails;// 每题作答情况

	public void setUser(User user) {
		this.user = user;
	}

	public void setPaper(Paper paper) {
		this.paper = paper;
	}

	public void setSdate(Date sdate) {
		this.sdate = sdate;
	}

	public void setEdate(Date edate) {
		this.edate = edate;
	}

	public void setScore(Double score) {
		this.score = score;
	}

	public void setIfpass(String ifpass) {
		this.ifpass = ifpass;
	}

	public void setCredit(Double credit) {
		this.credit = credit;
	}

	public void setExamDetails(Set<ExamDetail> examDetails) {
		this.examDetails = examDetails;
	}
}
