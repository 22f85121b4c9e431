/*
 * One answer and how many people chose it; num is a primitive long, so it reads 0 when absent.
 */
package com.talraren.domain;

import java.io.Serializable;

/**
 * 一个答案和选择它的人数
 */
public class Section implements Serializable {
	private String name;// 答案，未作答为空
	private long num;// 人数

	public String getName() {
		return name;
	}

	public long getNum() {
		return num;
	}
}
