/*
 * Shows, in landscape, per-knowledge-point values for one course at a time: the current user's
 * values from queryRightRate(courseid, jobno) against the overall ones from
 * queryRightRate(courseid). The course list is read from CloudDbDao at start and the first course
 * is loaded. Clicking another row loads that course and moves the highlight. loadData builds the
 * chart arrays on a worker thread and posts them with the course id to myHandler. The handler
 * keeps a reply only if that id still equals currentCid, and showTheChart then replaces the
 * frame's content with a new LearnMapChart.
 */
package com.talraren.clouddata;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talraren.adapter.CourseListAdapter;
import com.talraren.dao.CloudDbDao;
import com.talraren.domain.CourseSimple;
import com.talraren.mainpage.MainFragmentActivity;
import com.talraren.utils.BaseConst;
import com.talraren.utils.ExitApplication;
import com.talraren.utils.GoBackAndReleaseRes;
import com.talraren.utils.LearnMapChart;
import com.talraren.utils.ToastUtils;
import com.test.guide.R;

import java.util.ArrayList;
import java.util.List;

public class CloudDifficlutReportActivity extends Activity implements
		GoBackAndReleaseRes {
	private ListView courseListview;
	private List<CourseSimple> courseSimples;
	private CloudDbDao dbDao;
	FrameLayout chart;
	LearnMapChart learnMapChart;
	private String[] knowledgePoints;
	private float data[];
	private float data_avg[];
	/**
	 * Id of the course whose data should be shown. loadData sets it before its thread starts, and
	 * each reply is compared with it so only the latest request is drawn.
	 */
	private String currentCid = "0";
	/**
	 * Read from MainFragmentActivity when this activity is constructed, so a later change there is
	 * not seen.
	 */
	private String jobno = MainFragmentActivity.jobno;
	private int[] mediaId;
	private List<Object[]> lists, userList;
	/**
	 * List position of the highlighted course; it starts at 0, matching the adapter's initial
	 * selection.
	 */
	private int nowPosition = 0;
	/**
	 * Created with the activity on the main thread, so its messages are handled there and may
	 * touch views.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// LOAD_DATAOK is the code posted by loadData once all chart arrays are filled. Only the
			// reply for the course selected last is shown; an earlier click's late reply is dropped.
			if (msg.what == BaseConst.LOAD_DATAOK) {
				// The reply holds, in order: the course id as text, titles, user values, averages
				// and media ids, matching the array loadData builds.
				Object[] reply = (Object[]) msg.obj;
				if (reply[0].equals(currentCid)) {
					knowledgePoints = (String[]) reply[1];
					data = (float[]) reply[2];
					data_avg = (float[]) reply[3];
					mediaId = (int[]) reply[4];
					showTheChart();
				}
			}
		}
	};
	float[] scoreArr;
	CourseListAdapter adapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window flags and the no-title request come before setContentView, which
		// requestWindowFeature requires.
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.cloud_difficult_report);
		ExitApplication.getInstance().addActivity(this);
		courseSimples = new ArrayList<CourseSimple>();
		dbDao = new CloudDbDao(this);
		// findAllCourse replaces the empty list just built; a null result is treated as a failed
		// read.
		courseSimples = dbDao.findAllCourse();
		chart = (FrameLayout) findViewById(R.id.extra_learn_main_mfragment);
		// On failure the list view gets no adapter or listener, so the screen shows only the
		// toast.
		if (null == courseSimples) {
			ToastUtils.showToast(this, "获取数据失败");
		} else {
			courseListview = (ListView) findViewById(R.id.extra_learn_main_listview);
			setCourseList();			
			// The first course (nowPosition 0) is loaded at start; an empty list loads nothing.
			if (!courseSimples.isEmpty()) {
				loadData(courseSimples.get(nowPosition).getCourseId());
			}
			courseListview
					.setOnItemClickListener(new OnItemClickListenerImp());
		}
	}

	private void setCourseList() {
		adapter = new CourseListAdapter(courseSimples, this);
		courseListview.setDivider(null);
		courseListview.setDividerHeight(0);
		// With no divider and a transparent selector, the adapter's blue text is the only mark of
		// the selected row.
		courseListview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		courseListview.setAdapter(adapter);
	}

	// 设置了监听监听
	private class OnItemClickListenerImp implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The course id is read back from the row's id text set by the adapter, not from
			// courseSimples; text that is not a whole number makes parseLong throw.
			TextView courseId = (TextView) view.findViewById(R.id.course_id);
			String courseIdStr = courseId.getText().toString();
			// Clicking the row that is already highlighted does nothing, so the course is not
			// reloaded.
			if (nowPosition != position) {
				loadData(Long.parseLong(courseIdStr));
				// The highlight moves at once, while the data arrives later through the handler.
				adapter.setSelectedItem(position);
				nowPosition = position;
			}	
		}
	}

	private void showTheChart() {
		// A fresh chart layout is inflated for every reply; removeAllViews below drops the
		// previous one.
		View view = LayoutInflater.from(this).inflate(
				R.layout.extra_learn_map, null);
		learnMapChart = (LearnMapChart) view
				.findViewById(R.id.extra_learn_map_Lineview);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) learnMapChart
				.getLayoutParams();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int x = dm.widthPixels;
		// Each side margin is a seventh of (two-thirds of the screen width less 120 px), using
		// integer division; for a 1280 px wide screen, (2560/3 - 120)/7 = (853 - 120)/7 = 104 px.
		params.setMargins((x * 2 / 3 - 120) / 7, 0, (x * 2 / 3 - 120) / 7, 0);
		learnMapChart.setLayoutParams(params);
		learnMapChart.setTitleArr(knowledgePoints);
		learnMapChart.setScoreArr(data);
		learnMapChart.setScoreAvgArr(data_avg);
		learnMapChart.setMediaId(mediaId);
		learnMapChart.setcId(currentCid);
		chart.removeAllViews();
		chart.addView(view);
		learnMapChart.invalidate();
	}

	public void goBack(View view) {
		goBackAndRelease();
	}

	/**
	 * Every call starts a new thread. Overlapping calls are not cancelled; they are only filtered
	 * by currentCid in the handler.
	 */
	private void loadData(final long courseid) {
		// Set on the main thread before the worker starts, so by the time an earlier reply arrives
		// the handler already compares it against the newest id.
		currentCid = courseid + "";
		// 返回时这两个字段会被置空，线程使用开始时的对象
		final CloudDbDao dbDao = this.dbDao;
		final Handler myHandler = this.myHandler;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 每个线程填自己的数组，由handler交给界面，两次点击的线程互不干扰
				List<Object[]> lists = dbDao.queryRightRate(courseid);
				// A null overall list is treated as empty, giving zero-length arrays and an empty
				// chart.
				if (lists == null) {
					lists = new ArrayList<Object[]>();
				}
				List<Object[]> userList = dbDao.queryRightRate(courseid, jobno);
				String[] knowledgePoints = new String[lists.size()];
				int[] mediaId = new int[lists.size()];
				float[] data = new float[lists.size()];
				float[] data_avg = new float[lists.size()];
				float[] scoreArr = new float[lists.size()];
				// User rows are paired with overall rows by index. A missing user row or a null
				// value in column 2 gives 0.
				for (int i = 0; i < lists.size(); i++) {
					knowledgePoints[i] = (String) (lists.get(i))[1];
					// Columns 0 and 2 are parsed from their text form, so Integer, Long or String
					// values work as long as they read as numbers.
					int coursemediaid = Integer.parseInt("" + lists.get(i)[0]);
					data_avg[i] = Float.parseFloat("" + lists.get(i)[2]);
					if (null != userList && i < userList.size() && null != userList.get(i)[2]) {
						data[i] = Float.parseFloat("" + userList.get(i)[2]);
					} else {
						data[i] = 0.0f;
					}
					scoreArr[i] = 0.0f;
					mediaId[i] = coursemediaid;
				}
				// The arrays are filled on this worker thread and handed to the main thread, where
				// the chart is built.
				Message m = new Message();
				m.what = BaseConst.LOAD_DATAOK;
				// The course id travels with the reply so the handler can drop it if another
				// course was chosen in the meantime.
				m.obj = new Object[] { courseid + "", knowledgePoints, data, data_avg, mediaId };
				myHandler.sendMessage(m);
			}
		}).start();
	}

	@Override
	public void goBackAndRelease() {
		// onBackPressed and finish both end the activity, and the fields are cleared in between. A
		// worker that is still running posts to the handler it captured, since myHandler is nulled
		// here.
		onBackPressed();
		courseSimples = null;
		scoreArr = null;
		data = null;
		data_avg = null;
		dbDao = null;
		adapter = null;
		myHandler = null;
		lists = null;
		userList = null;
		finish();
	}

}
