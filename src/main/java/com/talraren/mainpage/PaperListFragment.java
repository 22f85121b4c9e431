/*
 * Shows a paged list of exam papers for the current user and opens a paper's detail screen on tap.
 * loadData fetches one page on a worker thread through getPaperListFromService and posts the
 * result to handler on the main thread. There, a what of 0 replaces the list (first load,
 * pull-to-refresh, resume) and 1 appends the next page. entityList holds the parsed PaperArd
 * objects and itemList the maps the adapter shows, and both are rebuilt together so their
 * positions match. onPause marks the list stale so that onResume reloads page one.
 */
package com.talraren.mainpage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.talraren.adapter.ListViewAdapter;
import com.talraren.domain.PaperArd;
import com.talraren.examactivity.PaperDetailActivity;
import com.talraren.utils.BaseConst;
import com.talraren.utils.HttpUtil;
import com.talraren.utils.ToastUtils;
import com.talraren.widget.AutoListView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.test.guide.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PaperListFragment extends Fragment implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener{
	/** 当前页的页号 */
	private int pageNum = 1;
	/**
	 * Set in onPause and cleared in onResume, so only a return after leaving the fragment reloads.
	 * The first resume after creation does not reload, since initAutoListView has already loaded.
	 */
	private boolean isNeedReload = false;
	
	private ListViewAdapter adapter;
	private AutoListView listView;
	private List<PaperArd> entityList = new ArrayList<PaperArd>();
	private List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
	
	private View parentView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		parentView = inflater.inflate(R.layout.paperlist_frag_layout, container, false);
		initAutoListView();
		return parentView;
	}
	
	private void initAutoListView() {
		
		listView = (AutoListView) parentView.findViewById(R.id.autolistview);
		// loadData reads this page size back and sends it to the server with every request.
		listView.setPageSize(10);
		adapter = new ListViewAdapter(getActivity(), itemList);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		
		loadData(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Row positions are treated as starting at 1, so the paper is at position - 1. For
				// example, tapping the first paper gives position 1 and entityList.get(0).
				// Position 0 and positions past the list are ignored.
				if (position <= 0 || position > entityList.size()) {
					return;
				}
				PaperArd entity = entityList.get(position - 1);
				
				// Uses the same date pattern as getPaperListFromService, so dates in the JSON
				// extra are written in the form they were parsed from.
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				String paperJson = gson.toJson(entity);
				
				Intent intent = new Intent(getActivity(), PaperDetailActivity.class);
				intent.putExtra("paperId", entity.getId());
				intent.putExtra("paperJson", paperJson);
				startActivity(intent);
			}
		});
	}
	
	private void loadData(final int what) {
		// 在子线程中从服务器获取试卷列表
		final int pageSize = listView.getPageSize();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = what; //0为首次加载和下拉刷新时加载的数据，1为上拉加载更多的数据
				msg.obj = getPaperListFromService(pageNum, pageSize, MainFragmentActivity.jobno);
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			
			// 视图已销毁时不再更新
			if (listView == null || adapter == null) {
				return;
			}
			
			// A null obj means the request or the JSON parsing failed.
			List<PaperArd> paperList = (List<PaperArd>) msg.obj;
			
			// A what of 0 clears both lists before the new page is added, and 1 keeps them and
			// appends. BaseConst.CONN_REFUSED only resets the loading flag. In the shown code,
			// loadData is only ever called with 0 or 1.
			switch (msg.what) {
			case 0:
				entityList.clear();
				itemList.clear();
				if (listView != null) {
					listView.onRefreshComplete();
				}
				break;
			case 1:
				listView.onLoadComplete();
				break;
			case BaseConst.CONN_REFUSED:
				listView.isLoading = false;
				break;
			}
			
			// On failure nothing is appended, a toast is shown and a result size of 0 is reported
			// to the list.
			if (paperList == null) {
				ToastUtils.showToast(getActivity(), "获取数据失败");
				listView.setResultSize(0);
				adapter.notifyDataSetChanged();
			} else {
				entityList.addAll(paperList);
				// itemList is rebuilt from the whole of entityList, not just the new page, so
				// adapter rows stay aligned with entityList indices after an append.
				itemList.clear();
				itemList.addAll(adapterData(entityList));
				if (listView != null) {
					listView.setResultSize(paperList.size());
				}
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	//################ 接口方法 - AutoListView ############################
	
	@Override
	public void onRefresh() {
		// onRefresh restarts at page 1, while onLoad advances pageNum before fetching. For
		// example, after a refresh and two loads, the next load asks for page 4.
		pageNum = 1;
		loadData(0);
	}
	
	@Override
	public void onLoad() {
		pageNum = pageNum + 1;
		loadData(1);
	}
	
	//###################################################################
	
	public List<PaperArd> getPaperListFromService(int pageNum, int pageSize, String userno) {

		// userno is the static job number from MainFragmentActivity, which is an empty string when
		// no getBundle extra was passed.
		String url = "http://exam.example:8080/fe/android_paperList.action?pageNum=" + pageNum
				+ "&pageSize=" + pageSize + "&userno=" + userno;
		// If the request throws, returnBack stays null and Gson's fromJson returns null for null
		// input. Malformed JSON is caught as JsonSyntaxException and also leaves list null, so
		// callers see null for both failures.
		String returnBack = null;
		try {
			returnBack = HttpUtil.postRequest(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Type listType = new TypeToken<List<PaperArd>>() {}.getType();
		
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		List<PaperArd> list = null;
		try {
			list = gson.fromJson(returnBack, listType);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * Maps each paper to the keys id, title and courseName for ListViewAdapter. courseName is
	 * prefixed with a course label.
	 */
	private List<Map<String, Object>> adapterData(List<PaperArd> list){
		
		Iterator<PaperArd> iterator = list.iterator();
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		Map<String, Object> dataMap = null;
		PaperArd entity = null;
		while(iterator.hasNext()){
			entity = iterator.next();
			dataMap = new HashMap<String, Object>();
			dataMap.put("id", entity.getId());
			dataMap.put("title", entity.getName());
			dataMap.put("courseName", "所属课程：" + (entity.getCourseName()));
			dataList.add(dataMap);
		}
		return dataList;
	}
	
	/**
	 * Setting adapter and listView to null makes handler's null check drop any page that arrives
	 * after destruction.
	 */
	private void finishAndFreeResource() {
		
		entityList.clear();
		itemList.clear();
		
		adapter = null;
		listView = null;
		parentView = null;
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
		finishAndFreeResource();
	}

	@Override
	public void onPause() {
		
		super.onPause();

		isNeedReload = true;
	}

	@Override
	public void onResume() {
		
		super.onResume();

		if (isNeedReload) {
			pageNum = 1;
			loadData(0);
			isNeedReload = false;
		}
	}
	
	
}
