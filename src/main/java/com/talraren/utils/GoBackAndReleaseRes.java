/*
 * A one-method interface; each implementor supplies goBackAndRelease() itself.
 */
package com.talraren.utils;

/**
 * 实现此接口的方法来返回上级并释放资源
 */
public interface GoBackAndReleaseRes {
	
	public void goBackAndRelease();
}
