/*
 * Read-only paper details: course, open and close dates, credit, time limit, pass mark and
 * description.
 */
package com.talraren.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * 试卷信息
 */
public class PaperArd implements Serializable {
	private Long id;// 试卷id
	private String name;// 试卷名称
	private String courseName;// 所属课程
	private Date begindate;// 开始日期
	private Date enddate;// 结束日期
	/**
	 * The numeric fields are boxed, so each may be null. Unboxing getScore, getTesttime or
	 * getPassscore into a primitive then throws NullPointerException.
	 */
	private Double score;// 课程学分
	private Integer testtime;// 考试时间(分钟)
	private Double passscore;// 及格分数
	private String description;// 说明信息

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCourseName() {
		return courseName;
	}

	public Date getBegindate() {
		return begindate;
	}

	public Date getEnddate() {
		return enddate;
	}

	public Double getScore() {
		return score;
	}

	public Integer getTesttime() {
		return testtime;
	}

	public Double getPassscore() {
		return passscore;
	}

	public String getDescription() {
		return description;
	}
}
