/*
 * Runs a practice session for one course's questions. onCreate shows a blocking spinner and
 * fetches the question list as JSON on a background thread. The handler then runs on the main
 * thread and builds one ViewPager page per question plus a final answer-card page. Each question
 * page is filled and wired when the adapter instantiates it, and listeners tied to that page's
 * position write the user's choice into your_answers, which the show-answer button compares
 * against rightAnswerList. currentIndex and primaryIndex track the current and previous page, and
 * collected question ids are kept per user number as JSON in shared preferences.
 */
package com.talraren.practice;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talraren.domain.QuestionArd;
import com.talraren.examactivity.MyActivity;
import com.talraren.examactivity.MyAdapter;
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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DoPracticeActivity extends MyActivity implements GoBackAndReleaseRes {
	/**
	 * Message code that advances the pager one page; it is posted 200 ms after a single-choice or
	 * true/false answer when the autoNext preference is on.
	 */
	private static final  int AUTO_NEXT_MSG=0x123;
	private TextView questionTypeView;
	private TextView countDownView;//倒计时 查看答案
	private TextView cardTextView;
	private LinearLayout bottomLayout;
	private TextView currentIndexView;
	private Button collectButton; //收藏按钮
	
	private List<QuestionArd> questionList;
	private View cardView;
	private String userno=MainFragmentActivity.jobno;
	/**
	 * JSON read from the myCollected preference once the questions arrive; the default "{}" means
	 * nothing was ever saved.
	 */
	String preCollectedData=null;
	/**
	 * Question ids collected by the current user; getCollectedData replaces this set with the
	 * saved one when one exists.
	 */
	Set<Long>  myCollectedQuestionIds=new HashSet<Long>();
	/**
	 * All users' collected ids keyed by user number; the whole map is written back on every
	 * collect.
	 */
	Map<String, Set<Long>>  appCollectedMap=new HashMap<String, Set<Long>>();
	Gson gson=new GsonBuilder().create();
	
	/**
	 * One slot per question, indexed by page position, and null until answered. It holds letters
	 * "A" to "D" for choice questions and "1" or "0" for true/false.
	 */
	private String[] your_answers;
	/**
	 * Right answer per page position. It is filled only as readOneQuestion runs for a page, so it
	 * has entries only for pages the pager has built.
	 */
	private LinkedHashMap<Integer, String> rightAnswerList;
	/**
	 * 1-based number of the shown page. With 5 questions, pages 0 to 4 give 1 to 5 and the card
	 * page gives 6, which equals viewList.size().
	 */
	private int currentIndex=1;
	/**
	 * 1-based number of the page shown before the current one, used to leave the card page.
	 */
	private int primaryIndex=1;
	private SharedPreferences sharedPref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		setContentView(R.layout.exam_main);
		ExitApplication.getInstance().addActivity(this); //添加到Activity容器中便于销毁
		initView();
		// The same code is stored as the message's what, so the handler's matching case receives
		// the result.
		loadData(4659);
	}
	
	private void initView() {
		questionTypeView = (TextView) findViewById(R.id.exam_titlebar_title);
		countDownView = (TextView) findViewById(R.id.exam_bottom_countdown);
		cardTextView = (TextView) findViewById(R.id.exam_titlebar_submission);
		bottomLayout = (LinearLayout) findViewById(R.id.exam_bottom_layout);
		collectButton = (Button) findViewById(R.id.exam_bottom_submission);  //收藏按钮
		currentIndexView=(TextView) findViewById(R.id.exam_bottom_currentIndex);
		collectButton.setText("加入收藏");
		countDownView.setText("查看答案");
	}
	
	private void initViewPager() {
		LayoutInflater inflater=getLayoutInflater();
		// Question pages come first and in questionList order, so page index, question index and
		// your_answers index all agree; the card page is added last.
		for (int i = 0,size=questionList.size(); i < size; i++)
			viewList.add(inflater.inflate(R.layout.exam, null));
		cardView=inflater.inflate(R.layout.card, null);
		viewList.add(cardView);

		viewPager = (ViewPager) findViewById(R.id.guidePages);
		viewPager.setAdapter(new ExamPageAdapter());//设置适配器
		viewPager.setOnPageChangeListener(new ExamPageChangeListener()); //设置页面改变事件监听器
	}

	//处理自动翻页和数据加载完成的消息
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Scheduled by the answer listeners; arrowScroll moves focus forward to the next
				// page.
				case AUTO_NEXT_MSG:
					viewPager.arrowScroll(View.FOCUS_FORWARD);//翻到下一个页面
					break;
				case 4659:
					// Gson returns null for a null body, so a failed request lands here with no
					// list. Without questions the user is told, the buttons that need them are
					// hidden, and the dialog is still dismissed below.
					if (msg.obj != null && !((List<QuestionArd>) msg.obj).isEmpty()) {
						questionList = (List<QuestionArd>) msg.obj;
						your_answers=new String[questionList.size()];	
						rightAnswerList=new LinkedHashMap<Integer, String>();	
						// Preferences are opened here rather than in onCreate, so sharedPref is
						// set only when questions exist; the collect button and the autoNext
						// checks read it.
						sharedPref=getSharedPreferences("shared_pref", MODE_PRIVATE);
						preCollectedData=sharedPref.getString("myCollected", "{}");
						// Order matters: the pages must exist before initData2View builds the
						// card, and preCollectedData must be read before getCollectedData parses
						// it.
						initViewPager();
						initData2View(); //初始化导航的题型
						getCollectedData();
					} else {
						ToastUtils.showToast(DoPracticeActivity.this, msg.obj == null ? "获取数据失败" : "暂无试题");
						bottomLayout.setVisibility(View.INVISIBLE);
						cardTextView.setVisibility(View.INVISIBLE);
					}
					// Dismissed on both branches so the non-cancelable dialog does not stay up.
					progressDialog.dismiss();
					break;
	
				default:
					break;
			}
		}
	};
	
	/**
	 * Builds the answer card and wires the show-answer button, then sets the title bar from the
	 * first question and the counter to "1/n".
	 */
	private void initData2View() {
		card(cardView);
		countDownView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// currentIndex is 1-based, hence the -1 to reach the shown page and its answer
				// slot.
				viewList.get(currentIndex-1).findViewById(R.id.practice_parse).setVisibility(View.VISIBLE);
				TextView uAnswer=(TextView) viewList.get(currentIndex-1).findViewById(R.id.exam_parse_useranswer);
				TextView checkView=(TextView) viewList.get(currentIndex-1).findViewById(R.id.exam_parse_useranswer_check);
				// Starts as wrong so that an unanswered or mismatched question shows wrong; only
				// an exact match below flips it.
				checkView.setText("错误");
				if (your_answers[currentIndex-1]!=null) {
					// The value returned by FormatUtil.stringSort is stored back, so multi-choice
					// letters picked in any order (say "CA") are compared in that form against the
					// stored right answer.
					your_answers[currentIndex-1] = FormatUtil.stringSort(your_answers[currentIndex-1]);
					uAnswer.setText(your_answers[currentIndex-1]);
					// True/false answers are stored as "1" and "0" and are shown as labels instead
					// of the codes.
					if ("1".equals(your_answers[currentIndex-1])) {
						uAnswer.setText("正确");
					}else if ("0".equals(your_answers[currentIndex-1])) {
						uAnswer.setText("错误");
					}
					if (your_answers[currentIndex-1].equals(rightAnswerList.get(currentIndex-1))) {
						checkView.setText("正确");
					}
				}
			}
		});
		
		String knowledgePointName=questionList.get(0).getCourseMediaName();
		String questionTypeName=questionList.get(0).getQuestionTypeName();
		questionTypeView.setText(knowledgePointName+" . "+ questionTypeName);  //这里高亮的题型
		currentIndexView.setText(currentIndex+"/"+questionList.size());
	}
	
	ProgressDialog progressDialog;
	/**
	 * Shows a spinner the user cannot cancel, then fetches off the main thread. The result is
	 * handed back through the handler because views may only be touched on the main thread.
	 */
	private void loadData(final int what) {
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage("正在加载数据...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what=what;
				msg.obj = getDataFromService();
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	
	//从service层获取数据
	private List<QuestionArd> getDataFromService() {
		// The course id comes from the launching intent; a missing extra sends 0.
		String url="http://exam-server.example:8080/fe/androidMedia_getAllQuestion.action?id="+getIntent().getLongExtra("courseMediaId", 0L);
		String returnBack=null;
		// A failed request is only logged and leaves returnBack null, which gson then turns into a
		// null list.
		try {
			//开始把 id 发送到服务器
			returnBack = HttpUtil.postRequest(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Type listType = new TypeToken<List<QuestionArd>>() {}.getType();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		ArrayList<QuestionArd> list = null;
		// Malformed JSON is logged and also yields null, which the handler reports as a failed
		// fetch.
		try {
			list = gson.fromJson(returnBack, listType);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Rebuilds the grid from scratch, with one cell titled "1" to "n" per question, and gives the
	 * adapter your_answers, so calling it again shows the latest answers.
	 */
	private void card(View cardView) {
		List<Map<String, Object>> cardListItems = new ArrayList<Map<String,Object>>();
		for (int i = 0; i <your_answers.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", i+1+"");
			cardListItems.add(map);
		}
		MyAdapter adapter=new MyAdapter(this, your_answers ,cardListItems);
		GridView gridView=(GridView) cardView.findViewById(R.id.card_gridview);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long rowId) {
				// A cell's position equals its question's page index because the question pages
				// come before the card.
				viewPager.setCurrentItem(position);
			}
		});
	}
	
	//初始化控件
	private void initComponent(final int position) {
		// The card page has position questionList.size() and has no question widgets to set up.
		if (position<questionList.size()) {
			practiceParse.setVisibility(View.GONE);
			// readOneQuestion fills the page's texts and records the right answer as it returns
			// the type name; it runs again in each else-if that is reached.
			if (readOneQuestion(position).equals("单选题")) {
				singleRadioGroup.setVisibility(View.VISIBLE);
				multiLayout.setVisibility(View.GONE);
				// The listener captures position, so answers land in this question's slot whatever
				// page is showing when it fires.
				singleRadioGroup.setOnCheckedChangeListener(new SingleChoiceCheckedChangeListener(position, singleRB1, singleRB2, singleRB3, singleRB4));
			}else if (readOneQuestion(position).equals("多选题")) {
				singleRadioGroup.setVisibility(View.GONE);
				judgeRadioGroup.setVisibility(View.GONE);
				multiLayout.setVisibility(View.VISIBLE);
				// All four boxes share one listener type; each instance tells its box apart by
				// view id.
				multiCB1.setOnCheckedChangeListener(new MultiChoiceCheckedChangeListener(position, multiCB1, multiCB2, multiCB3, multiCB4));
				multiCB2.setOnCheckedChangeListener(new MultiChoiceCheckedChangeListener(position, multiCB1, multiCB2, multiCB3, multiCB4));
				multiCB3.setOnCheckedChangeListener(new MultiChoiceCheckedChangeListener(position, multiCB1, multiCB2, multiCB3, multiCB4));
				multiCB4.setOnCheckedChangeListener(new MultiChoiceCheckedChangeListener(position, multiCB1, multiCB2, multiCB3, multiCB4));
			}else if (readOneQuestion(position).equals("判断题")) {
				singleRadioGroup.setVisibility(View.GONE);
				multiLayout.setVisibility(View.GONE);
				judgeRadioGroup.setVisibility(View.VISIBLE);
				judgeRadioGroup.setOnCheckedChangeListener(new JudgeCheckedChangeListener(position, judgeRB1, judgeRB2));
			}
		}
	}
	
	//获取当前页的数据
	public String readOneQuestion(int position) {
		// Fills the question widgets for this position and, as a side effect, records its right
		// answer in rightAnswerList.
		QuestionArd question=questionList.get(position);
		this.questionTitle.setText((position+1)+". "+question.getQcontent());//设置题目
		
		String questionTypeName=question.getQuestionTypeName();
		if (questionTypeName.equals("单选题")) {
			singleRB1.setText(question.getChoiceA());
			singleRB2.setText(question.getChoiceB());
			singleRB3.setText(question.getChoiceC());
			singleRB4.setText(question.getChoiceD());		
		}else if (questionTypeName.equals("多选题")) {
			multiCB1.setText(question.getChoiceA());
			multiCB2.setText(question.getChoiceB());
			multiCB3.setText(question.getChoiceC());
			multiCB4.setText(question.getChoiceD());
		}
		rightAnswerList.put(position, question.getAnswer());
		this.parseRightAnswer.setText(question.getAnswer());
		// True/false right answers arrive as "1" or "0" and are shown as labels.
		if ("1".equals(question.getAnswer())) {
			parseRightAnswer.setText("正确");
		}else if ("0".equals(question.getAnswer())) {
			parseRightAnswer.setText("错误");
		}
		this.parseContent.setText(question.getDescription());
		return questionTypeName;
	}
	
	//上一题   触摸事件 ，使上一个页面浏览
	public void onExamGoPre(View button) {
		viewPager.arrowScroll(View.FOCUS_BACKWARD);
	}
	
	//下一题  触摸事件 ，使下一个页面浏览
	public void onExamGoNext(View button) {
		viewPager.arrowScroll(View.FOCUS_FORWARD);
	}
	
	//直接去答题纸
	public void onExamCard(View button) {
		// ViewPager clamps an index past the end to its last page, which is the card page.
		viewPager.setCurrentItem(viewList.size());
		bottomLayout.setVisibility(View.INVISIBLE);
		questionTypeView.setText(questionList.get(0).getCourseMediaName()+" . "+"答题卡");
		currentIndexView.setText("");
		cardTextView.setVisibility(View.INVISIBLE);
	}
	
	//返回主界面按钮，模拟按返回键
	public void goBack(View button) {
		// currentIndex equals viewList.size() only on the card page. There, back returns to the
		// page shown before it; for example, primaryIndex 3 selects page index 2, which is
		// question 3. On any other page it leaves the activity.
		if (currentIndex==viewList.size()) 
			viewPager.setCurrentItem(primaryIndex-1);
		else 
			goBackAndRelease();
	}
	
	//重写onKeyDown方法，监听back按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {//按下的如果是BACK
			if (currentIndex==viewList.size()) 
				viewPager.setCurrentItem(primaryIndex-1);
			else 
				goBackAndRelease();
		}
		// Returns false for every key, so the event is reported as not consumed.
		return false;
	}
	
	//提交答案  在练习中，是收藏
	public void onExamSubmission(View button) {
		// Uses the shown question's id; the set ignores collecting the same question twice.
		myCollectedQuestionIds.add(questionList.get(currentIndex-1).getId());
		appCollectedMap.remove(userno);
		appCollectedMap.put(userno,myCollectedQuestionIds);
		// The whole map for all users is written as JSON and overwrites the previous myCollected
		// value; commit writes synchronously.
		sharedPref.edit().putString("myCollected", gson.toJson(appCollectedMap)).commit();
		ToastUtils.showToast(this, "收藏成功");
	}
	
	private void getCollectedData() {
		// Parses only when something was saved; otherwise appCollectedMap stays the empty map.
		if (!preCollectedData.equals("{}")) {
			Type listType = new TypeToken<HashMap<String,Set<Long>>>(){}.getType();
			// Replaces the map with the saved one, so other users' entries survive the next write
			// in onExamSubmission.
			appCollectedMap=gson.fromJson(preCollectedData,listType);
			if (appCollectedMap.containsKey(userno))
				myCollectedQuestionIds=appCollectedMap.get(userno);
		}
	}

	/**
	 * Pages are taken from the prebuilt viewList; each time a page is instantiated, its widgets
	 * are loaded and its listeners are wired for that position.
	 */
	private class ExamPageAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position), 0);
			loadComponent(position);
			// Runs after loadComponent for the same position.
			initComponent(position);
			return viewList.get(position);       //返回当前页的视图
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewList.get(position));		
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
	}
	
	private class ExamPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageSelected(int pageIndex) {
			// For example, with 5 questions, moving from question 3 to the card sets primaryIndex
			// 3 and currentIndex 6.
			primaryIndex=currentIndex; //上一页
			currentIndex=pageIndex+1; //当前页
			currentIndexView.setText(currentIndex+"/"+questionList.size());
			// Indexes below questionList.size() are questions; the one remaining index is the
			// card.
			if (pageIndex<questionList.size()) {
				String examTempTypeName=questionList.get(pageIndex).getQuestionTypeName();//获取当前页试题的类别名
				questionTypeView.setText(questionList.get(pageIndex).getCourseMediaName()+" . "+examTempTypeName);  //这里高亮的题型
				bottomLayout.setVisibility(View.VISIBLE);
				cardTextView.setVisibility(View.VISIBLE);
			}else {
				// Rebuilt on each visit so the grid reflects answers given since the last visit.
				card(cardView);	//刷新答题卡
				bottomLayout.setVisibility(View.INVISIBLE);
				questionTypeView.setText(questionList.get(0).getCourseMediaName()+" . "+"答题卡");
				currentIndexView.setText("");
				cardTextView.setVisibility(View.INVISIBLE);
			}   
		}
	}
	
	
	// -------------------------- 重写监听方法 ---------------------------------
	private class SingleChoiceCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
		int position;
		RadioButton b1,b2,b3,b4;
		public SingleChoiceCheckedChangeListener(int position, RadioButton b1, RadioButton b2, RadioButton b3, RadioButton b4) {
			this.position=position;
			this.b1=b1;
			this.b2=b2;
			this.b3=b3;
			this.b4=b4;
		}
		@Override
		public void onCheckedChanged(RadioGroup group, int checkId) {
			// Maps the checked button to a letter; a check id matching none of the four, such as
			// -1 when the group is cleared, leaves the answer unchanged.
			if (checkId==b1.getId()) {
				your_answers[position]="A";
			}else if (checkId==b2.getId()) {
				your_answers[position]="B";
			}else if (checkId==b3.getId()) {
				your_answers[position]="C";
			}else if (checkId==b4.getId()) {
				your_answers[position]="D";
			}
			// autoNext defaults to true when the preference was never set.
			if (sharedPref.getBoolean("autoNext", true)) {
				handler.sendEmptyMessageDelayed(AUTO_NEXT_MSG, 200);
			}
		}
	}
	
	private class MultiChoiceCheckedChangeListener implements CheckBox.OnCheckedChangeListener {
		int position;
		CheckBox cb1,cb2,cb3,cb4;
		public MultiChoiceCheckedChangeListener(int position, CheckBox cb1, CheckBox cb2, CheckBox cb3, CheckBox cb4) {
			this.position=position;
			this.cb1=cb1;
			this.cb2=cb2;
			this.cb3=cb3;
			this.cb4=cb4;
		}
		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			// Dispatches by view id because one listener class serves all four boxes.
			if (buttonView.getId()==cb1.getId()) checkedChange(isChecked, "A");
			else if (buttonView.getId()==cb2.getId()) checkedChange(isChecked, "B");
			else if (buttonView.getId()==cb3.getId()) checkedChange(isChecked, "C");
			else if (buttonView.getId()==cb4.getId()) checkedChange(isChecked, "D");
		}
		
		private void checkedChange(boolean isChecked,String answer) {
			// Checking adds the letter only once: checking A then C gives "AC", and checking C
			// again leaves it as "AC".
			if (isChecked) {
				if (your_answers[position]==null) {
					your_answers[position]=answer;
				}else if (!your_answers[position].contains(answer)) {
					your_answers[position]+=answer;
				}
			}else {
				// Unchecking removes the letter, so "AC" with A unchecked becomes "C". replaceAll
				// treats the letter as a regex, which for A to D matches just that letter.
				if (your_answers[position].contains(answer)) {
					your_answers[position]=your_answers[position].replaceAll(answer, "");
				}
			}
		}
	}
	
	private class JudgeCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
		RadioButton rb1,rb2;
		int position;
		
		public JudgeCheckedChangeListener(int position, RadioButton rb1, RadioButton rb2) {
			this.position=position;
			this.rb1=rb1;
			this.rb2=rb2;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkId) {
			// The first button records "1" and the second records "0", the same codes the right
			// answers use.
			if (checkId==rb1.getId()) {
				your_answers[position]="1";
			}else if (checkId==rb2.getId()) {
				your_answers[position]="0";
			}
			if (sharedPref.getBoolean("autoNext", true)) {
				handler.sendEmptyMessageDelayed(AUTO_NEXT_MSG, 200);
			}
		}
	
	}

	@Override
	public void goBackAndRelease() {
		// Runs the normal back handling first, then drops the references to the loaded data and
		// views and finishes the activity.
		onBackPressed();	
		questionList=null;
		cardView=null;
		preCollectedData=null;
		myCollectedQuestionIds=null;
		appCollectedMap=null;
		rightAnswerList=null;
		your_answers=null;
		progressDialog=null;
		handler=null;
		this.finish();
	}

}
