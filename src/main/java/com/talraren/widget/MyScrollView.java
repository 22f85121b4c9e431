/*
 * A ScrollView that shows each touch event to a GestureDetector before handling it normally, so a
 * sideways fling can be caught while vertical scrolling still works.
 */
package com.talraren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 触摸事件也交给手势检测器的ScrollView，左右滑动可以翻题
 */
public class MyScrollView extends ScrollView {

	/**
	 * Used without a null check on every touch, so it must be set before the first event.
	 */
	private GestureDetector gestureDetector;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 先交给手势检测器，再按ScrollView的方式处理
		gestureDetector.onTouchEvent(ev);
		// The detector's result is ignored; the return value always comes from ScrollView, so a
		// swipe both scrolls and reaches the detector.
		return super.dispatchTouchEvent(ev);
	}
}
