/*
 * A ScrollView that reports each scroll change to a listener as reaching the bottom, being at the
 * top or scrolling in between. Nothing is reported until getView has stored the child, so it must
 * be called after the content is added.
 */
package com.talraren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 能通知滚到顶部、滚动中和滚到底部的ScrollView
 */
public class LazyScrollView extends ScrollView {

	// 被滚动的子控件
	private View view;
	private OnScrollListener onScrollListener;
	// 上次滚动时是否已在底部
	private boolean atBottom;

	public LazyScrollView(Context context) {
		super(context);
	}

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LazyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 取得子控件，开始监听滚动
	 */
	public void getView() {
		// A ScrollView holds one child; calling this before it is added stores null, which keeps
		// reporting off.
		this.view = getChildAt(0);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (view != null) {
			boolean wasAtBottom = atBottom;
			// For example, with content 2000 tall and a viewport 800 high, t of 1200 or more
			// counts as the bottom.
			atBottom = view.getMeasuredHeight() <= t + getHeight();
			if (atBottom) {
				// 滚到底部：只在到达时通知一次，停在底部时不再通知
				if (!wasAtBottom) {
					// onBottom fires on arrival only; the listener is not null-checked, so it must
					// be set before scrolling starts.
					onScrollListener.onBottom();
				}
			} else if (t == 0) {
				// 滚到顶部
				onScrollListener.onTop();
			} else {
				// Reported on every scroll change between the top and the bottom.
				onScrollListener.onScroll();
			}
		}
	}

	/**
	 * 滚动的监听
	 */
	public interface OnScrollListener {
		void onTop();

		void onScroll();

		void onBottom();
	}
}
