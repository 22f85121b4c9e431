/*
 * Shows the user's exam records that have wrong answers, in pages, and opens a detail screen for a
 * tapped record. Each load runs dataList on a background thread. It requests a page for the user
 * from MainFragmentActivity.jobno, parses the reply into entityList, and builds rows only for
 * records with errorNum above 0. The main-thread handler then clears the list (what 0) or appends
 * to it (what 1). msg.arg1 carries the raw parsed count, or -1 when entityList is null. pageNum
 * advances inside dataList once the request returns, and onRefresh resets it to 1.
 */
package com.talraren.showerroinfo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talraren.adapter.ListViewAdapter;
import com.talraren.domain.ExamInfoErrorArd;
import com.talraren.mainpage.MainFragmentActivity;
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

public class DisplayAllErroActivity extends Activity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener{
	
	private TextView titleBarTitle;   
	private AutoListView listView;  
	private ListViewAdapter adapter;	
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();   
	/**
	 * Written by dataList on the worker thread, then read in loadData to fill msg.arg1.
	 */
	private List<ExamInfoErrorArd> entityList=null;//用于保存单个错题实体	
	/**
	 * Read once, when the activity object is constructed.
	 */
	private String userno = MainFragmentActivity.jobno;//传递用户信息到服务器
	private int pageNum=1;
	
	private Handler handler=new Handler(){   
		public void handleMessage(Message msg) { 
	        // Null when dataList returned null. A page whose records all have zero errors gives an
	        // empty list instead.
	        List<Map<String, Object>> result=(ArrayList<Map<String, Object>>)msg.obj;  
	        switch (msg.what) {
			case 0:
				listView.onRefreshComplete();  
				list.clear();
				break;
			// Falls through to default, which only breaks.
			case 1:
				listView.onLoadComplete();				
            default:
                break;  
        }
	        if(result==null||"".equals(result))
	        {
	        	// The toast shows only on -1, that is, when entityList is null. An empty page ends
	        	// the list without a message.
	        	if(msg.arg1<0)
	        		ToastUtils.showToast(DisplayAllErroActivity.this, "获取数据失败");
	        	listView.setResultSize(0);
	        	adapter.notifyDataSetChanged();
	        }
	        else		
	        {
	        	list.addAll(result);  
	        	// For example, a page of 10 records where 3 have errorNum 0 adds 7 rows but
	        	// reports 10.
	        	listView.setResultSize(msg.arg1);  //按取到的条数判断是否还有下一页，没有错题的记录虽不显示也算在内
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
		setContentView(R.layout.paperlist_layout);
		ExitApplication.getInstance().addActivity(this);  // 添加界面到活动管理list中
		
		//初始化标题栏
		titleBarTitle = (TextView)findViewById(R.id.titlebar_title);  
		titleBarTitle.setText(R.string.erroitemlib);
		
		listView = (AutoListView)findViewById(R.id.autolistview);        
        listView.setPageSize(10);//每页显示十条  
        adapter=new ListViewAdapter(this, list);
        listView.setAdapter(adapter);  
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);  
	
        //加载错题数据列表
        initData();
        
        //用户选择需要重做的错题，进入错题详情页面
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            @Override  
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
            		if(position>0 && position<=list.size()) { //因与标题栏错位一项
            			// The row's entity is serialized with the same date format as the parsing
            			// code uses.
            			ExamInfoErrorArd examInfo=(ExamInfoErrorArd) list.get(position-1).get("entity");
            			Gson gson = new GsonBuilder()    
        				.setDateFormat("yyyy-MM-dd HH:mm:ss")
        				.create(); 			               
        				String examInfoJson=gson.toJson(examInfo);//初始化考试信息json字符串
            			//获取选中错题本信息对应的错题id            			
            			Long examInfoId=(Long) list.get(position-1).get("id");	            			
            			Intent intent = new Intent(DisplayAllErroActivity.this, MyErroDetailActivity.class);
            			intent.putExtra("examInfoId", examInfoId);  
            			intent.putExtra("examInfoJson",examInfoJson);
	            		startActivity(intent);						
            		}
            	
            }  
        });  
	}
	 /**
	  * Loads through the refresh branch with pageNum 1.
	  */
	 private void initData() {  
		 loadData(0);  
	    }  
  	  
	private void loadData(final int what){  
		new Thread(new Runnable() {       
            @Override  
            public void run() {  
	              Message msg = handler.obtainMessage();
	              msg.what=what;
	              // Both branches call dataList; what only selects the handler branch.
	              if(what==0)
	                   msg.obj=dataList();
	              else if(what==1)
	            	 msg.obj=dataList();
	              msg.arg1=entityList==null ? -1 : entityList.size(); //本页取到的条数，-1为请求失败
	               handler.sendMessage(msg); 
            }  
        }).start();
	 }  

	@Override
	public void onRefresh() {
		pageNum=1;
		loadData(0);		
	}

	@Override
	public void onLoad() {
		// pageNum is not changed here, because dataList already advanced it. A first load requests
		// page 1 and leaves pageNum at 2, so this requests page 2.
		loadData(1);
	}
	
	public List<Map<String, Object>> dataList() {
		// For example: "?pageNum=1&pageSize=10&userid=" followed by the user number.
		String url="http://exam-server.example:8080/fe/" + "androidExamInfo_examInfoErrorList.action"+"?pageNum="+pageNum
        +"&pageSize="+listView.getPageSize()
        +"&userid=" + userno;
		String returnBack = null;
		try {
			returnBack = HttpUtil.postRequest(url);
			// Skipped when postRequest throws, so the same page is requested again on the next
			// load.
			++pageNum;
		} catch (Exception e1) {
			Log.e("test", "网络异常");
			e1.printStackTrace();
		}
		
		Type listType = new TypeToken<List<ExamInfoErrorArd>>(){}.getType(); 
		Gson gson = new GsonBuilder()    
		.setDateFormat("yyyy-MM-dd HH:mm:ss")
		.create(); 
		try {
			// A null returnBack parses to null, which loadData then reports as -1.
			entityList= gson.fromJson(returnBack, listType); //保存为单个错题实体，可用来获取错题id
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			entityList=null;
		}
		
		List<Map<String,Object>> dataList=null;
		// Returns null both on failure and on an empty page; the handler tells them apart through
		// msg.arg1.
		if(entityList==null||entityList.size()==0)
			return dataList;
		else 
		{
		     Iterator<ExamInfoErrorArd> iterator=entityList.iterator();
		     dataList=new ArrayList<Map<String,Object>>();
		     while(iterator.hasNext()) {			 
				 ExamInfoErrorArd entity=iterator.next();
				 Map<String, Object> dataMap=new HashMap<String,Object>();
				 // Records with no errors are left out of the rows but still count in
				 // entityList.size().
				 if(entity.getErrorNum()>0)
				 {
					 dataMap.put("id", entity.getId());
					 dataMap.put("entity", entity); //点击时取本行的实体
					 dataMap.put("title",entity.getName());
					 dataMap.put("courseName", "错题数：" + entity.getErrorNum());
					 dataList.add(dataMap);
				 }
			}
		}		

		return dataList;			 	
	}	
	
	//标题栏后退
	public void goBack(View button) {      
		onBackPressed();  
	}   
	
}
