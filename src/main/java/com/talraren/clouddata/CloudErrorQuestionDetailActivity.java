/*
 * Shows one wrong-answer question at a time, fetched from the exam server by question id, with a
 * pop-up chart of the answer counts in its sections. The id list and the starting id come in the
 * launching Intent, and index is the position in that list. The prev/next buttons and horizontal
 * flings on the scroll view move index. Each move starts loadData on a worker thread and closes
 * any open chart. The worker posts the JSON text to the handler tagged with its index, and the
 * handler drops any reply whose index is stale. Otherwise it parses the reply with Gson, and
 * initData builds the chart labels, values and colours before dataForView fills the text views.
 */
package com.talraren.clouddata;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talraren.domain.CloudErrorDetail;
import com.talraren.domain.Section;
import com.talraren.utils.ChartView;
import com.talraren.utils.ExitApplication;
import com.talraren.utils.GoBackAndReleaseRes;
import com.talraren.utils.HttpUtil;
import com.talraren.utils.ToastUtils;
import com.talraren.widget.MyScrollView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.test.guide.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class CloudErrorQuestionDetailActivity extends Activity implements
		GoBackAndReleaseRes {
	/**
	 * The last parsed reply. It is null before the first reply and after a failed parse, and
	 * showPopupWindow does nothing while it is null.
	 */
	private CloudErrorDetail cloudErrorDetail;
	private TextView questionTitle;
	private TextView choiceViewA;
	private TextView choiceViewB;
	private TextView choiceViewC;
	private TextView choiceViewD;
	private TextView rightAnswerView;
	private TextView parseView;
	/**
	 * Set when a chart pop-up opens and cleared by popWindowDestroy; while it is set, onDrawChart
	 * opens no other.
	 */
	PopupWindow popupWindow;
	private LinearLayout detailLayout = null;
	private MyScrollView guidePages = null;
	private Intent intent;
	private GestureDetector detector;

	/**
	 * 饼状图数据相关变量
	 */
	private String[] labels = null;
	private long[] values = null;
	private int[] colors = null;
	/**
	 * Used in turn for sections that are not the right answer, wrapping after 11 entries through
	 * the modulo in initData.
	 */
	private int[] defaultColors = new int[] { Color.rgb(255, 127, 80),
			Color.MAGENTA, Color.rgb(0, 139, 139), Color.rgb(32, 178, 170),
			Color.rgb(0, 191, 255), Color.RED, Color.rgb(139, 69, 19),
			Color.rgb(255, 69, 0), Color.rgb(160, 82, 45),
			Color.rgb(128, 0, 128), Color.rgb(218, 112, 214) };
	/**
	 * Code set on every request message; the handler fills the screen only for this code.
	 */
	private final int LOADQUESTIONOK = 4659;
	/**
	 * Position in ids of the question on screen; a reply must carry the same value in arg1 to be
	 * shown.
	 */
	private int index = 0;
	private ArrayList<Integer> ids = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.clouderrorquestion_main);
		ExitApplication.getInstance().addActivity(this);

		intent = getIntent();
		// The long id is narrowed to int to match the Integer list; indexOf returns -1 when the id
		// is not in it.
		Long questionId = getIntent().getLongExtra("questionId", 0);
		ids = intent.getIntegerArrayListExtra("ids");
		index = ids.indexOf(questionId.intValue());
		// The views are looked up before loadData starts and before the listeners are set, since
		// the handler and the listeners both use them.
		loadView();
		loadData(LOADQUESTIONOK, index);
		// A tap on the page closes an open chart pop-up.
		detailLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindowDestroy();
			}
		});
		guidePages.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindowDestroy();
			}
		});
		this.createGestureDetector();
		// MyScrollView is handed the detector; the listener reacts only to flings.
		guidePages.setGestureDetector(detector);
	}

	private void createGestureDetector() {
		detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				// A fling counts only if it moves more than 100 px sideways. Rightward goes back
				// and leftward goes forward; for example, from x 500 to 380 is 120 px left, so
				// goToNext runs. Shorter flings return false and are not consumed.
				if (e2.getRawX() - e1.getRawX() > 100) {
					goToPre();
				} else if (e1.getRawX() - e2.getRawX() > 100) {
					goToNext();
				} else {
					return false;
				}
				return true;
			}
		});
	}

	private void loadView() {
		detailLayout = (LinearLayout) findViewById(R.id.clouderro_detail_all);
		questionTitle = (TextView) findViewById(R.id.exam_body_question_title);
		choiceViewA = (TextView) findViewById(R.id.exam_body_radiobutton_option1);
		choiceViewB = (TextView) findViewById(R.id.exam_body_radiobutton_option2);
		choiceViewC = (TextView) findViewById(R.id.exam_body_radiobutton_option3);
		choiceViewD = (TextView) findViewById(R.id.exam_body_radiobutton_option4);
		rightAnswerView = (TextView) findViewById(R.id.exam_parse_rightanswer);
		parseView = (TextView) findViewById(R.id.exam_parse_content);
		guidePages = (MyScrollView) findViewById(R.id.guidePages);
	}

	private void initData() {
		// Does nothing after a failed parse, so the previous question's text stays on screen.
		if (null != cloudErrorDetail) {
			List<Section> sections = cloudErrorDetail.getSections();
			Iterator<Section> iterator = sections.iterator();
			// The three arrays are rebuilt at the size of sections so they stay parallel for
			// ChartView.
			labels = new String[sections.size()];
			values = new long[sections.size()];
			colors = new int[sections.size()];

			int count = 0;
			while (iterator.hasNext()) {
				Section section = iterator.next();
				values[count] = section.getNum();
				// The section whose name equals the answer is drawn green. The others take
				// defaultColors by their position, so the same order always gives the same
				// colours.
				if (section.getName().equals(
						cloudErrorDetail.getQuestion().getAnswer())) {
					colors[count] = Color.GREEN;
					labels[count] = section.getName();
				} else {
					colors[count] = defaultColors[count % defaultColors.length];
					labels[count] = section.getName();
				}
				// Names 0 and 1 are relabelled with the same words dataForView uses for answers 1
				// and 0, replacing the name set above; the colour chosen is unaffected.
				if ("0".equals(section.getName())) {
					labels[count] = "'错误'";
				} else if ("1".equals(section.getName())) {
					labels[count] = "'正确'";
				}
				count++;
			}
			dataForView();
		}
	}

	private void dataForView() {
		// All four choices are cleared first, so a question without choice A does not keep C and D
		// from the previous one.
		choiceViewA.setText("");
		choiceViewB.setText("");
		choiceViewC.setText("");
		choiceViewD.setText("");
		/**
		 * 设置题目内容
		 */
		questionTitle.setText(cloudErrorDetail.getQuestion().getQcontent());
		/**
		 * 判断题型，加载选项内容（顺序排列的选项内容）
		 */
		if (null != cloudErrorDetail.getQuestion().getChoiceA()
				&& !"".equals(cloudErrorDetail.getQuestion().getChoiceA())) {
			// A non-empty choice A marks a question with lettered choices: all four are shown, and
			// the answer is shown exactly as sent.
			choiceViewA.setText("A:" + cloudErrorDetail.getQuestion()
					.getChoiceA());
			choiceViewB.setText("B:" + cloudErrorDetail.getQuestion()
					.getChoiceB());
			choiceViewC.setText("C:" + cloudErrorDetail.getQuestion()
					.getChoiceC());
			choiceViewD.setText("D:" + cloudErrorDetail.getQuestion()
					.getChoiceD());
			rightAnswerView.setText(cloudErrorDetail.getQuestion().getAnswer());
		} else {
			// Otherwise only two rows are used: answer 1 is shown with the first row's word, and
			// any other value with the second row's word.
			choiceViewA.setText("正确");
			choiceViewB.setText("错误");
			String answer = "";
			if ("1".equals(cloudErrorDetail.getQuestion().getAnswer())) {
				answer = "正确";
			} else {
				answer = "错误";
			}
			rightAnswerView.setText(answer);
		}

		/**
		 * 解析
		 */
		parseView.setText(cloudErrorDetail.getQuestion().getDescription());
	}

	/**
	 * 通过多线程获取网络数据
	 * 
	 * @param what
	 * @param index
	 */
	private void loadData(final int what, final int index) {
		// 返回时handler会被置空，线程使用开始时的handler
		final Handler handler = this.handler;
		new Thread(new Runnable() {
			public void run() {
				// arg1 carries the index so the handler can drop the reply if the user has moved
				// on before it arrives.
				Message msg = handler.obtainMessage();
				msg.what = what;
				msg.arg1 = index;
				// The request blocks this worker thread, not the UI thread, and yields null text
				// on any failure.
				msg.obj = getDataFromService(Long.parseLong(""
						+ ids.get(index)));
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 请求错题信息
	 * 
	 * @param questionId
	 * @return 一个json字符串
	 */
	private String getDataFromService(Long questionId) {
		String url = "http://exam-server.example:8080/fe/androidExamDetail_cloudErrorDetail.action?questionId="
				+ questionId;
		String returnBack = null;
		// Any exception from the request is only printed, so the caller receives null.
		try {
			returnBack = HttpUtil.postRequest(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnBack;
	}

	private CloudErrorDetail parseGsonData(String data) {
		// Date fields in the JSON must use this pattern to be parsed.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
				.create();
		try {
			// A null reply from a failed request makes fromJson return null; malformed JSON is
			// caught below and also gives null.
			return gson.fromJson(data, CloudErrorDetail.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void goBack(View view) {
		goBackAndRelease();
	}

	public void onDrawChart(View button) {
		// Only one chart pop-up can be open at a time; a press while one is set is ignored.
		if (popupWindow == null) {
			showPopupWindow(button);
		}
	}

	private void goToNext() {
		// At the last question a toast is shown and nothing loads. index changes before loadData,
		// so the reply tagged with the new index is the one shown.
		if (index < (ids.size() - 1)) {
			index++;
			loadData(LOADQUESTIONOK, index);
			popWindowDestroy();
		} else {
			ToastUtils.showToast(this, "已是最后一题");
		}
	}

	private void goToPre() {
		// At the first question a toast is shown instead; otherwise this mirrors goToNext one step
		// back.
		if (index > 0) {
			index--;
			loadData(LOADQUESTIONOK, index);
			popWindowDestroy();
		} else {
			ToastUtils.showToast(this, "已是第一题！");
		}
	}

	public void onExamGoPre(View v) {
		goToPre();
	}

	public void onExamGoNext(View v) {
		goToNext();
	}

	private void showPopupWindow(View v) {
		if (null != cloudErrorDetail) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// The pop-up takes 60% of each screen side; for example, 1280x800 gives 768x480.
			int scrWidth = (int) (dm.widthPixels * 0.6);
			int scrHeight = (int) (dm.heightPixels * 0.6);
			FrameLayout chartContent = (FrameLayout) LayoutInflater.from(this)
					.inflate(R.layout.my_score_count_chart, null);
			popupWindow = new PopupWindow(chartContent, scrWidth, scrHeight);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					scrWidth, scrHeight);
			chartContent.setLayoutParams(layoutParams);
			// ChartView receives the arrays that initData built for the question on screen.
			chartContent.addView(new ChartView(this, labels, values, colors));
			chartContent.invalidate();
			popupWindow.showAsDropDown(v);
			popupWindow.showAtLocation(
					(View) findViewById(R.id.exam_bottom_countdown), Gravity.CENTER,
					20, 20);
			FrameLayout layout = (FrameLayout) chartContent
					.findViewById(R.id.my_score_count_chartContent);
			// Tapping the chart closes it.
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popWindowDestroy();
				}
			});
		}
	}

	private boolean isPopupExist() {
		return popupWindow != null && popupWindow.isShowing();
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may update
	 * views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply for a question that is no longer the current one (an earlier page turn) is
			// dropped. Every other message is parsed before its code is checked. A failed request
			// parses to null: initData then leaves the screen unchanged, and the user is told.
			if (msg.arg1 != index) {
				return;
			}
			cloudErrorDetail = parseGsonData((String) msg.obj);
			if (cloudErrorDetail == null) {
				ToastUtils.showToast(CloudErrorQuestionDetailActivity.this, "获取数据失败");
			}
			// Every loadData call here passes LOADQUESTIONOK, so every reply for the current index
			// reaches initData.
			if (msg.what == LOADQUESTIONOK) {
				initData();
			}
			
		}
	};

	private void popWindowDestroy() {
		if (isPopupExist()) {
			popupWindow.dismiss();
			// Cleared so that onDrawChart can open a new pop-up.
			popupWindow = null;
		}
	}

	@Override
	public void goBackAndRelease() {
		// The pop-up is dismissed before leaving so it does not stay on screen; the fields are
		// then dropped between onBackPressed and finish.
		if (isPopupExist()) {
			popupWindow.dismiss();
		}
		onBackPressed();
		labels = null;
		values = null;
		colors = null;
		cloudErrorDetail = null;
		ids = null;
		handler = null;
		popupWindow = null;
		finish();
	}

}
