/*
 * Pairs a course id and a media id with the media's name, as two ints and a String with getters
 * and setters.
 */
package com.talraren.domain;

import java.io.Serializable;

public class SimpleCourseMedia implements Serializable{
	private static final long serialVersionUID = 1L;

	public int getCourse_id() {
		return course_id;
	}

	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}

	public int getMedia_id() {
		return media_id;
	}

	public void setMedia_id(int media_id) {
		this.media_id = media_id;
	}

	public String getMedia_name() {
		return media_name;
	}

	public void setMedia_name(String media_name) {
		this.media_name = media_name;
	}

	private int course_id;

	private int media_id;

	private String media_name;
	
	/**
	 * This is the only constructor, so all three values must be supplied; there is no no-argument
	 * form.
	 */
	public SimpleCourseMedia(int course_id, int media_id, String media_name) {
		super();
		this.course_id = course_id;
		this.media_id = media_id;
		this.media_name = media_name;
	}
	
}
