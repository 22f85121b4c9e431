/*
 * Shows one paper's details before an exam and prefetches its questions. onCreate starts a thread
 * that posts the paperId extra to the server, and handler stores the raw reply in questionGson on
 * the main thread. Meanwhile loadView parses the paperJson extra into a PaperArd and lists seven
 * label/value rows. onExamGoPre starts ExamActivity only when jobno is non-empty and questionGson
 * is set, passing it along with the same paperJson.
 */
package com.talraren.examactivity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.talraren.domain.PaperArd;
import com.talraren.mainpage.MainFragmentActivity;
import com.talraren.utils.ExitApplication;
import com.talraren.utils.FormatUtil;
import com.talraren.utils.HttpUtil;
import com.talraren.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.test.guide.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 试卷详情列表界面
 *
 */
public class PaperDetailActivity extends Activity {
	private ListView listView;
	/**
	 * Raw question JSON as the server returned it; it is never parsed here. It is null until the
	 * fetch succeeds and stays null after a failure.
	 */
	private String questionGson = null;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 291:				
				questionGson = (String) msg.obj;
				if (questionGson == null) {
					ToastUtils.showToast(PaperDetailActivity.this, "获取数据失败");
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.paperdetail);
		ExitApplication.getInstance().addActivity(this);
		loadData();
		loadView();
	}

	public void loadView() {		
		listView = (ListView) findViewById(R.id.listview);
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		// This uses the same date pattern as the serializer in PaperListActivity, so the begin and
		// end dates in paperJson parse back into dates.
		PaperArd paper = gson.fromJson(getIntent().getStringExtra("paperJson"), PaperArd.class);
		String sdate=FormatUtil.dateFormatString(paper.getBegindate());
		String edate=FormatUtil.dateFormatString(paper.getEnddate());
		String[] titles={"试卷名称：","开始日期：","结束日期：","课程学分：","考试时间：","及格分数：","说明信息："};
		// Parallel to titles by index and also seven long, so the loop pairs them row by row. A
		// paper with testtime 90 shows "考试时间：" next to "90分钟".
		String[] contents={paper.getName(),sdate,edate,paper.getScore()+"分",paper.getTesttime()+"分钟",paper.getPassscore().toString()+"分",paper.getDescription()};
		List<HashMap<String, Object>> itemList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map;
		for (int i = 0; i < contents.length; i++) {
			map = new HashMap<String, Object>();
			map.put("title", titles[i]);
			map.put("content", contents[i]);
			itemList.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, itemList, R.layout.paperdetail_item, new String[]{"title","content"},
				new int[] { R.id.paper_detail_item_label,R.id.paper_detail_item_title });
		listView.setAdapter(adapter);
	}
	
	/**
	 * 从服务器获得数据
	 */
	private String getDataFromService(Long id) {		
		String returnBack = null;
		String url = "http://exam-server.example:8080/fe/android_getAllQuestion.action?id="+id;
		try {
			returnBack = HttpUtil.postRequest(url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return returnBack;
	}
	
	/**
	 * 获取数据
	 */
	private void loadData() {
		// onDestroy会把handler置空，线程使用开始时的handler
		final Handler handler = this.handler;
		new Thread(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = 291;
				// A missing paperId extra becomes 0, and the request is still made with id=0.
				msg.obj = getDataFromService(getIntent().getLongExtra("paperId", 0));
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * 开始考试
	 */
	public void onExamGoPre(View button) {
		// An empty jobno only shows the not-logged-in toast.
		if(!"".equals(MainFragmentActivity.jobno)) {
			// 试题还没有取到时不能开考
			if (questionGson == null) {
				ToastUtils.showToast(PaperDetailActivity.this, "试题尚未加载");
				return;
			}
			Intent intent=new Intent(PaperDetailActivity.this, ExamActivity.class);
			intent.putExtra("questionGson", questionGson);
			intent.putExtra("paperJson", getIntent().getStringExtra("paperJson"));
			startActivity(intent);
			// Finishing removes the detail screen from the back stack, so leaving the exam does
			// not return here.
			finish();
		} else {
			ToastUtils.showToast(PaperDetailActivity.this, "您尚未登录");
		}
	}
	
	/**
	 * 回退
	 */
	public void goBack(View button) {
		onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
			// The fetch thread holds its own handler reference, so a reply arriving after this
			// still reaches the old handler without a null pointer.
			handler=null;
			questionGson=null;		
	}
}
