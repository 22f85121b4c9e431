/*
 * Shows the questions passed as JSON in the intent's "questionJson" extra, one pre-inflated
 * ViewPager page per question, on a landscape full-screen layout. The user can answer, reveal the
 * stored answer and explanation, and remove the question from their collected set. Each page fills
 * the shared widgets through initComponent and readOneQuestion: answers go into your_answers by
 * zero-based page index, and correct answers go into rightAnswerList. Collections are a JSON map
 * in shared preferences under "myCollected", keyed by MainFragmentActivity.jobno, with sets of
 * question ids as values. Removing a question writes the map back and reopens
 * MyCollectListAcivity.
 */
package com.talraren.mycollect;

import android.content.Intent;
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
import android.widget.Toast;

import com.talraren.domain.QuestionArd;
import com.talraren.examactivity.MyActivity;
import com.talraren.mainpage.MainFragmentActivity;
import com.talraren.utils.ExitApplication;
import com.talraren.utils.FormatUtil;
import com.talraren.utils.GoBackAndReleaseRes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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

public class MyCollectDetailActivity extends MyActivity implements GoBackAndReleaseRes{

    /**
     * Keyed by zero-based question index with the answer string as value; an entry exists only
     * after readOneQuestion has run for that page.
     */
    private LinkedHashMap<Integer, String> rightAnswerList;

    private TextView questionTypeView;

    /**
     * One-based: page 0 shows as 1, so every array or list lookup subtracts 1.
     */
    private int currentIndex = 1;
    private List<QuestionArd> questionList;
    private TextView currentIndexView;
    private TextView countDownView;
    private Button collectButton;
    private Button prebutton;
    private Button nextbutton;
    private TextView subView;

    /**
     * Raw JSON read in loadData and parsed later by getCollectedData; "{}" when nothing was
     * stored.
     */
    String preCollectedData = null;
    /**
     * The current user's ids. When the user's key exists this is the same set object held in
     * appCollectedMap, so removing from it also changes the map.
     */
    Set<Long> myCollectedQuestionIds = new HashSet<Long>();
    Map<String, Set<Long>> appCollectedMap = new HashMap<String, Set<Long>>();
    Gson gson = new GsonBuilder().create();


    private SharedPreferences sharedPref;

    /**
     * One slot per question, null until answered. Choice types store letters (several concatenated
     * for the checkbox type), and the two-button type stores "1" or "0".
     */
    private String[] your_answers;


    // Moves to the next page after an answer has been picked
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only AUTO_NEXT_MSG is acted on; it advances the pager one page forward.
            switch (msg.what) {
                case AUTO_NEXT_MSG:
                    viewPager.arrowScroll(View.FOCUS_FORWARD);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only a tag matched in handleMessage; the single-choice and judge listeners post it with a
     * 200 ms delay.
     */
    private static final int AUTO_NEXT_MSG = 0x123;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setContentView(R.layout.exam_main);

        ExitApplication.getInstance().addActivity(this);

        // Must run before initView and initViewPager, which both read questionList; initView also
        // needs at least one question for its title.
        loadData();

        initView();

        initViewPager();


        // Runs last and replaces the empty defaults only when stored data exists.
        getCollectedData();

    }

    /**
     * Inflates every page up front, so the adapter's count equals questionList.size() and page i
     * always shows question i.
     */
    private void initViewPager() {
        LayoutInflater inflater = this.getLayoutInflater();
        for (int index = 0; index < questionList.size(); index++) {
            viewList.add(inflater.inflate(R.layout.exam, null));
        }
        viewPager = (ViewPager) findViewById(R.id.guidePages);
        viewPager.setAdapter(new ExamPageAdapter());
        viewPager.setOnPageChangeListener(new ExamPageChangeListener());
    }

