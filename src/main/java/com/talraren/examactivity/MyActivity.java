/*
 * Base activity for question pages. onCreate inflates the paper layout and registers the activity
 * with ExitApplication. loadComponent(position) looks up the title, single-choice,
 * multiple-choice, true/false and explanation widgets inside the page view at that position in
 * viewList, and stores them in the protected fields. The fields point at the widgets of the last
 * page loaded, so a subclass must fill viewList before calling loadComponent and call it again
 * whenever another page becomes current.
 */
package com.talraren.examactivity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talraren.utils.ExitApplication;
import com.test.guide.R;

import java.util.ArrayList;

public class MyActivity extends Activity {
	
	protected ViewPager viewPager;
	/**
	 * Starts empty in onCreate and is filled from outside this class. An index not yet added makes
	 * loadComponent throw IndexOutOfBoundsException.
	 */
	protected ArrayList<View> viewList;
	protected TextView questionTitle;

	/**
	 * Single-choice widgets: singleRB1 to singleRB4 map to option1 to option4 in the page layout.
	 */
	protected RadioGroup singleRadioGroup;
	protected RadioButton singleRB1;
	protected RadioButton singleRB2;
	protected RadioButton singleRB3;
	protected RadioButton singleRB4;

	protected LinearLayout multiLayout;
	protected CheckBox multiCB1;
	protected CheckBox multiCB2;
	protected CheckBox multiCB3;
	protected CheckBox multiCB4;

	/**
	 * True/false widgets: judgeRB1 is the exam_body_judge_right button and judgeRB2 is the
	 * exam_body_judge_wrong one.
	 */
	protected RadioGroup judgeRadioGroup;
	protected RadioButton judgeRB1;
	protected RadioButton judgeRB2;
	
	//解析
	protected LinearLayout practiceParse;
	/**
	 * Explanation texts inside practiceParse: the user's answer, its check result, the right
	 * answer and the explanation body.
	 */
	protected TextView parseUserAnswer;
	protected TextView parseCheck;
	protected TextView parseRightAnswer;
	protected TextView parseContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paperdetail);
		ExitApplication.getInstance().addActivity(this);
		viewList = new ArrayList<View>();
	}

	/**
	 * 加载子页面中组件对象
	 * @param position
	 */
	public void loadComponent(int position) {
		// 初始化试题标题对象
		questionTitle = (TextView) viewList.get(position).findViewById(
				R.id.exam_body_question_title);

		// 初始化单选题视图
		singleRadioGroup = (RadioGroup) viewList.get(position).findViewById(
				R.id.exam_body_singlechoice_radiogroup);
		singleRB1 = (RadioButton) viewList.get(position).findViewById(
				R.id.exam_body_radiobutton_option1);
		singleRB2 = (RadioButton) viewList.get(position).findViewById(
				R.id.exam_body_radiobutton_option2);
		singleRB3 = (RadioButton) viewList.get(position).findViewById(
				R.id.exam_body_radiobutton_option3);
		singleRB4 = (RadioButton) viewList.get(position).findViewById(
				R.id.exam_body_radiobutton_option4);

		// 初始化多选题视图
		multiLayout = (LinearLayout) viewList.get(position).findViewById(
				R.id.exam_body_multi_layout);
		multiCB1 = (CheckBox) viewList.get(position).findViewById(
				R.id.exam_body_multi_checkBox1);
		multiCB2 = (CheckBox) viewList.get(position).findViewById(
				R.id.exam_body_multi_checkBox2);
		multiCB3 = (CheckBox) viewList.get(position).findViewById(
				R.id.exam_body_multi_checkBox3);
		multiCB4 = (CheckBox) viewList.get(position).findViewById(
				R.id.exam_body_multi_checkBox4);
		
		// 初始化判断题视图
		judgeRadioGroup = (RadioGroup) viewList.get(position).findViewById(
				R.id.exam_body_judge_radiogroup);
		judgeRB1 = (RadioButton) viewList.get(position).findViewById(
				R.id.exam_body_judge_right);
		judgeRB2 = (RadioButton) viewList.get(position).findViewById(
				R.id.exam_body_judge_wrong);
		
		// 初始化试题解析视图
		practiceParse = (LinearLayout) viewList.get(position).findViewById(
				R.id.practice_parse);
		parseUserAnswer = (TextView) viewList.get(position).findViewById(
				R.id.exam_parse_useranswer);
		parseCheck = (TextView) viewList.get(position).findViewById(
				R.id.exam_parse_useranswer_check);
		parseRightAnswer = (TextView) viewList.get(position).findViewById(
				R.id.exam_parse_rightanswer);
		parseContent = (TextView) viewList.get(position).findViewById(
				R.id.exam_parse_content);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After destroy viewList is null, so loadComponent must not run from then on.
		viewPager=null;
		viewList=null;
	}
}
