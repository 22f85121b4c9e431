/*
 * Shows the current user's exam results in a landscape, full-screen list. onCreate starts a
 * background thread that posts the request for MainFragmentActivity.jobno to the server and parses
 * the JSON reply into ExamResultArd objects. The thread sends them to handler in a 291 message,
 * and handler turns each result into a row map and refreshes the SimpleAdapter. itemList is shared
 * by two parts: loadView binds it to the adapter, and handler refills it.
 */
package com.talraren.examactivity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.talraren.domain.ExamResultArd;
import com.talraren.mainpage.MainFragmentActivity;
import com.talraren.utils.ExitApplication;
import com.talraren.utils.HttpUtil;
import com.talraren.utils.ToastUtils;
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

public class ExamResultActivity extends Activity {

	private SimpleAdapter adapter;
	private List<Map<String, Object>> itemList;
	private ListView listView;
	/**
	 * Created along with the activity on the main thread, so it delivers there. That is why
	 * loadData may start before loadView: the 291 message is handled only after onCreate has
	 * returned and itemList and adapter exist.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 291:
				itemList.clear();
				// msg.obj is null when the request threw or the reply could not be parsed.
				if (msg.obj != null) {
					itemList.addAll(adapterData((List<ExamResultArd>) msg.obj));
					adapter.notifyDataSetChanged();
				} else {
					ToastUtils.showToast(ExamResultActivity.this, "获取数据失败");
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
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.examresult);
		ExitApplication.getInstance().addActivity(this);
		loadData();
		loadView();
	}

	private void loadView() {
		listView = (ListView) findViewById(R.id.listview);
		itemList = new ArrayList<Map<String, Object>>();
		// Each key in the from-array fills the view at the same position in the to-array, so
		// "score" goes to exam_result_item_score. The keys must match the ones adapterData puts.
		adapter = new SimpleAdapter(this, itemList,
				R.layout.exam_result_item,
				new String[] {"index", "paperName","passScore","score","ispass","credit"}, 
				new int[] {R.id.exam_result_item_userno,R.id.exam_result_item_papername,R.id.exam_result_item_pscore,R.id.exam_result_item_score,
				R.id.exam_result_item_ispass,R.id.exam_result_item_credit });
		listView.setAdapter(adapter);
	}


	private void loadData() {
		new Thread(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = 291;
				msg.obj = getExamInfoListFromService(MainFragmentActivity.jobno);
				handler.sendMessage(msg);
			}
		}).start();

	}

	public List<ExamResultArd> getExamInfoListFromService(String userid) {
		List<ExamResultArd> list = null;
		String returnBack = null;
		String url = "http://exam-server.example:8080/fe/androidExamInfo_examResultList.action?userid=" + userid;
		try {
			// If the request throws, returnBack stays null, Gson's fromJson returns null for it,
			// and the caller gets null.
			returnBack = HttpUtil.postRequest(url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Type listType = new TypeToken<List<ExamResultArd>>() {
		}.getType();
		// Date fields in the reply must match this pattern. A mismatch throws JsonSyntaxException,
		// which is caught, so the method returns null.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		try {
			list = gson.fromJson(returnBack, listType);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return list;
	}

	private List<Map<String, Object>> adapterData(List<ExamResultArd> list) {
		Iterator<ExamResultArd> iterator = list.iterator();
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		ExamResultArd entity = null;
		int i=0;
		while (iterator.hasNext()) {
			entity=iterator.next();
			Map<String, Object> dataMap = new HashMap<String, Object>();
			// Row numbers start at 1 and follow list order: three results get 1, 2 and 3.
			i+=1;
			dataMap.put("index", i);
			dataMap.put("paperName", entity.getPaperName());
			// Scores and credits get the 分 suffix, so a pass score of 60 shows as "60分". ispass
			// shows "通过" only when the flag is exactly "1".
			dataMap.put("passScore", entity.getPassscore()+"分");
			dataMap.put("score", entity.getScore()+"分");
			dataMap.put("ispass", entity.getIfpass().equals("1")?"通过":"未通过");
			dataMap.put("credit", entity.getCredit()+"分");
			dataList.add(dataMap);
		}
		return dataList;
	}

	public void goBack(View button) {
		onBackPressed();
	}
}
