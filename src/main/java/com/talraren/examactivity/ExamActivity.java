/*
 * Runs a timed exam in full-screen landscape: the paper and its questions arrive as JSON intent
 * extras, and each question gets one ViewPager page, followed by a final answer-card page. Answer
 * listeners write into your_answers by question index. A one-second Runnable on the shared handler
 * counts recLen down, and each page change charges the seconds spent on the page being left to
 * timesList. onOver grades each answer against rightAnswerList, posts an ExamInfo as JSON and
 * opens the result screen, or stays on the exam if the post throws. Abandoning sets giveUpFlag, so
 * the next timer tick finishes the activity.
 */
package com.talraren.examactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talraren.domain.ExamDetail;
import com.talraren.domain.ExamInfo;
import com.talraren.domain.Paper;
import com.talraren.domain.PaperArd;
import com.talraren.domain.PaperDetailArd;
import com.talraren.domain.Question;
import com.talraren.domain.User;
import com.talraren.mainpage.MainFragmentActivity;
import com.talraren.utils.ExitApplication;
import com.talraren.utils.FormatUtil;
import com.talraren.utils.HttpUtil;
import com.talraren.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.test.guide.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class ExamActivity extends MyActivity{
	/**
     * 自动下一题消息
     */
    private static final int AUTO_NEXT_MSG = 291;
    /**
     * 考试所属课程类
     */
    private PaperArd paperArd;
    /**
     * 考试所属题目具体信息类
     */
    private List<PaperDetailArd> paperDetailList;
    /**
     * 试卷名
     */
    private String exam_name;
    /**
     * 剩余考试时间(秒)
     */
    private long recLen;
	/**
	 * 考试用时统计
	 */
	private long[] timesList;
	/**
	 * 当切换到考试主页面，记录当前剩余考试时间
	 */
	private long pagerInitTime;
	/**
	 * 记录学员答案
	 */
	private String[] your_answers;
	/**
	 * 记录标准答案
	 */
	private LinkedHashMap<Integer, String> rightAnswerList;
	
	/**
	 * The answer-card page is the last entry of viewList, after one page per question, and card()
	 * rebuilds it each time it is selected.
	 */
	private View cardView;
	
	/**
	 * 题型标题栏
	 */
	private TextView questionTypeView;
	
	/**
	 * 倒计时
	 */
	private TextView countDownView;
	
	/**
     * 当前题号
     */
	private TextView currentIndexView;
	/**
	 * 1-based number of the page now shown. It equals viewList.size() while the answer card is on
	 * screen, and it indexes timesList as currentIndex - 1.
	 */
	private int currentIndex = 1;
	/**
	 * 1-based number of the page shown before the latest page change; abandon uses it to leave the
	 * answer card and return to that page.
	 */
	private int primaryIndex = 1;
    // 开考时间
    private Date sDate = new Date();
	
	/**
     * 共享参数,记录是否设置了自动下一题
     */
    private SharedPreferences sharedPref;
    
    /**
     * 放弃考试标志
     */
    private boolean giveUpFlag = false;
	 /**
     * 自动下一题
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only AUTO_NEXT_MSG is handled. The timer Runnable is also posted to this handler, so
            // removeCallbacks(runnable) on it stops the countdown.
            switch (msg.what) {
                case AUTO_NEXT_MSG:
                    viewPager.arrowScroll(View.FOCUS_FORWARD);
                    break;
            }
        }
    };
    
    @Override  
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 设置横屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.exam_main);
		ExitApplication.getInstance().addActivity(this);
		
		// 加载数据
		loadData();
		// Order matters: loadData has already set recLen and paperDetailList, which the first tick
		// (one second from now), initView and initViewPager all read.
		handler.postDelayed(runnable, 1000);
		
		// 初始化控件
		initView();
		// 初始化ViewPager
		initViewPager();
	}
	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		LayoutInflater inflater = getLayoutInflater();
		// One inflated exam page per question, so page i shows question i. The card is appended
		// after them, giving size() + 1 pages.
		for (int i = 0; i < paperDetailList.size(); i++) {
			View examView = inflater.inflate(R.layout.exam, null);
			viewList.add(examView);
		}
		// 添加答题卡布局
		cardView = inflater.inflate(R.layout.card, null);
		viewList.add(cardView);
		
		// 初始化考试用时统计对象，从开考时的剩余时间开始计
		timesList = new long[viewList.size()];
		// timesList has a slot for every page, the card included. pagerInitTime marks the
		// remaining time when the current page was entered, starting from the full exam time.
		pagerInitTime = recLen;
		
		// 设置适配器
		viewPager = (ViewPager) findViewById(R.id.guidePages);
		viewPager.setAdapter(new ExamPageAdapter());
		// 设置监听器
		viewPager.setOnPageChangeListener(new ExamPageChangeListener());
		// card() reads your_answers, so it has to run after loadData; at this point every cell is
		// still unanswered.
		card(cardView);
	}
	/**
	 * 初始化界面控件
	 */
	private void initView(){
		questionTypeView = (TextView) findViewById(R.id.exam_titlebar_title);
		countDownView = (TextView) findViewById(R.id.exam_bottom_countdown);
		currentIndexView = (TextView) findViewById(R.id.exam_bottom_currentIndex);
		
		// Shows the first question's header; get(0) throws on an empty question list, so the paper
		// needs at least one question.
		String knowledgePointName = paperDetailList.get(0).getCourseMediaName();
		String questionTypeName = paperDetailList.get(0).getQuestionTypeName();
		questionTypeView.setText(knowledgePointName + " . " + questionTypeName);
		currentIndexView.setText(currentIndex + "/" + paperDetailList.size());
	}
	/**
	 * 加载数据
	 */
	private void loadData(){
		// getExamCourse also sets exam_name and recLen as side effects.
		paperArd = getExamCourse();						// 该试卷所属课程
		paperDetailList = getDataFromService();			// 该试卷所有试题
		// One slot per question, null until the user picks an answer.
		your_answers = new String[paperDetailList.size()];				// 实例化学员答案
		rightAnswerList = new LinkedHashMap<Integer, String>();			// 实例化标准答案
		
		// 实例化共享参数对象
		sharedPref = getSharedPreferences("shared_pref", MODE_PRIVATE);
	}
	/**
	 * 获取试卷信息
	 */
	public PaperArd getExamCourse(){
		String paperJson = getIntent().getStringExtra("paperJson");
		
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		PaperArd entity = gson.fromJson(paperJson, PaperArd.class);
		exam_name = entity.getName();
		// testtime is read in minutes and converted to seconds, e.g. 90 becomes 5400, the value
		// the timer counts down from.
		recLen =  entity.getTesttime() * 60;
		return entity;
	}
	/**
	 * 获取试题信息
	 */
	@SuppressWarnings("serial")
	private ArrayList<PaperDetailArd> getDataFromService() {
		String returnBack = getIntent().getStringExtra("questionGson");
		// The anonymous TypeToken subclass keeps the generic List<PaperDetailArd> type, so Gson
		// builds PaperDetailArd elements.
		Type listType = new TypeToken<List<PaperDetailArd>>() {}.getType();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		return gson.fromJson(returnBack, listType);
	}
	/**
	 * 加载答题卡布局
	 */
	private void card(View cardView) {
		// 准备放入Adapter的数据
		List<Map<String, Object>> cardListItems = new ArrayList<Map<String, Object>>();
		// One cell per question, titled with its 1-based number; MyAdapter also receives
		// your_answers.
		for (int i = 0; i < your_answers.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", String.valueOf(i + 1));
			cardListItems.add(map);
		}
		// 自定义Adapter
		MyAdapter adapter = new MyAdapter(this, your_answers, cardListItems);
		GridView gridView = (GridView) cardView.findViewById(R.id.card_gridview);
		gridView.setAdapter(adapter);
		
		// 设置监听器
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				// A grid position equals a page index, because the question pages come first in
				// viewList and in the same order.
				viewPager.setCurrentItem(position);
			}
		});
	}
	/**
	 * 加载控件
	 */
	private void initComponent(int position) {
		// Only question pages get answer controls; the card page, at index paperDetailList.size(),
		// is skipped.
		if (position < paperDetailList.size()) {
			if (readOneQuestion(position).equals("单选题")) {
				singleRadioGroup.setVisibility(View.VISIBLE);
				multiLayout.setVisibility(View.GONE);
				// Each listener captures this page's position, so its answer lands in your_answers
				// at the question's own index.
				singleRadioGroup.setOnCheckedChangeListener(new SingleChoiceCheckedChangeListener(position, singleRB1, singleRB2, singleRB3, singleRB4));
			} 
			else if (readOneQuestion(position).equals("多选题")) {
				singleRadioGroup.setVisibility(View.GONE);
				judgeRadioGroup.setVisibility(View.GONE);
				multiLayout.setVisibility(View.VISIBLE);
				// All four boxes get the same kind of listener; each one decides from the box id
				// which letter to add or remove.
				multiCB1.setOnCheckedChangeListener(new MultiChoiceCheckedChangeListener(position, multiCB1, multiCB2, multiCB3, multiCB4));
				multiCB2.setOnCheckedChangeListener(new MultiChoiceCheckedChangeListener(position, multiCB1, multiCB2, multiCB3, multiCB4));
				multiCB3.setOnCheckedChangeListener(new MultiChoiceCheckedChangeListener(position, multiCB1, multiCB2, multiCB3, multiCB4));
				multiCB4.setOnCheckedChangeListener(new MultiChoiceCheckedChangeListener(position, multiCB1, multiCB2, multiCB3, multiCB4));
			} 
			else if (readOneQuestion(position).equals("判断题")) {
				singleRadioGroup.setVisibility(View.GONE);
				multiLayout.setVisibility(View.GONE);
				judgeRadioGroup.setVisibility(View.VISIBLE);
				judgeRadioGroup.setOnCheckedChangeListener(new JudgeCheckedChangeListener(position, judgeRB1, judgeRB2));
			}
		}
	}
	/**
	 * 显示上一题、下一题、答题卡时的题目
	*/
	public String readOneQuestion(int position) {
		// Fills the question text and, for single and multiple choice, the four option labels. It
		// records the question's standard answer under its index and returns the type name that
		// initComponent branches on.
		PaperDetailArd paperDetailArd = paperDetailList.get(position);
		String qcontent = paperDetailArd.getQcontent();
		String questionTypeName = paperDetailArd.getQuestionTypeName();
		questionTitle.setText((position + 1) + ". " + qcontent);
		
		if (questionTypeName.equals("单选题")) {
			singleRB1.setText(paperDetailArd.getChoiceA());
			singleRB2.setText(paperDetailArd.getChoiceB());
			singleRB3.setText(paperDetailArd.getChoiceC());
			singleRB4.setText(paperDetailArd.getChoiceD());
		} 
		else if (questionTypeName.equals("多选题")) {
			multiCB1.setText(paperDetailArd.getChoiceA());
			multiCB2.setText(paperDetailArd.getChoiceB());
			multiCB3.setText(paperDetailArd.getChoiceC());
			multiCB4.setText(paperDetailArd.getChoiceD());
		}
		// rightAnswerList is filled only here, as pages are built, and onOver looks answers up by
		// the same index.
		rightAnswerList.put(position, paperDetailArd.getAnswer());
		return questionTypeName;
	}
	
	/**
	 * 上一题
	 */
	public void onExamGoPre(View button){
		viewPager.arrowScroll(View.FOCUS_BACKWARD);
	}
	/**
	 * 下一题
	 */
	public void onExamGoNext(View button){
		viewPager.arrowScroll(View.FOCUS_FORWARD);
	}
	/**
	 * 交卷方法
	 */
	public void onExamSubmission(View button){
		// Counts answered questions. An empty string, which is left when every box of a
		// multiple-choice question is unchecked, counts as unanswered. E.g. 20 questions with 17
		// answered give a prompt about 3 unfinished ones.
		int num = 0;
		for (int i = 0; i < your_answers.length; i++) {
			if (your_answers[i] != null && !your_answers[i].isEmpty()) {
				num++;
			}
		}
		String titleString = "您还有" + (paperDetailList.size() - num) + "道题未完成，确定交卷吗？";
		if (paperDetailList.size() - num == 0)
			titleString = "您确定交卷吗？";
		new AlertDialog.Builder(this)
		.setTitle(titleString)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the confirm button submits; cancel just closes the dialog.
					onOver();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}).create().show();
	}

	/**
	 * 查看答题卡
	 */
	public void onExamCard(View button){
		// viewList.size() is one past the last index; the pager places it on the last page, the
		// answer card.
		viewPager.setCurrentItem(viewList.size());
		questionTypeView.setText(exam_name);
		currentIndexView.setText("");
	}
	/**
	 * 放弃考试
	 */
	public void goBack(View button){
		abandon();
	}
	
	 /**
     * 放弃
     */
    private void abandon() {
    	// On the answer card, back returns to the page shown before it instead of asking to
    	// abandon. E.g. coming from question 5, primaryIndex is 5 and page index 4 is selected.
    	if (currentIndex == viewList.size()) {
			viewPager.setCurrentItem(primaryIndex - 1);
		}
    	else {
    		new AlertDialog.Builder(this)
    		.setTitle("确定放弃本次考试吗？")
    		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					// The flag makes the next timer tick call finish() instead of counting
    					// down or submitting.
    					giveUpFlag = true;
    					onBackPressed();
    					finish();
    				}
    			})
    			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    				}
    			}).create().show();
		}
    	
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is routed to abandon instead of the default handling.
            abandon();
        }
        return false;
    }
	/**
	 * 考试结束调用方法
	 */
	private void onOver(){
		// 当前页的用时计到交卷为止
		timesList[currentIndex - 1] += pagerInitTime - recLen;
		pagerInitTime = recLen;
		// Sums the scores of correctly answered questions only.
		Double scoreDouble = 0.0;
		List<ExamDetail> examDetails = new ArrayList<ExamDetail>();
		for (int i = 0; i < your_answers.length; i++) {
			ExamDetail examDetail = new ExamDetail();
			
			Question question = new Question();
			question.setId(paperDetailList.get(i).getQuestionId());
			examDetail.setQuestion(question);
			examDetail.setUsetime(timesList[i]);
			
			// ifright is "-1" for no answer, "1" with the question's score for a match with the
			// standard answer, and "0" with score 0 otherwise.
			examDetail.setIfright("-1");
			if(your_answers[i] != null){
				// Multiple-choice letters are stored in click order, so they go through
				// FormatUtil.stringSort before the exact string comparison with the standard
				// answer.
				your_answers[i] = FormatUtil.stringSort(your_answers[i]);
				examDetail.setUanswer(your_answers[i]);
				if (your_answers[i].equals(rightAnswerList.get(i))){
					examDetail.setIfright("1");
					examDetail.setScore(paperDetailList.get(i).getScore());
					scoreDouble += paperDetailList.get(i).getScore();
				} else {
					examDetail.setIfright("0");
					examDetail.setScore(0.0);
				}
			} 
			else {
				examDetail.setUanswer(null);
				examDetail.setScore(0.0);
			}
			examDetails.add(examDetail);
		}
		
	    //封装考试信息类
		ExamInfo examInfo = new ExamInfo();
		User user = new User();
		user.setLoginName(MainFragmentActivity.jobno);
		user.setName(MainFragmentActivity.userName);
		examInfo.setUser(user);
		examInfo.setSdate(sDate);
		examInfo.setEdate(new Date());
		examInfo.setScore(scoreDouble);	
		// The exam passes when the total reaches passscore, and credit is then the paper's score.
		// E.g. 15 correct questions worth 2 each give 30, which passes a passscore of 30.
		if(scoreDouble >= paperArd.getPassscore()) {
			examInfo.setIfpass("1");
			examInfo.setCredit(paperArd.getScore());
		} else {
			examInfo.setIfpass("0");
			examInfo.setCredit(0.0);
		}
		Paper paper = new Paper();
		paper.setId(paperArd.getId());
		examInfo.setPaper(paper);
		examInfo.setExamDetails(new HashSet<ExamDetail>(examDetails));
		
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		String studentTestJson = gson.toJson(examInfo);
		String url = "http://exam.example:8080/fe/androidExamInfo_addTestResult.action";
		try {
			HttpUtil.postRequest(url, studentTestJson);
		} catch (Exception e1) {
			Log.e("test", "网络异常");
			e1.printStackTrace();
			// 没有交上去：留在考试界面，可以再交
			ToastUtils.showToast(ExamActivity.this, "网络异常，交卷失败");
			return;
		}
			
			// The countdown stops only after a successful post, so no later tick can call onOver a
			// second time.
			handler.removeCallbacks(runnable);
			Intent intent = new Intent(ExamActivity.this, ExamResultActivity.class);
			startActivity(intent);
			finish();
	}
	
	/**
     * ViewPager适配器
     * 
     */
    private class ExamPageAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	// Adds the page, then lets loadComponent and initComponent bind its controls; through
        	// readOneQuestion this also records the question's standard answer.
        	container.addView(viewList.get(position), 0);
        	loadComponent(position);
        	initComponent(position);
            return viewList.get(position);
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
            // Pages are keyed by their own View, since instantiateItem returns the view itself.
            return view == object;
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
        	// 离开的页记上从进入到现在的用时
        	timesList[currentIndex - 1] += pagerInitTime - recLen;
        	// Example: entering page 3 at 1700 s remaining and leaving at 1650 s adds 50 to
        	// timesList[2]; the new page then counts from 1650.
        	pagerInitTime = recLen;
        	primaryIndex = currentIndex;
        	currentIndex = pageIndex + 1;
        	currentIndexView.setText(currentIndex + "/" + paperDetailList.size());
            // Question pages show their course media and question type. The card page, one past
            // the last question, is rebuilt so it reflects the current answers, and it shows the
            // exam name.
            if (pageIndex < paperDetailList.size()) {
            	String examTempTypeName = paperDetailList.get(pageIndex).getQuestionTypeName();
        		questionTypeView.setText(paperDetailList.get(pageIndex).getCourseMediaName() + " . " + examTempTypeName);
            } else {
            	card(cardView);
            	questionTypeView.setText(exam_name);
            	currentIndexView.setText("");
            }
        }
    }
    
    /**
     * 单选题完成情况监听类
     * 
     */
    private class SingleChoiceCheckedChangeListener implements RadioGroup.OnCheckedChangeListener{
    	int position;
    	RadioButton b1, b2, b3, b4;
    	public SingleChoiceCheckedChangeListener(int position,
    			RadioButton b1, RadioButton b2,
    			RadioButton b3, RadioButton b4) {
			super();
			this.position = position;
			this.b1 = b1;
			this.b2 = b2;
			this.b3 = b3;
			this.b4 = b4;
		}
		@Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Maps the checked button to A to D; an id matching none of them leaves the answer
			// unchanged.
			if (checkedId == b1.getId()) {
				your_answers[position] = "A";
			} else if (checkedId == b2.getId()) {
				your_answers[position] = "B";
			} else if (checkedId == b3.getId()) {
				your_answers[position] = "C";
			} else if (checkedId == b4.getId()) {
				your_answers[position] = "D";
			}
			// 自动跳转到下一页
			if (sharedPref.getBoolean("autoNext", true)) {
				// After a pick, the page advances 200 ms later unless the autoNext preference is
				// false; it defaults to true when never set.
				handler.sendEmptyMessageDelayed(AUTO_NEXT_MSG, 200);
			}
        }
    }
    
    /**
     * 多选题完成情况监听类
     * 
     */
    private class MultiChoiceCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    	int position;
    	CheckBox cb1, cb2, cb3, cb4;
    	public MultiChoiceCheckedChangeListener(int position,
    			CheckBox cb1, CheckBox cb2,
    			CheckBox cb3, CheckBox cb4) {
			super();
			this.position = position;
			this.cb1 = cb1;
			this.cb2 = cb2;
			this.cb3 = cb3;
			this.cb4 = cb4;
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (buttonView.getId() == cb1.getId()) {
				checkedChange(isChecked, "A");
			} else if (buttonView.getId() == cb2.getId()) {
				checkedChange(isChecked, "B");
			} else if (buttonView.getId() == cb3.getId()) {
				checkedChange(isChecked, "C");
			} else if (buttonView.getId() == cb4.getId()) {
				checkedChange(isChecked, "D");
			}
		}
		
		private void checkedChange(boolean isChecked, String choice) {
			// Checking appends the letter if it is not already there, and unchecking deletes it,
			// so clearing every box leaves an empty string rather than null. E.g. checking C then
			// A gives "CA", and unchecking C then gives "A".
			if (isChecked) {
				if (your_answers[position] == null) {
					your_answers[position] = choice;
				} else if (!your_answers[position].contains(choice)) {
					your_answers[position] += choice;
				}
			} else {
				if (your_answers[position].contains(choice)) {
					your_answers[position] = your_answers[position].replaceAll(choice, "");
				}
			}
		}
	
    }
    private class JudgeCheckedChangeListener implements RadioGroup.OnCheckedChangeListener{
    	int position;
    	RadioButton rb1, rb2;
    	public JudgeCheckedChangeListener(int position, RadioButton rb1,
    			RadioButton rb2) {
			super();
			this.position = position;
			this.rb1 = rb1;
			this.rb2 = rb2;
		}
		@Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Judge answers are stored as "1" for the first button and "0" for the second.
			if (checkedId == rb1.getId()) {
				your_answers[position] = "1";
			} else if (checkedId == rb2.getId()) {
				your_answers[position] = "0";
			}
			// 自动跳转到下一页
			if (sharedPref.getBoolean("autoNext", true)) {
				handler.sendEmptyMessageDelayed(AUTO_NEXT_MSG, 200);
			}
        }
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	paperArd = null;
    	paperDetailList = null;
    	timesList = null;
    	cardView = null;
    	rightAnswerList = null;
    	your_answers = null;
    	// Stops the countdown so no tick runs after destruction.
    	handler.removeCallbacks(runnable);
    	runnable = null;
    }
    
    /**
     * 答题计时器
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            // handler自带方法实现定时器
        		if (recLen > 0 && !giveUpFlag) {
        			// Each tick removes one second and shows the rest through
        			// FormatUtil.timeFormat. It reposts itself only while time remains and the
        			// exam has not been abandoned.
        			recLen--;
        			countDownView.setText(FormatUtil.timeFormat(recLen));
        			handler.postDelayed(this, 1000);
        		}
        		else if (giveUpFlag) {
        			// Abandon path: close without submitting.
        			finish();
				}
        		else {
        			// Time is up, so the exam is submitted automatically. E.g. at recLen 1 the
        			// tick shows 0 and reposts, and the next tick reaches this branch.
        			onOver();
        		}
        }
    };
}
