/*
 * A paper that people have answered, holding its id, name and number of answerers, read through
 * getters.
 */
package com.talraren.domain;

import java.io.Serializable;

/**
 * 已有人作答的试卷
 */
public class ExamedPaper implements Serializable {
	private Long id;// 试卷id
	private String name;// 试卷名称
	private int examedNum;// 作答人数

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getExamedNum() {
		return examedNum;
	}
}
