/*
 * Paged list of exam papers for MainFragmentActivity.jobno. Each fetch runs on a new thread and
 * returns to handler as a message. Its what is 0 for a refresh or 1 for the next page, and its obj
 * holds the parsed papers or null. handler accumulates papers in entityList, rebuilds itemList for
 * the ListViewAdapter from all of them, and tells the AutoListView how many arrived. pageNum is
 * the shared page cursor: onRefresh and onResume reset it to 1, and onLoad advances it. Tapping a
 * row opens PaperDetailActivity with the paper's id and its JSON.
 */
package com.talraren.examactivity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.talraren.adapter.ListViewAdapter;
import com.talraren.domain.PaperArd;
import com.talraren.mainpage.MainFragmentActivity;
import com.talraren.utils.ExitApplication;
import com.talraren.utils.GoBackAndReleaseRes;
import com.talraren.utils.HttpUtil;
import com.talraren.utils.ToastUtils;
import com.talraren.widget.AutoListView;
import com.talraren.widget.AutoListView.OnLoadListener;
import com.talraren.widget.AutoListView.OnRefreshListener;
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

/**
 * 试卷列表界面
 *
 */
public class PaperListActivity extends Activity implements OnRefreshListener,OnLoadListener, GoBackAndReleaseRes {
	private ListViewAdapter adapter;
	private AutoListView listView;
	private List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
	private List<PaperArd> entityList = new ArrayList<PaperArd>();
	private int pageNum=1;
	private boolean isNeedReload = false;// 返回本界面时重新加载列表
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			List<PaperArd> paperList=(List<PaperArd>)msg.obj;
			switch (msg.what) {
			// A refresh drops all earlier pages before the new ones are appended below; a
			// next-page load keeps them.
			case 0:
				entityList.clear();
				itemList.clear();
				listView.onRefreshComplete();
				break;
            case 1:
            	listView.onLoadComplete();
                break;
            default:
            	break;
			}
			if(paperList==null) {
				ToastUtils.showToast(PaperListActivity.this, "获取数据失败");
				listView.setResultSize(0);
			}else {
				// entityList grows across pages and itemList is rebuilt from all of it. With 10
				// papers shown, a next page of 4 gives 14 rows and setResultSize(4).
				entityList.addAll(paperList);
				itemList.clear();
				itemList.addAll(adapterData(entityList));
				listView.setResultSize(paperList.size());
			}			
			adapter.notifyDataSetChanged();
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);		
		setContentView(R.layout.paperlist_layout);
		ExitApplication.getInstance().addActivity(this);
		initAutoListView();
	}

	private void initAutoListView() {
		listView = (AutoListView) findViewById(R.id.autolistview);		
		// Pages hold 10 papers; loadData reads this size for each request.
		listView.setPageSize(10);
		adapter = new ListViewAdapter(this, itemList);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		loadData(0);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions are shifted by one against entityList: position 1 is
				// entityList[0]. Position 0, and any position past the last paper, is ignored.
				if(position>0&&position<=entityList.size()) {
					PaperArd paperArd = entityList.get(position-1);					
					// This date pattern matches the one PaperDetailActivity uses to parse
					// paperJson back.
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					String paperJson = gson.toJson(paperArd);
					Intent intent = new Intent(PaperListActivity.this,
							PaperDetailActivity.class);
					intent.putExtra("paperId", paperArd.getId());
					intent.putExtra("paperJson", paperJson);
					startActivity(intent);
				}				
			}
		});
	}

	private void loadData(final int what) {
		new Thread(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = what;
				// pageNum is read when the thread runs, not when loadData is called.
				msg.obj = getPaperListFromService(pageNum, listView.getPageSize(), MainFragmentActivity.jobno);
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onRefresh() {
		pageNum = 1;
		loadData(0);
	}

	@Override
	public void onLoad() {
		// After the first page, this requests pageNum=2 with pageSize=10.
		pageNum ++;
		loadData(1);
	}

	public List<PaperArd> getPaperListFromService(int pageNum,int pageSize,String userno) {		
		List<PaperArd> list = null;
		String returnBack = null;
		String url = "http://exam-server.example:8080/fe/android_paperList.action?pageNum="+pageNum+"&pageSize="+pageSize+"&userno="+userno;
		try {
			returnBack = HttpUtil.postRequest(url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Type listType = new TypeToken<List<PaperArd>>() {}.getType();		
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		try {
			// A failed request leaves returnBack null, for which fromJson returns null. A reply
			// that does not parse also yields null, and handler reports both cases as a failure.
			list = gson.fromJson(returnBack, listType);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return list;
	}

	private List<Map<String, Object>> adapterData(List<PaperArd> list) {
		Iterator<PaperArd> iterator = list.iterator();
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		PaperArd entity = null;
		while (iterator.hasNext()) {
			entity=iterator.next();
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("id", entity.getId());
			dataMap.put("title", entity.getName());
			dataMap.put("courseName", "所属课程："+entity.getCourseName());
			dataList.add(dataMap);
		}
		return dataList;
	}	
	
	public void goBack(View button) {
		goBackAndRelease();
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		goBackAndRelease();
    	}
		// The back key is routed to goBackAndRelease. false is returned for every key, so none is
		// reported as handled.
		return false;
	}

	@Override
	public void goBackAndRelease() {
		entityList.clear();
		itemList.clear();
		onBackPressed();
		finish();
	}
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Any pause, including opening a paper's details, marks the list for a reload on return.
    	isNeedReload=true;
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// The first onResume after onCreate finds the flag false, so the list is not fetched twice
    	// at start.
    	if(isNeedReload) {
    		pageNum=1;
    		loadData(0);
    		isNeedReload=false;
    	}
    }
}
