/*
 * Holds only a paper id, set through its one setter.
 */
package com.talraren.domain;

import java.io.Serializable;

/**
 * 试卷
 */
public class Paper implements Serializable {
	private Long id;// 试卷id

	public void setId(Long id) {
		this.id = id;
	}
}