    private void initView() {
        questionTypeView = (TextView) findViewById(R.id.exam_titlebar_title);
        prebutton = (Button) findViewById(R.id.exam_bottom_prebutton);
        nextbutton = (Button) findViewById(R.id.exam_bottom_nextbutton);
        prebutton.setVisibility(View.GONE);
        nextbutton.setVisibility(View.GONE);
        countDownView = (TextView) findViewById(R.id.exam_bottom_countdown);
        // The countdown label is reused as the show-answer control for the current page.
        countDownView.setText("查看答案");
        countDownView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reveals the explanation panel of the current page. The check label starts as the
                // wrong text and flips only when the stored answer, rewritten through
                // FormatUtil.stringSort, equals rightAnswerList's entry. With no answer yet, the
                // answer field is left untouched.
                viewList.get(currentIndex-1).findViewById(R.id.practice_parse).setVisibility(View.VISIBLE);
                TextView uAnswer = (TextView)viewList.get(currentIndex-1).findViewById(R.id.exam_parse_useranswer);
                TextView checkView = (TextView)viewList.get(currentIndex-1).findViewById(R.id.exam_parse_useranswer_check);
                checkView.setText("错误");
                if (your_answers[currentIndex-1] != null) {
                    // The sorted form is written back into your_answers, so later reveals compare
                    // the same string.
                    your_answers[currentIndex-1] = FormatUtil.stringSort(your_answers[currentIndex-1]);
                    uAnswer.setText(your_answers[currentIndex-1]);
                    if (your_answers[currentIndex-1].equals(rightAnswerList.get(currentIndex-1))){
                        checkView.setText("正确");
                    }
                }
            }

        });

        subView = (TextView) findViewById(R.id.exam_titlebar_submission);
        subView.setVisibility(View.INVISIBLE);
        collectButton = (Button) findViewById(R.id.exam_bottom_submission);
        // The bottom submission button is relabelled as cancel-collection; onExamSubmission
        // handles it.
        collectButton.setText("取消收藏");

        currentIndexView = (TextView) findViewById(R.id.exam_bottom_currentIndex);

        // The title shows the first question's course media name and type, and onPageSelected
        // updates it on each page change.
        String knowledgePointName = questionList.get(0).getCourseMediaName();
        String questionTypeName = questionList.get(0).getQuestionTypeName();
        questionTypeView.setText(knowledgePointName + " . " + questionTypeName);

        currentIndexView.setText(currentIndex + "/" + questionList.size());
    }

    private void loadData() {
        questionList = getDataFromService();

        // Sized once to the question count, so indices from listeners always fall within it.
        your_answers = new String[questionList.size()];

        rightAnswerList = new LinkedHashMap<Integer, String>();

        sharedPref = getSharedPreferences("shared_pref", MODE_PRIVATE);

        // Defaults to "{}", which getCollectedData treats as nothing to parse.
        preCollectedData = sharedPref.getString("myCollected", "{}");


    }

    private ArrayList<QuestionArd> getDataFromService() {
        String returnBack = this.getIntent().getStringExtra("questionJson");
        Type listType = new TypeToken<List<QuestionArd>>() {
        }.getType();
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        // When opened from MyCollectListAcivity's row click, this list holds exactly one question,
        // so the pager has a single page.
        return gson.fromJson(returnBack, listType);
    }

    /**
     * Hides the explanation panel, lets readOneQuestion fill the texts and return the type name,
     * then shows the matching answer widget and attaches a listener bound to this index. In this
     * chain readOneQuestion can run up to three times for one page, each time writing the same
     * texts and answer again. A type name matching none of the three leaves the answer widgets'
     * visibility as it was.
     */
    private void initComponent(int index) {

        if (index < questionList.size()) {

            practiceParse.setVisibility(View.GONE);

            if(readOneQuestion(index).equals("单选题")) {
                singleRadioGroup.setVisibility(View.VISIBLE);
                multiLayout.setVisibility(View.GONE);
                singleRadioGroup.setOnCheckedChangeListener(new SingleChoiceCheckedChangeListener(index,
                        singleRB1, singleRB2, singleRB3, singleRB4));
            }else if(readOneQuestion(index).equals("多选题")){
                singleRadioGroup.setVisibility(View.GONE);
                judgeRadioGroup.setVisibility(View.GONE);
                multiLayout.setVisibility(View.VISIBLE);
                // Each checkbox gets its own listener holding all four boxes, so whichever box
                // fires can be mapped to its letter.
                multiCB1.setOnCheckedChangeListener(new MultiChoiceCheckedChangeListener(index, multiCB1,
                        multiCB2, multiCB3, multiCB4));
                multiCB2.setOnCheckedChangeListener(new MultiChoiceCheckedChangeListener(index, multiCB1,
                        multiCB2, multiCB3, multiCB4));
                multiCB3.setOnCheckedChangeListener(new MultiChoiceCheckedChangeListener(index, multiCB1,
                        multiCB2, multiCB3, multiCB4));
                multiCB4.setOnCheckedChangeListener(new MultiChoiceCheckedChangeListener(index, multiCB1,
                        multiCB2, multiCB3, multiCB4));
            }else if(readOneQuestion(index).equals("判断题")){
                singleRadioGroup.setVisibility(View.GONE);
                multiLayout.setVisibility(View.GONE);
                judgeRadioGroup.setVisibility(View.VISIBLE);
                judgeRadioGroup.setOnCheckedChangeListener(new JudgeCheckedChangeListener(index, judgeRB1, judgeRB2));
            }

        }

    }

    /**
     * Writes a one-based numbered title, e.g. index 0 gives "1. " plus the content. Option texts
     * are filled only for the two choice types. The correct answer is recorded in rightAnswerList
     * and shown in the explanation panel along with the description, and the type name is returned
     * for initComponent's branch.
     */
    public String readOneQuestion(int index) {
        QuestionArd questionEntity = questionList.get(index);
        questionTitle.setText((index + 1) + ". " + questionEntity.getQcontent());

        String questionTypeName = questionEntity.getQuestionTypeName();
        if(questionTypeName.equals("单选题")){
            singleRB1.setText(questionEntity.getChoiceA());
            singleRB2.setText(questionEntity.getChoiceB());
            singleRB3.setText(questionEntity.getChoiceC());
            singleRB4.setText(questionEntity.getChoiceD());
        }else if(questionTypeName.equals("多选题")){
            multiCB1.setText(questionEntity.getChoiceA());
            multiCB2.setText(questionEntity.getChoiceB());
            multiCB3.setText(questionEntity.getChoiceC());
            multiCB4.setText(questionEntity.getChoiceD());
        }

        rightAnswerList.put(index, questionEntity.getAnswer());
        parseRightAnswer.setText(questionEntity.getAnswer());
        parseContent.setText(questionEntity.getDescription());

        return questionTypeName;
    }

    public void onExamGoPre(View button) {
        viewPager.arrowScroll(View.FOCUS_BACKWARD);

    }

    public void onExamGoNext(View button) {
        viewPager.arrowScroll(View.FOCUS_FORWARD);
    }

    /**
     * Click entry for the back control; it shares the release path with the hardware back key.
     */
    public void goBack(View button) {
        goBackAndRelease();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs goBackAndRelease before the event is passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackAndRelease();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Takes the current question's id out of the user's set if present, then puts that set under
     * jobno. A user with no entry gets a new one, possibly empty. The whole map is stored as JSON
     * with commit before the list screen is started again. Example: stored {"u1":[5,9]} with
     * current id 9 becomes {"u1":[5]}.
     */
    public void onExamSubmission(View button) {

        if (myCollectedQuestionIds.contains(questionList.get(currentIndex - 1).getId())) {
            myCollectedQuestionIds.remove(questionList.get(currentIndex - 1).getId());
        }
        appCollectedMap.remove(MainFragmentActivity.jobno);
        appCollectedMap.put(MainFragmentActivity.jobno, myCollectedQuestionIds);
        sharedPref.edit().putString("myCollected", gson.toJson(appCollectedMap)).commit();
        Toast.makeText(this, "取消成功", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, MyCollectListAcivity.class);
        startActivity(intent);

        finish();

    }


    /**
     * Parses the stored map only when it is not "{}". If jobno has no entry,
     * myCollectedQuestionIds stays the fresh empty set that is not in the map until
     * onExamSubmission adds it.
     */
    private void getCollectedData() {
        if (!preCollectedData.equals("{}")) {
            Type listType = new TypeToken<HashMap<String, Set<Long>>>() {
            }.getType();

            appCollectedMap = gson.fromJson(preCollectedData, listType);
            if (appCollectedMap.containsKey(MainFragmentActivity.jobno)) {
                myCollectedQuestionIds = appCollectedMap.get(MainFragmentActivity.jobno);
            }

        }
    }


    /**
     * Pages are the pre-inflated views themselves, so isViewFromObject compares identity.
     * destroyItem only detaches a view; it stays in viewList and is rebuilt by loadComponent then
     * initComponent each time it is instantiated again.
     */
    private class ExamPageAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position), 0);
            loadComponent(position);
            initComponent(position);
            return viewList.get(position);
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
            // Example: selecting page 2 of 5 sets currentIndex to 3 and shows "3/5".
            currentIndex = pageIndex + 1;
            currentIndexView.setText(currentIndex + "" + "/" + questionList.size());
            if (pageIndex < questionList.size()) {
                QuestionArd examTemp = questionList.get(pageIndex);
                String examTempTypeName = examTemp.getQuestionTypeName();
                questionTypeView.setText(questionList.get(pageIndex).getCourseMediaName() + " . " + examTempTypeName);
            }

        }
    }


    /**
     * Maps the checked button id to A–D; an id matching none keeps the earlier answer.
     * Auto-advance is on unless the "autoNext" preference is stored as false.
     */
    private class SingleChoiceCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        int position;
        RadioButton b1, b2, b3, b4;

        public SingleChoiceCheckedChangeListener(int position, RadioButton b1, RadioButton b2, RadioButton b3, RadioButton b4) {
            this.position = position;
            this.b1 = b1;
            this.b2 = b2;
            this.b3 = b3;
            this.b4 = b4;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == b1.getId())
                your_answers[position] = "A";
            else if (checkedId == b2.getId())
                your_answers[position] = "B";
            else if (checkedId == b3.getId())
                your_answers[position] = "C";
            else if (checkedId == b4.getId())
                your_answers[position] = "D";

            if(sharedPref.getBoolean("autoNext",true)){
                handler.sendEmptyMessageDelayed(AUTO_NEXT_MSG, 200);
            }
        }


    }

    /**
     * Letters are added in click order and removed on uncheck. Example: check A, then C, gives
     * "AC"; unchecking A leaves "C"; checking A again gives "CA". The reveal handler passes the
     * result through FormatUtil.stringSort before comparing.
     */
    private class MultiChoiceCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        int position;
        CheckBox cb1, cb2, cb3, cb4;

        public MultiChoiceCheckedChangeListener(int position, CheckBox cb1, CheckBox cb2, CheckBox cb3, CheckBox cb4) {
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
            if (isChecked) {
                if (your_answers[position] == null) {
                    your_answers[position] = choice;
                } else if (!(your_answers[position].contains(choice))) {
                    your_answers[position] += choice;
                }
            } else {
                if (your_answers[position].contains(choice)) {
                    // replaceAll takes the letter as a pattern; A–D have no special meaning there,
                    // so only that letter is removed.
                    your_answers[position] = your_answers[position].replaceAll(choice, "");
                }
            }
        }
    }

    /**
     * The first button records "1" and the second "0"; these are compared as-is with the stored
     * answer.
     */
    private class JudgeCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        int position;
        RadioButton rb1, rb2;

        public JudgeCheckedChangeListener(int position, RadioButton rb1, RadioButton rb2) {
            this.position = position;
            this.rb1 = rb1;
            this.rb2 = rb2;

        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == rb1.getId())
                your_answers[position] = "1";
            else if (checkedId == rb2.getId())
                your_answers[position] = "0";

            if(sharedPref.getBoolean("autoNext",true)){
                handler.sendEmptyMessageDelayed(AUTO_NEXT_MSG, 200);
            }
        }

    }

    @Override
    public void goBackAndRelease() {
        this.onBackPressed();
        questionList = null;
        myCollectedQuestionIds = null;
        appCollectedMap = null;
        rightAnswerList = null;
        your_answers = null;
        handler = null;

        finish();
    }

}
