/*
 * One question paired with a list of Sections, each an answer and the number of people who gave
 * it.
 */
package com.talraren.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 云端错题详情：试题和各答案的人数
 */
public class CloudErrorDetail implements Serializable {
	private Question question;// 试题
	private List<Section> sections;// 各答案的人数

	public Question getQuestion() {
		return question;
	}

	public List<Section> getSections() {
		return sections;
	}
}
