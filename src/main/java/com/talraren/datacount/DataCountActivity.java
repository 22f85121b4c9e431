/*
 * Shows an exam result list in a landscape, full-screen window for the job number held in
 * MainFragmentActivity.jobno. onCreate starts a worker thread that fetches ExamResultAnalyseArd
 * records, then builds the list view. The handler turns the records into one map per row with a
 * computed right rate and refreshes the SimpleAdapter, or shows a toast when the fetch returned
 * null. Leaving through the title bar button or the back key clears the list, drops the adapter
 * and finishes the activity.
 */
package com.talraren.datacount;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talraren.domain.ExamResultAnalyseArd;
import com.talraren.mainpage.MainFragmentActivity;
import com.talraren.utils.ExitApplication;
import com.talraren.utils.FormatUtil;
import com.talraren.utils.GoBackAndReleaseRes;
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
import java.util.List;
import java.util.Map;

/**
 * 显示远程课程已考数据统计
 */
public class DataCountActivity extends Activity implements GoBackAndReleaseRes {
	private ListView examInfoListView;
	private TextView titleBarTitle;
	private TextView submitButton;
	private SimpleAdapter adapter;
	/**
	 * Tags the fetch result; the handler ignores any other message code.
	 */
	private final int WHAT = 0x123;
	/**
	 * Replaced in loadView; from then on the adapter and the handler work on the list held in this
	 * field.
	 */
	private List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window flag and the feature request come before setContentView, which
		// requestWindowFeature requires.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.examanalyse);
		ExitApplication.getInstance().addActivity(this);// 加入Activity管理队列中
		// The fetch starts before the views exist, but its reply is handled on the main thread,
		// which cannot run it until onCreate returns, so the adapter and the new itemList are
		// ready by then.
		loadData(WHAT);
		loadView();
	}

	/**
	 * 加载主页面
	 */
	@SuppressWarnings("deprecation")
	private void loadView() {
		titleBarTitle = (TextView) findViewById(R.id.exam_titlebar_title);
		submitButton = (TextView) findViewById(R.id.exam_titlebar_submission);
		titleBarTitle.setText("\u8003\u8bd5\u6570\u636e\u7edf\u8ba1");
		submitButton.setVisibility(View.INVISIBLE);
		examInfoListView = (ListView) findViewById(R.id.exam_result_listview);
		itemList = new ArrayList<Map<String, Object>>();
		// Keys and view ids are paired by position, for example "rightNum" fills
		// exam_result_item_pscore and "rightRate" fills exam_result_item_credit.
		adapter = new SimpleAdapter(
				this,
				itemList,
				R.layout.exam_analyse_item,
				new String[] { "index", "paperName", "rightNum", "errorNum",
						"nullNum", "rightRate" },
				new int[] { R.id.exam_result_item_userno,
						R.id.exam_result_item_papername,
						R.id.exam_result_item_pscore,
						R.id.exam_result_item_score,
						R.id.exam_result_item_ispass,
						R.id.exam_result_item_credit });
		examInfoListView.setAdapter(adapter);
	}

	private void loadData(final int what) {
		// 子线程请求数据
		new Thread(new Runnable() {
			public void run() {
				// The result is null on any failure, but the message is still sent so the handler
				// can show the toast.
				Message msg = handler.obtainMessage();
				msg.what = what;
				msg.obj = getExamInfoListFromService();
				handler.sendMessage(msg);
			}
		}).start();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT:
				// Cleared before both branches, so a failed load leaves the list empty.
				itemList.clear();
				if (msg.obj != null) {
					itemList.addAll(adapterData((List<ExamResultAnalyseArd>) msg.obj));
					// The adapter is null after goBackAndRelease, so a reply that arrives after
					// leaving only fills the list.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					ToastUtils.showToast(DataCountActivity.this, "获取数据失败");
				}
				break;
			}
		}

	};

	/**
	 * 获取数据
	 * 
	 * @return List<ExamResultAnalyseArd>
	 */
	public List<ExamResultAnalyseArd> getExamInfoListFromService() {
		final String url = "http://exam-server.example:8080/fe/androidExamInfo_examResultAnalyseList.action?userid="
				+ MainFragmentActivity.jobno;
		String returnBack = null;
		try {
			returnBack = HttpUtil.postRequest(url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// 解析JSON数据
		Type listType = new TypeToken<List<ExamResultAnalyseArd>>() {
		}.getType();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
				.create();
		try {
			return gson.fromJson(returnBack, listType);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}

	private List<Map<String, Object>> adapterData(List<ExamResultAnalyseArd> list) {
		// 显示列表情况
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		int index = 0;
		for (ExamResultAnalyseArd entity : list) {
			// The cast makes the division floating point; for example, right 3, error 1 and null 0
			// give 3.0 / 4 = 0.75.
			double rightRate = ((double) entity.getRightNum())
					/ (entity.getRightNum() + entity.getErrorNum() + entity
							.getNullNum());
			// 没有题目的记录正确率为0
			if (Double.isNaN(rightRate)) {
				// When all three counts are 0 the division is 0.0 / 0, which yields NaN instead of
				// throwing.
				rightRate = 0;
			}
			Map<String, Object> dataMap = new HashMap<String, Object>();
			// Row numbers start at 1.
			dataMap.put("index", ++index);
			dataMap.put("paperName", entity.getPaperName());
			// Counts are stored as strings because SimpleAdapter sets them as TextView text.
			dataMap.put("rightNum", entity.getRightNum() + "");
			dataMap.put("errorNum", entity.getErrorNum() + "");
			dataMap.put("nullNum", entity.getNullNum() + "");
			dataMap.put("rightRate", FormatUtil.myDecimalFormat(rightRate));
			dataList.add(dataMap);
		}
		return dataList;
	}

	/**
	 * Takes a View so it can serve as a click handler, and leaves the same way the back key does.
	 */
	public void goBack(View button) {
		goBackAndRelease();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBackAndRelease();
		}
		return false;
	}

	@Override
	public void goBackAndRelease() {
		// The list is cleared and the adapter is nulled before finish, so a late reply neither
		// repopulates a visible list nor notifies an adapter.
		itemList.clear();
		onBackPressed();
		adapter = null;
		finish();
	}
}
