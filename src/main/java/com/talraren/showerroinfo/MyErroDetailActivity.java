/*
 * Shows one exam's wrongly answered questions as swipeable pages, lets the user reveal the correct
 * answer and explanation for the current page, and saves questions to a per-user collection.
 * onCreate sets up the toolbar views and a blocking progress dialog, then loadData fetches the
 * list on a worker thread and posts it to handler, which builds the pages on the main thread. When
 * a page is instantiated, the adapter fills its widgets through loadComponent, initComponent and
 * readOneQuestion, and the choice listeners write letters into your_answers at that page's index.
 * currentIndex is 1-based, is kept in step by ExamPageChangeListener, and tells the reveal and
 * collect buttons which question is shown.
 */
package com.talraren.showerroinfo;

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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talraren.domain.QuestionArd;
import com.talraren.examactivity.MyActivity;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyErroDetailActivity extends MyActivity implements GoBackAndReleaseRes{
	
	/**
	 * Message code for the delayed auto-advance; it must differ from 4659, the load-result code
	 * that handleMessage also checks.
	 */
	private static final int AUTO_NEXT_MSG = 291;

	private Button collectButton;
	
	private TextView countDownView;
	
	private TextView currentIndexView;  //当前索引
	ProgressDialog progressDialog;		//显示进度对话框
	private List<QuestionArd> questionList;   //问题集合

	/**
	 * Keyed by zero-based page index, so key 2 holds the correct answer of the third question.
	 */
	private LinkedHashMap<Integer, String> rightAnswerList; //存储正确答案的集合

	private TextView questionTypeView;			//试题类型,头部显示
	/**
	 * Indexed like rightAnswerList; it starts with the answers the server returned and is then
	 * overwritten by the choice listeners.
	 */
	private String[]  your_answers;				//存储用户答案
	private TextView subView;                   //交卷 按钮
	private SharedPreferences sharedPref;       //用户配置
	/**
	 * Copied from the static field when the activity is constructed, so a later change there is
	 * not seen here.
	 */
	private String userno=MainFragmentActivity.jobno;	//用户id
	
	//获取收藏数据
	String preCollectedData =null;
	/**
	 * Question ids this user has collected; the set ignores a duplicate id.
	 */
	Set<Long> myCollectedQuestionIds = new HashSet<Long>();
	/**
	 * Holds every user's collected ids keyed by user id; it is stored whole as JSON under
	 * "myCollected".
	 */
	Map<String, Set<Long>> appCollectedMap = new HashMap<String, Set<Long>>();
	Gson gson = new GsonBuilder().create();
	
	/**
	 * Page position 0 corresponds to currentIndex 1, so array lookups use currentIndex-1.
	 */
	private int currentIndex=1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.exam_main);
	    ExitApplication.getInstance().addActivity(this);
		
		initView();
		// 4659 is the message code handleMessage matches to receive the loaded list.
		loadData(4659);
	}
	
	/**
	 * Inflates one page view per question, so the page count equals the list size.
	 */
	private void initViewPager(){
		LayoutInflater inflater = getLayoutInflater();
		for( int i=0; i< questionList.size();i++){
			viewList.add(inflater.inflate(R.layout.exam, null));
		}
		
		viewPager = (ViewPager)findViewById(R.id.guidePages);
		
		viewPager.setAdapter(new ExamPageAdapter());
		viewPager.setOnPageChangeListener(new ExamPageChangeListener());
	}
	
	/**
	 * The dialog cannot be cancelled, and handleMessage dismisses it on both a successful and an
	 * empty or failed load.
	 */
	private void initView(){
		progressDialog =  new ProgressDialog(this);
		progressDialog.setMessage("数据加载中……");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);
		progressDialog.show();
	
		questionTypeView=(TextView) findViewById(R.id.exam_titlebar_title);
		subView = (TextView)findViewById(R.id.exam_titlebar_submission);
		subView.setVisibility(View.INVISIBLE);
		
		collectButton = (Button)findViewById(R.id.exam_bottom_submission);
		collectButton.setText("加入收藏");
		currentIndexView = (TextView)findViewById(R.id.exam_bottom_currentIndex);
		countDownView = (TextView)findViewById(R.id.exam_bottom_countdown);
		countDownView.setText("查看答案");
		
		
	}
	
	private void initData2View(){
		//实现得到正确答案和用户答案
		this.your_answers = new String[questionList.size()];
		for(int i=0; i<questionList.size();i++){
			this.rightAnswerList.put(i,questionList.get(i).getAnswer());
			your_answers[i]=questionList.get(i).getUanswer();				        
		}

		// The reveal button works on the page at currentIndex-1 and shows that page's explanation
		// panel.
		countDownView.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
						
						viewList.get(currentIndex-1).findViewById(R.id.practice_parse).setVisibility(View.VISIBLE);
						TextView uAnswer = (TextView)viewList.get(currentIndex-1).findViewById(R.id.exam_parse_useranswer);
						TextView checkView = (TextView)viewList.get(currentIndex-1).findViewById(R.id.exam_parse_useranswer_check);
						// Defaults to wrong and is changed only when the stored answer equals the
						// correct one, so a missing answer shows as wrong.
						checkView.setText("错误");
						if( your_answers[currentIndex-1]!=null ){
							
							// The value from stringSort is written back, so the comparison below
							// and later reveals use it.
							your_answers[currentIndex-1] = FormatUtil.stringSort(your_answers[currentIndex-1]);
							uAnswer.setText(your_answers[currentIndex-1]);
							// True/false answers are stored as "1" and "0", so they are shown as
							// words rather than digits.
							if( "1".equals(your_answers[currentIndex-1]) ){
								uAnswer.setText("正确");
							}else if( "0".equals(your_answers[currentIndex-1]) ){
								uAnswer.setText("错误");
							}
							
							// For example, a stored "1" against a correct answer of "1" marks the
							// check as correct; the comparison is on the exact strings.
							if (your_answers[currentIndex-1].equals(rightAnswerList.get(currentIndex-1))) {
								checkView.setText("正确");
							} 
						}
					}
		});
		
		// The header starts with the first question's course and type; onPageSelected updates it
		// as pages change.
		String knowledgePointName = questionList.get(0).getCourseMediaName();
		String questionTypeName = questionList.get(0).getQuestionTypeName();
		questionTypeView.setText(knowledgePointName+" . "+questionTypeName);
		currentIndexView.setText(currentIndex+ "/"+ questionList.size());
		
	}
	
	/**
	 * The network call runs off the main thread; only the handler touches the views.
	 */
	private void loadData(final int what){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The message goes to the handler's thread, the main thread on which the activity
				// constructed it; obj is null if the request or the parse failed.
				Message msg=handler.obtainMessage();
				msg.what= what;
				msg.obj=getDataFromService();
				handler.sendMessage(msg);
				
				
			}
		}).start();
		
	}
	
	private List<QuestionArd> getDataFromService(){
		// A missing extra gives an id of 0.
		Long examInfoId = getIntent().getLongExtra("examInfoId", 0L);
		String url = "http://exam-server.example:8080/fe/androidExamInfo_errorQuestionList.action?examInfoId="+ examInfoId + "&userid="+userno;
		String returnBack=null;
		
	    try {
			returnBack=HttpUtil.postRequest(url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
	    Type listType = new TypeToken<List<QuestionArd>>() {}.getType();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss") .create();
		List<QuestionArd> entityList = null;
		try {
			// If the request failed, returnBack is null and Gson returns null, which the handler
			// reports as a load failure.
			entityList = gson.fromJson(returnBack, listType);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return entityList;
	}
	
	//使handler与主线程交互实现初始化填充控件视图的界面
	private Handler handler= new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// The auto-advance message scrolls forward one page.
			if (msg.what == AUTO_NEXT_MSG) {
				viewPager.arrowScroll(View.FOCUS_FORWARD);
					
			} else if( msg.what == 4659 ){
				// A null list means the fetch or parse failed and an empty list means there are no
				// wrong questions; both hide the bottom bar and stop before any page is built.
				questionList = (List<QuestionArd>) msg.obj;
				//没有取到错题时提示，并隐藏需要错题的按钮
				if( questionList == null || questionList.isEmpty() ){
					ToastUtils.showToast(MyErroDetailActivity.this, questionList == null ? "获取数据失败" : "暂无错题");
					findViewById(R.id.exam_bottom_layout).setVisibility(View.INVISIBLE);
					progressDialog.dismiss();
					return;
				}
				// Order matters here: rightAnswerList must exist before initData2View fills it,
				// and viewList must be built before the reveal listener indexes it; sharedPref
				// must be set before getCollectedData reads it.
				rightAnswerList = new LinkedHashMap<Integer, String>();
				
				sharedPref = getSharedPreferences("shared_pref", MODE_PRIVATE);
				preCollectedData = sharedPref.getString("myCollected", "{}");
				initViewPager();
				initData2View();
				getCollectedData();
				progressDialog.dismiss();
			}
			
		}
	};
	
	/**
	 * The page count follows viewList, which holds one view per question.
	 */
	private class ExamPageAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			
			return view==object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view stays in viewList, so when the page comes back, instantiateItem adds the
			// same view again.
			container.removeView(viewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// loadComponent runs first, then initComponent works on the widget fields such as
			// practiceParse and singleRadioGroup for this position.
			container.addView(viewList.get(position), 0);
			loadComponent(position);
			initComponent(position);
			return viewList.get(position);
		}

	}

	/**
	 * Only page selection is handled; the scroll callbacks are left empty.
	 */
	private class ExamPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int position) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			//更新当前页码和头部标题
			currentIndex = position +1;
			currentIndexView.setText(currentIndex + "/"+ questionList.size() );
			
			// Guards against a position beyond the list before reading the question.
			if (position < questionList.size()) {
				String examTempTypeName = questionList.get(position).getQuestionTypeName();
				questionTypeView.setText(questionList.get(position).getCourseMediaName()+" . "+ examTempTypeName);
			}
			
		}
		
	}
	
	//初始化填充视图中的组件信息
	private void initComponent(final int position){
		
		// The list is null after goBackAndRelease, and any position past its end is skipped.
		if(this.questionList != null && position < this.questionList.size()){
			this.practiceParse.setVisibility(View.GONE);
			
			// readOneQuestion fills the widgets and returns the type name; each branch test calls
			// it again, which refills the same text.
			if( readOneQuestion(position).equals("单选题") ){
				//如果题型是单选题
				this.singleRadioGroup.setVisibility(View.VISIBLE);
				this.multiLayout.setVisibility(View.GONE);
				
				// A new listener per instantiation captures this position, so answers land at the
				// right index.
				singleRadioGroup.setOnCheckedChangeListener(new SingleChoiceCheckedChangeListener(
						position, singleRB1, singleRB2, singleRB3, singleRB4));
			} else if( readOneQuestion(position).equals("多选题") ){
				//如果题型是多选题
				this.singleRadioGroup.setVisibility(View.GONE);
				this.judgeRadioGroup.setVisibility(View.GONE);
				this.multiLayout.setVisibility(View.VISIBLE);
					
				// Each box gets its own listener holding all four boxes, so checkedChange can tell
				// which letter changed.
				multiCB1.setOnCheckedChangeListener(new MultiChoiceCheckedChangeListener(
						position, multiCB1, multiCB2, multiCB3, multiCB4));
				multiCB2.setOnCheckedChangeListener(new MultiChoiceCheckedChangeListener(
						position, multiCB1, multiCB2, multiCB3, multiCB4));
				multiCB3.setOnCheckedChangeListener(new MultiChoiceCheckedChangeListener(
						position, multiCB1, multiCB2, multiCB3, multiCB4));
				multiCB4.setOnCheckedChangeListener(new MultiChoiceCheckedChangeListener(
						position, multiCB1, multiCB2, multiCB3, multiCB4));
			}else if( readOneQuestion(position).equals("判断题") ){
				//如果题目类型是判断题
				this.singleRadioGroup.setVisibility(View.GONE);
				this.multiLayout.setVisibility(View.GONE);
				this.judgeRadioGroup.setVisibility(View.VISIBLE);
				judgeRadioGroup.setOnCheckedChangeListener(new JudgeCheckedChangeListener(
						position, judgeRB1, judgeRB2));
			}
		}
	}
	
	
	//读取对应index
	public String readOneQuestion(int index){
		// The title is numbered from 1, so index 0 is shown as "1. " followed by the question
		// text.
		QuestionArd question = this.questionList.get(index);
		questionTitle.setText((index+1)+". "+question.getQcontent());
		String questionTypeName = question.getQuestionTypeName();
	    
		if( questionTypeName.equals("单选题") ){
			singleRB1.setText(question.getChoiceA());
			singleRB2.setText(question.getChoiceB());
			singleRB3.setText(question.getChoiceC());
			singleRB4.setText(question.getChoiceD());	
			
		}else if( questionTypeName.equals("多选题") ){
			multiCB1.setText(question.getChoiceA());
			multiCB2.setText(question.getChoiceB());
			multiCB3.setText(question.getChoiceC());
			multiCB4.setText(question.getChoiceD());	
		}
		
		// The correct answer for true/false questions is stored as "1" or "0" and shown as a word;
		// other answers are shown as stored.
		if( "1".equals(question.getAnswer()) ){
			parseRightAnswer.setText("正确");
		}else if( "0".equals(question.getAnswer()) ){
			parseRightAnswer.setText("错误");
		}else{
			parseRightAnswer.setText(question.getAnswer());
		}
		this.parseContent.setText( question.getDescription() );
		return questionTypeName;
	}
	
	//单选 按钮组件监听事件
	private class SingleChoiceCheckedChangeListener implements RadioGroup.OnCheckedChangeListener{
		int position;
		RadioButton b1,b2,b3,b4;
		
		public SingleChoiceCheckedChangeListener(int position, RadioButton b1, RadioButton b2, RadioButton b3, RadioButton b4) {
			this.position = position;
			this.b1 = b1;
			this.b2 = b2;
			this.b3 = b3;
			this.b4 = b4;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
			if( checkedId == b1.getId() ){
				your_answers[position] = "A";
			}else if( checkedId == b2.getId() ){
				your_answers[position] = "B";
			}else if( checkedId == b3.getId() ){
				your_answers[position] = "C";
			}else if( checkedId == b4.getId() ){
				your_answers[position] = "D";
			}
			// autoNext is treated as on when unset; the message moves to the next page after 200
			// ms.
			if( sharedPref.getBoolean("autoNext", true)){
				
				handler.sendEmptyMessageDelayed(AUTO_NEXT_MSG, 200);
			}
			
		}
	}
	
	//多选 按钮组件监听事件
	private class MultiChoiceCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
		int position;
		CheckBox cb1,cb2,cb3,cb4;

		public MultiChoiceCheckedChangeListener(int position, CheckBox cb1,
				CheckBox cb2, CheckBox cb3, CheckBox cb4) {
			this.position = position;
			this.cb1 = cb1;
			this.cb2 = cb2;
			this.cb3 = cb3;
			this.cb4 = cb4;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if( buttonView.getId() == cb1.getId() ){
				this.checkedChange(isChecked, "A");
			}else if( buttonView.getId() == cb2.getId() ){
				this.checkedChange(isChecked, "B");
			}else if( buttonView.getId() == cb3.getId() ){
				this.checkedChange(isChecked, "C");
			}else if( buttonView.getId() == cb4.getId() ){
				this.checkedChange(isChecked, "D");
			}
		}
		
		/**
		 * Letters are appended in click order: checking C then A gives "CA", checking A again
		 * changes nothing, and unchecking C then leaves "A".
		 */
		private void checkedChange(boolean isChecked, String str){
			if( isChecked ){
				if( your_answers[position] == null ){
					your_answers[position] = str;
				}else{
					if( !your_answers[position].contains(str) ){
						your_answers[position] = your_answers[position] + str;
					}
				}
			}else{
				if( your_answers[position].contains(str) ){
					your_answers[position] = your_answers[position].replaceAll(str, "");
				}
			}
		}
	}
	
	//判断 按钮组件监听事件
	private class JudgeCheckedChangeListener implements RadioGroup.OnCheckedChangeListener{
		int position;
		RadioButton rb1, rb2;
		
		public JudgeCheckedChangeListener(int position, RadioButton rb1,
				RadioButton rb2) {
			this.position = position;
			this.rb1 = rb1;
			this.rb2 = rb2;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
			// True is stored as "1" and false as "0", the same form as the correct answers.
			if( checkedId == rb1.getId() ){
				your_answers[position] = "1";
			}else if( checkedId == rb2.getId() ){
				your_answers[position] = "0";
			}
			if( sharedPref.getBoolean("autoNext", true)){
				
				handler.sendEmptyMessageDelayed(AUTO_NEXT_MSG, 200);
			}
			
		}
	}
	
	
	///******************************************************************按钮交互操作*****************************************//
	public void onExamGoPre(View view){
		viewPager.arrowScroll(View.FOCUS_BACKWARD);//返回上一页
	}
	
	public void onExamGoNext(View view){
		viewPager.arrowScroll(View.FOCUS_FORWARD);//进入下一页
	}
	
	public void goBack(View view){
		goBackAndRelease();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The release runs first, then the key is passed on to the superclass.
		if( keyCode== KeyEvent.KEYCODE_BACK ){
			goBackAndRelease();
		}
		return super.onKeyDown(keyCode, event);
	}
	//再回退时把全部内存变量设置为空
	@Override
	public void goBackAndRelease(){
		// The fields are set to null after the back press and before finish.
		this.onBackPressed();
		this.questionList=null;
		this.preCollectedData=null;
		this.myCollectedQuestionIds=null;
		this.appCollectedMap=null;
		this.rightAnswerList=null;
		this.your_answers=null;
		this.progressDialog=null;
		this.handler=null;
		MyErroDetailActivity.this.finish();
	
	}
	
	public void onExamSubmission(View view){
		
		// The set keeps one entry if the same question is collected twice, and the map entry is
		// replaced only for this user.
		myCollectedQuestionIds.add(questionList.get(currentIndex-1).getId());
		appCollectedMap.remove(userno);
		appCollectedMap.put(userno, myCollectedQuestionIds);
		// commit writes synchronously, storing the whole map including other users' entries.
		sharedPref.edit().putString("myCollected", gson.toJson(appCollectedMap)).commit();
		ToastUtils.showToast(this, "收藏成功");
	}
	
//////////用户收藏
	private void getCollectedData(){
		// "{}" is the default when nothing is stored; otherwise the whole map is replaced by the
		// parsed data, and this user's set is used only if present.
		if( !preCollectedData.equals("{}") ){
			Type listType = new TypeToken<HashMap<String, Set<Long>>>() {}.getType();
			appCollectedMap = gson.fromJson(preCollectedData, listType);
			if( appCollectedMap.containsKey(userno) ){
				myCollectedQuestionIds = appCollectedMap.get(userno);
			}
		}
	}

}
