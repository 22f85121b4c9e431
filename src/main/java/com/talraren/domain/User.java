/*
 * Candidate identity for an exam record: login name and display name, set through setters only.
 */
package com.talraren.domain;

import java.io.Serializable;

/**
 * 考生
 */
public class User implements Serializable {
	private String loginName;// 工号
	private String name;// 姓名

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setName(String name) {
		this.name = name;
	}
}
