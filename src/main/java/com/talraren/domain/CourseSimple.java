/*
 * Course id and name; the id is a primitive long, so an absent id reads as 0.
 */
package com.talraren.domain;

import java.io.Serializable;

/**
 * 课程
 */
public class CourseSimple implements Serializable {
	private long courseId;// 课程id
	private String courseName;// 课程名称

	public long getCourseId() {
		return courseId;
	}

	public String getCourseName() {
		return courseName;
	}
}
