/*
 * A knowledge point's id, its name and the name of the course it belongs to, exposed through
 * getters only.
 */
package com.talraren.domain;

import java.io.Serializable;

/**
 * 微课载体（知识点）
 */
public class CourseMediaArd implements Serializable {
	private Long id;// 知识点id
	private String name;// 知识点名称
	private String courseName;// 所属课程

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCourseName() {
		return courseName;
	}
}
