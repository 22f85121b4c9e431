/*
 * Carries the graded outcome of one finished exam: the exam and paper ids, the paper name, the
 * pass mark, the score obtained, whether it passed and the credit earned. It has an empty
 * constructor plus one that sets all seven fields. The rest is getters and setters with no logic.
 */
package com.talraren.domain;

import java.io.Serializable;

public class ExamResultArd implements Serializable{
	//考完试后获得的试卷分数及相关信息
	private Long examInfoId;
	private Long paperId;
	private String paperName;
	private Double passscore;//通过分数
	private Double score;//本次得分
	/**
	 * Kept as a String rather than a boolean, so its values are whatever the code building this
	 * object writes.
	 */
	private String ifpass;//是否通过
	private Double credit;//通过的学分
	public ExamResultArd() {
		super();
	}
	/**
	 * Arguments are stored unchanged, in field order, with no checks on null or range.
	 */
	public ExamResultArd(Long examInfoId, Long paperId, String paperName,
			Double passscore, Double score, String ifpass, Double credit) {
		super();
		this.examInfoId = examInfoId;
		this.paperId = paperId;
		this.paperName = paperName;
		this.passscore = passscore;
		this.score = score;
		this.ifpass = ifpass;
		this.credit = credit;
	}
	public Long getExamInfoId() {
		return examInfoId;
	}
	public void setExamInfoId(Long examInfoId) {
		this.examInfoId = examInfoId;
	}
	public Long getPaperId() {
		return paperId;
	}
	public void setPaperId(Long paperId) {
		this.paperId = paperId;
	}
	public String getPaperName() {
		return paperName;
	}
	public void setPaperName(String paperName) {
		this.paperName = paperName;
	}
	public Double getPassscore() {
		return passscore;
	}
	public void setPassscore(Double passscore) {
		this.passscore = passscore;
	}
	public Double getScore() {
		return score;
	}
	public void setScore(Double score) {
		this.score = score;
	}
	public String getIfpass() {
		return ifpass;
	}
	public void setIfpass(String ifpass) {
		this.ifpass = ifpass;
	}
	public Double getCredit() {
		return credit;
	}
	public void setCredit(Double credit) {
		this.credit = credit;
	}
	
	
	
}
