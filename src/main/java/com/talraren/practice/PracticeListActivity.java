/*
 * Shows a paged list of course media fetched from a server and opens a practice screen for the
 * tapped entry. Each load runs the HTTP request and Gson parse on a new background thread, which
 * posts a Message to the handler on the main thread. A msg.what of 0 marks a refresh that replaces
 * itemList; 1 marks a page load that appends to it. The pageNum field is shared by these steps:
 * onRefresh resets it to 1 and onLoad increments it before loading.
 */
package com.talraren.practice;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.talraren.adapter.ListViewAdapter;
import com.talraren.domain.CourseMediaArd;
import com.talraren.utils.ExitApplication;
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

public class PracticeListActivity extends Activity implements AutoListView.OnRefreshListener,AutoListView.OnLoadListener {
	private AutoListView listView;  
	private ListViewAdapter adapter; 
	private List<Map<String,Object>> itemList = new ArrayList<Map<String,Object>>();
    private int pageNum=1;
    
    /**
     * Created with the activity, so it runs on the main thread. A null msg.obj comes from a failed
     * request or a failed parse.
     */
    private Handler handler=new Handler(){   
		public void handleMessage(Message msg) { 
			listView.setVisibility(View.VISIBLE);
	        if (msg.what == 0) { 	   
	            listView.onRefreshComplete();  
	            itemList.clear();
	        } else if (msg.what == 1) { 	            
	            listView.onLoadComplete();  
	        }  
	  
	        if(msg.obj==null) {
	        	ToastUtils.showToast(PracticeListActivity.this, "获取数据失败");
	        	listView.setResultSize(0);
	        	adapter.notifyDataSetChanged();
	        } else {
	        	// Converts the entities into maps with id, title and courseName keys.
	        	List<Map<String, Object>> tempList=adapterData((List<CourseMediaArd>)msg.obj);
	        	itemList.addAll(tempList);  
	        	// Passes this page's count, not itemList.size(), which keeps growing as pages are
	        	// appended.
	        	listView.setResultSize(tempList.size());  
	        	adapter.notifyDataSetChanged();
	        }  	
		};     
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//参数设置页面全屏，并设置横屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
            		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
		setContentView(R.layout.practicelist_layout);
		ExitApplication.getInstance().addActivity(this);  // 添加界面到活动管理list中
		
		initAutoListView();
	}
	
	private void initAutoListView(){
		listView = (AutoListView) findViewById(R.id.autolistview); 
        listView.setPageSize(10);//每页显示十条  
        adapter=new ListViewAdapter(this, itemList);
        listView.setAdapter(adapter);  
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);  
        // The first load uses what 0, so it goes through the refresh branch with pageNum 1.
        loadData(0);  
        //ListView选项点击处理
        performListViewOnClickListener();
	}

	@Override
	public void onRefresh() {
		pageNum=1;
		loadData(0);		
	}

	@Override
	public void onLoad() {
		// Incremented before loading, so the first load-more after page 1 requests page 2.
		++pageNum;
		loadData(1);
	}
	
	/**
	 * The value of what is echoed back as msg.what to pick the handler branch; pageNum is read
	 * when the thread runs, not when loadData is called.
	 */
	private void loadData(final int what){  
		new Thread(new Runnable() {       
            public void run() {  
               Message msg = handler.obtainMessage();
               msg.what=what;
               msg.obj=getCourseMediaListFromService(pageNum, listView.getPageSize());
               handler.sendMessage(msg); 
            }  
        }).start();
	}
	
	//获取微课载体列表
	public List<CourseMediaArd> getCourseMediaListFromService(int pageNum,int pageSize){
		// For example, pageNum 2 and pageSize 10 give a query of "?pageNum=2&pageSize=10".
		String url = "http://exam-server.example:8080/fe/" + "androidMedia_list.action" + "?pageNum=" + pageNum
		+ "&" +"pageSize=" + pageSize;
		String returnBack = null;
		try {
			// If this throws, returnBack stays null; Gson returns null for a null string, so the
			// caller gets null and the handler takes its failure branch.
			returnBack = HttpUtil.postRequest(url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// The anonymous TypeToken subclass keeps the generic List<CourseMediaArd> type for Gson.
		Type listType = new TypeToken<List<CourseMediaArd>>(){}.getType(); 
		Gson gson = new GsonBuilder()    
		.setDateFormat("yyyy-MM-dd HH:mm:ss")
		.create(); 
		List<CourseMediaArd> list=null;
		try {
			list= gson.fromJson(returnBack, listType); 
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Expects a non-null list; the handler only calls this when msg.obj is non-null. An empty list
	 * gives an empty result.
	 */
	private List<Map<String,Object>> adapterData(List<CourseMediaArd> list){
		
		Iterator<CourseMediaArd> iterator=list.iterator();
		List<Map<String,Object>> dataList=new ArrayList<Map<String,Object>>();
		while(iterator.hasNext()) {			 
			 CourseMediaArd entity=iterator.next();
			 Map<String, Object> dataMap=new HashMap<String,Object>();
			 dataMap.put("id", entity.getId());
			 dataMap.put("title",entity.getName());
			 dataMap.put("courseName", entity.getCourseName());
			 dataList.add(dataMap);
		}
		return dataList;
	}


	//标题栏后退
	public void goBack(View button) {      
		onBackPressed(); 
	}   
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode ==KeyEvent.KEYCODE_BACK) {  
        	onBackPressed();
        }  
  
        // Returns false for every key, after calling onBackPressed for the back key.
        return false;  
    }

	//ListView选项点击处理
	private void performListViewOnClickListener(){
		listView.setOnItemClickListener(new StaticListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
            	 if(isTimeEnabled()) {
            		 // Row position 1 maps to itemList index 0. Position 0, and positions past the
            		 // list, do nothing.
            		 if(position>0 && position<=itemList.size()) { //因与标题栏错位一项
                 		// Unboxes the id that adapterData stored under "id".
                 		long courseMediaId=(Long) itemList.get(position-1).get("id");
            			Intent intent = new Intent(PracticeListActivity.this,DoPracticeActivity.class);
            			intent.putExtra("courseMediaId", courseMediaId);//传递微课载体id                        	
                        startActivity(intent);
                	}
                }  
            }  
        });
	}
	
	/**
	 * Inner class; each instance keeps its own lastTimeMillis, which starts at 0, so its first
	 * click passes.
	 */
	public abstract class StaticListener implements AdapterView.OnItemClickListener {
		//设置此监听器只能在两次点击之间超过1000ms后才生效
	    private long lastTimeMillis;  
	    private static final long MIN_CLICK_INTERVAL  = 1000;  
	    //判断时间是否超过最小间隔ms
	    protected boolean isTimeEnabled() {
	        long currentTimeMillis  = System.currentTimeMillis();  
	        // For example, clicks at t and t+800 ms: the second is rejected. A click at t+1200
	        // passes. A gap of exactly 1000 ms is rejected because the test is strict.
	        if(currentTimeMillis - lastTimeMillis > MIN_CLICK_INTERVAL) {  
	            lastTimeMillis  = currentTimeMillis;  
	            return true;  
	        }  
	        return false;  
	    }
	}
}
