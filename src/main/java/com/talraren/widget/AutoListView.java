/*
 * A ListView with a pull-down header that asks for a refresh and a footer that asks for the next
 * page. onTouchEvent moves the header's top padding with the finger and steps state through DONE,
 * PULL, RELEASE and REFRESHING, and releasing in RELEASE calls OnRefreshListener. When the footer
 * scrolls into view, load calls OnLoadListener unless a load is running, the last page was short
 * or a refresh is on. The caller answers with onRefreshComplete, onLoadComplete and setResultSize,
 * which reset the header, clear isLoading and decide whether more pages remain.
 */
package com.talraren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.test.guide.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉加载更多的列表。
 * 第0行是头部（下拉刷新），最后一行是底部（加载更多），所以数据行的位置比数据下标大1。
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

	// 头部的状态
	private static final int DONE = 0;
	/**
	 * PULL: dragged down less than the header height, so letting go cancels.
	 */
	private static final int PULL = 1;
	/**
	 * RELEASE: dragged past the header height, so letting go starts a refresh.
	 */
	private static final int RELEASE = 2;
	/**
	 * REFRESHING: the header stays shown, and both dragging and loading are ignored until
	 * onRefreshComplete.
	 */
	private static final int REFRESHING = 3;

	/** 正在加载更多 */
	public boolean isLoading;
	/** 没有更多数据（收到第一页之前也不加载） */
	private boolean isLoadFull = true;
	/**
	 * setResultSize compares against this; with the default 10, a page of 9 rows marks the list
	 * full, so a caller using another page size must call setPageSize first.
	 */
	private int pageSize = 10;
	private int state = DONE;

	// 按下时是否在顶部，以及按下的位置
	private boolean isRecorded;
	/**
	 * Y where the pull began; distance is current y minus this.
	 */
	private int startY;
	/**
	 * Measured once in initView and used both as the hidden offset and as the release threshold.
	 */
	private int headerHeight;

	private View header;
	private ImageView arrow;
	private TextView tip;
	private TextView lastUpdate;
	private ProgressBar refreshing;

	private TextView more;
	private ProgressBar loading;
	private TextView noData;

	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	public AutoListView(Context context) {
		super(context);
		initView(context);
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AutoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// 头部：下拉刷新
		header = inflater.inflate(R.layout.listview_header, null);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		tip = (TextView) header.findViewById(R.id.tip);
		lastUpdate = (TextView) header.findViewById(R.id.lastUpdate);
		refreshing = (ProgressBar) header.findViewById(R.id.refreshing);
		refreshing.setVisibility(View.GONE);
		// Measured with UNSPECIFIED because no parent size exists yet; without this,
		// getMeasuredHeight would return 0 and the header would never hide.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		// 平时把头部藏在顶部之上
		setHeaderTop(-headerHeight);
		// Added first, so the header is position 0 and data rows start at 1.
		addHeaderView(header);

		// 底部：加载更多，第一页由调用者加载
		View footer = inflater.inflate(R.layout.listview_footer, null);
		more = (TextView) footer.findViewById(R.id.more);
		loading = (ProgressBar) footer.findViewById(R.id.loading);
		noData = (TextView) footer.findViewById(R.id.noData);
		// more and noData start hidden; setResultSize decides which of them shows.
		more.setVisibility(View.GONE);
		noData.setVisibility(View.GONE);
		// 底部不可选中，否则数据变化后列表会停在底部而接着加载
		addFooterView(footer, null, false);

		// Registered through super so this class receives scroll events; a later
		// setOnScrollListener call on this list replaces it and stops load-more.
		super.setOnScrollListener(this);
	}

	private void setHeaderTop(int top) {
		// Top padding of -headerHeight pushes the header's content entirely above the list, 0
		// shows it fully, and values between show part of it.
		header.setPadding(0, top, 0, 0);
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only a press made while the header row is the first visible row can begin a pull.
			isRecorded = getFirstVisiblePosition() == 0;
			startY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// 滑动中才到达顶部时，从这里开始计算
			if (!isRecorded && getFirstVisiblePosition() == 0) {
				// The pull starts here when the list reaches its top mid-drag, so the distance
				// counts from this point, not from the press.
				isRecorded = true;
				startY = y;
			}
			if (isRecorded && state != REFRESHING) {
				// For example, with headerHeight 100, startY 20 and y 260, the distance is 240,
				// which exceeds 100, so state becomes RELEASE and the top padding becomes 140.
				int distance = y - startY;
				if (distance > 0) {
					// 拉过头部的高度才可以松开刷新
					state = distance > headerHeight ? RELEASE : PULL;
					tip.setText(state == RELEASE ? "松开刷新" : "下拉刷新");
					setHeaderTop(distance - headerHeight);
				} else if (state != DONE) {
					// Dragging back to or above the start hides the header again and returns to
					// DONE.
					resetHeader();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (state == RELEASE) {
				state = REFRESHING;
				setHeaderTop(0);
				arrow.setVisibility(View.GONE);
				refreshing.setVisibility(View.VISIBLE);
				tip.setText("正在刷新");
				// No null check, so an OnRefreshListener must be set before the user can pull past
				// the threshold.
				onRefreshListener.onRefresh();
			} else if (state == PULL) {
				// Released short of the threshold, so the header hides and no refresh happens.
				resetHeader();
			}
			// Cleared so the next gesture checks again whether it starts at the top.
			isRecorded = false;
			break;
		}
		// Every event also reaches ListView, so normal scrolling keeps working during a pull.
		return super.onTouchEvent(ev);
	}

	private void resetHeader() {
		state = DONE;
		setHeaderTop(-headerHeight);
		arrow.setVisibility(View.VISIBLE);
		refreshing.setVisibility(View.GONE);
		tip.setText("下拉刷新");
	}

	/**
	 * 刷新结束
	 */
	public void onRefreshComplete() {
		resetHeader();
		// A new formatter each call, using the default locale and time zone.
		lastUpdate.setText("最后更新：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	/**
	 * 加载更多结束
	 */
	public void onLoadComplete() {
		// Only clears the flag; footer visibility changes in setResultSize, so the caller calls
		// both after a load.
		isLoading = false;
	}

	/**
	 * 本次取到的条数：少于一页说明没有更多数据，0条显示暂无数据
	 */
	public void setResultSize(int resultSize) {
		// With pageSize 10: 10 rows shows more, 7 rows hides it and stops further loads, and 0
		// rows also shows noData.
		isLoadFull = resultSize < pageSize;
		loading.setVisibility(View.GONE);
		more.setVisibility(isLoadFull ? View.GONE : View.VISIBLE);
		noData.setVisibility(resultSize == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so index getCount()-1 is the footer; coming to
		// rest with it visible triggers a load.
		if (scrollState == SCROLL_STATE_IDLE && getChildCount() > 0
				&& getLastVisiblePosition() >= getCount() - 1) {
			load();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 最后一行（底部）露出来时加载更多
		if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			// onScroll fires often, but load's guards turn repeat calls into no-ops while a load
			// is running or the list is full.
			load();
		}
	}

	private void load() {
		if (onLoadListener != null && !isLoading && !isLoadFull && state != REFRESHING) {
			// Set before calling the listener so scroll events during the load cannot start a
			// second one.
			isLoading = true;
			more.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
			onLoadListener.onLoad();
		}
	}

	/**
	 * 下拉刷新的监听
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * 加载更多的监听
	 */
	public interface OnLoadListener {
		void onLoad();
	}
}
