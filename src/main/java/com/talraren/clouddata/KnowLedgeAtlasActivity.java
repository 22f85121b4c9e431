/*
 * Shows a knowledge map for each course in the local database, with a course list on the left and
 * the map on the right. onCreate reads the courses through CloudDbDao, fills the list, and loads
 * the map of the first course. loadData reads the map model on a worker thread into the shared
 * atlasModels field and then posts LOAD_DATAOK; the handler closes the spinner and swaps in a new
 * KnowledgeAtlasFragment that receives the model as a Serializable argument. A click on another
 * course repeats that load for the course id shown in the row.
 */
package com.talraren.clouddata;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.talraren.adapter.CourseListAdapter;
import com.talraren.dao.CloudDbDao;
import com.talraren.domain.AtlasModel;
import com.talraren.domain.CourseSimple;
import com.talraren.utils.BaseConst;
import com.talraren.utils.ExitApplication;
import com.talraren.utils.GoBackAndReleaseRes;
import com.talraren.utils.LearnMapChart;
import com.talraren.utils.ToastUtils;
import com.test.guide.R;

import java.util.ArrayList;
import java.util.List;

public class KnowLedgeAtlasActivity extends FragmentActivity implements GoBackAndReleaseRes {
    private TableLayout atlasTableTag;
    private ListView courseListview;

    private List<CourseSimple> courseSimples;
    float[] scoreArr;
    FrameLayout chart;
    CourseListAdapter adapter;//适配器

    //得到所有试题得分情况
    private AtlasModel atlasModels;
    Fragment atlasFragment;

    private CloudDbDao dbDao;
    LearnMapChart learnMapChart;
    /**
     * Position of the course whose map is shown; it starts at 0 because onCreate loads the first
     * course.
     */
    private int nowPosition = 0;

    /**
     * Always page 1 with 10 per page; nothing in this class changes either value.
     */
    private int pageNum = 1;
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏并去掉标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //将屏幕固定成横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.cloud_atlas_report);

        ExitApplication.getInstance().addActivity(this);

        courseSimples = new ArrayList<CourseSimple>();
        dbDao = new CloudDbDao(this);
        // Replaces the empty list made just above with whatever the DAO returns, which may be
        // null.
        courseSimples = dbDao.findAllCourse();

        chart = (FrameLayout) findViewById(R.id.extra_learn_main_mfragment_atlas);
        atlasTableTag = (TableLayout) findViewById(R.id.extra_Knowledge_explain_content_atlas);

        // With null the course list is never looked up and gets no adapter or click listener; only
        // a message is shown.
        if (courseSimples == null) {
            ToastUtils.showToast(KnowLedgeAtlasActivity.this, "获取数据失败");
            atlasTableTag.setVisibility(View.GONE);
        } else {
            courseListview = (ListView) findViewById(R.id.extra_learn_main_listview_atlas);
            atlasTableTag.setVisibility(View.VISIBLE);
            atlasTableTag.setBackgroundColor(getResources().getColor(R.color.table_fill_color1));
            //加载课程列表
            setCourseList();
            //加载数据，并显示（没有课程时不加载）
            if (!courseSimples.isEmpty()) {
                loadData(courseSimples.get(nowPosition).getCourseId());
            }
            // 滚动条不自动隐藏
            courseListview.setScrollbarFadingEnabled(false);
            //增加点击事件
            courseListview.setOnItemClickListener(new OnItemClickListenerImp());
        }
    }

    /**
     * 左侧列表函数
     */
    private void setCourseList() {
        adapter = new CourseListAdapter(courseSimples, KnowLedgeAtlasActivity.this);
        //除去ListView的分割线
        courseListview.setDivider(null);
        //设置listView分割线的高度为0
        courseListview.setDividerHeight(0);
        //Android中去掉ListView的子条目在被选中时的背景色
        courseListview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        courseListview.setAdapter(adapter);
    }

    /**
     * 返回按钮点击事件
     */
    public void goBack(View view) {
        goBackAndRelease();
    }

    /**
     * Each call builds a new fragment holding the current atlasModels under "data", which may be
     * null after a failed read.
     */
    public void setFragment() {
        atlasFragment = new KnowledgeAtlasFragment();
        //对象传递方式
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", atlasModels);
        atlasFragment.setArguments(bundle);
        // replace() removes whatever fragment the container holds, so only the latest course's map
        // is shown.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.extra_learn_main_mfragment_atlas, atlasFragment, "efrgment").setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
    }

    /**
     * Runs on the main thread for the dialog; only the DAO read runs on the new thread.
     */
    private void loadData(final long courseid) {
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage("正在加载数据...");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Written on the worker thread and read by the handler only after this thread
                // posts its message.
                atlasModels = dbDao.getAtlasModels(courseid, pageNum, pageSize);
                Message m = myHandler.obtainMessage();
                m.what = BaseConst.LOAD_DATAOK;
                myHandler.sendMessage(m);
            }
        }).start();
    }

    private ProgressDialog pd = null;
    //定义一个Handler对象
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The spinner is closed and the fragment set only for LOAD_DATAOK messages, the only
            // kind posted here.
            if (msg.what == BaseConst.LOAD_DATAOK) {
                pd.dismiss();
                // 取不到图谱时显示空的图谱并提示
                if (atlasModels == null) {
                    ToastUtils.showToast(KnowLedgeAtlasActivity.this, "获取数据失败");
                }
                // Runs even when atlasModels is null, so a failed read still replaces the previous
                // map with an empty one.
                setFragment();
            }
        }
    };

    @Override
    public void goBackAndRelease() {
        // Handles the previous screen first, then drops the references and finishes this Activity.
        onBackPressed();
        atlasModels = null;
        courseSimples = null;
        scoreArr = null;
        myHandler = null;
        adapter = null;
        dbDao = null;
        finish();
    }

    /**
     * 监听Item点击
     */
    private class OnItemClickListenerImp implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The course id is taken from the text of the row's R.id.course_id view and must parse
            // as a long, or parseLong throws.
            TextView courseId = (TextView) view.findViewById(R.id.course_id);
            String courseIdStr = courseId.getText().toString();

            // A tap on the course already shown does nothing; any other row starts a load and
            // becomes the highlighted selection.
            if (nowPosition != position) {//判断点击不是同一个
                loadData(Long.parseLong(courseIdStr));
                adapter.setSelectedItem(position);
                nowPosition = position;
            }
        }
    }
}
