/*
 * Lists the exam papers stored on the server, one page at a time, in a pull-to-refresh list that
 * can also load more. loadData runs getExamedPaperListFromService on a worker thread with the
 * current page number and the list view's page size, and posts the parsed list to the handler with
 * code 0 for a refresh or 1 for load-more. The handler keeps every paper received in entityList
 * and rebuilds the displayed rows from all of them through adapterData. Tapping a paper opens the
 * wrong-answer list for that paper.
 */
package com.talraren.clouddata;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talraren.adapter.ListViewAdapter;
import com.talraren.domain.ExamedPaper;
import com.talraren.utils.ExitApplication;
import com.talraren.utils.GoBackAndReleaseRes;
import com.talraren.utils.HttpUtil;
import com.talraren.utils.ToastUtils;
import com.talraren.widget.AutoListView;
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

public class ExamedPaperListActivity extends Activity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener, GoBackAndReleaseRes {
    private AutoListView listView;
    private TextView titleBarTitle;
    private TextView submitButton;
    private ListViewAdapter adapter;
    private List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
    private List<ExamedPaper> entityList = new ArrayList<ExamedPaper>();
    /**
     * 1-based page number read by the worker thread when it runs; onRefresh resets it to 1 and
     * onLoad moves it up by one.
     */
    private int pageNum = 1;

    /**
     * Delivers on the main thread, so list, adapter and AutoListView calls are made from there.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // 返回后视图已释放，不再更新
            if (listView == null) {
                return;
            }
            // Null when the request or the JSON parsing failed, otherwise the papers on the
            // requested page.
            List<ExamedPaper> examedPaperList = (List<ExamedPaper>) msg.obj;
            switch (msg.what) {
                // A refresh drops what is loaded, rows included, so page 1 replaces it. Load-more
                // keeps it and appends.
                case 0: // refresh
                    // Cleared before the null check, so a refresh that fails leaves the list
                    // empty.
                    entityList.clear();
                    itemList.clear();
                    listView.onRefreshComplete();
                    break;
                case 1: // load more
                    listView.onLoadComplete();
                    break;
            }
            // A null or empty reply reports zero results to the list view; a null one is a failed
            // request, which the user is told of.
            if (examedPaperList == null || examedPaperList.size() == 0) {
                if (examedPaperList == null) {
                    ToastUtils.showToast(ExamedPaperListActivity.this, "获取数据失败");
                }
                listView.setResultSize(0);
                adapter.notifyDataSetChanged();
            } else {
                // Worked case: with 15 papers loaded, a load-more that returns 7 makes entityList
                // hold 22, rebuilds itemList to 22 rows, and reports 7 as the result size.
                entityList.addAll(examedPaperList);
                itemList.clear();
                itemList.addAll(adapterData(entityList));
                listView.setResultSize(examedPaperList.size());
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.examlist_layout);

        ExitApplication.getInstance().addActivity(this);

        titleBarTitle = (TextView) findViewById(R.id.exam_titlebar_title);
        submitButton = (TextView) findViewById(R.id.exam_titlebar_submission);
        titleBarTitle.setText("云端数据");
        submitButton.setVisibility(View.INVISIBLE);

        listView = (AutoListView) findViewById(R.id.examlist_listview);
        // Every request asks for 15 papers per page, read back through getPageSize().
        listView.setPageSize(15);
        adapter = new ListViewAdapter(this, itemList);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
        // First page is fetched as a refresh, so it goes through the same clear-and-fill path as a
        // pull-to-refresh.
        loadData(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Data rows start at list position 1, so position 1 maps to entityList index 0;
                // position 0 and anything past the last paper are ignored.
                if (position <= 0 || position > entityList.size())
                    return;
                Long paperId = entityList.get(position - 1).getId();
                Intent intent = new Intent(ExamedPaperListActivity.this, CloudErrorQuestionListActivity.class);
                intent.putExtra("paperId", paperId);
                startActivity(intent);
            }
        });
    }

    private void loadData(final int what) {
        // 返回时handler会被置空，线程使用开始时的handler
        final Handler handler = this.handler;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = what;
                // pageNum is read here, at run time, so it is the value set by onRefresh or onLoad
                // just before.
                msg.obj = getExamedPaperListFromService(pageNum, listView.getPageSize());
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onRefresh() {
        // Starting over at page 1 pairs with the handler's clearing of entityList for code 0.
        pageNum = 1;
        loadData(0);
    }

    @Override
    public void onLoad() {
        // The page is advanced before the request, so the second load-more asks for page 3.
        pageNum++;
        loadData(1);
    }

    /**
     * 从WebService中获取数据
     */
    public List<ExamedPaper> getExamedPaperListFromService(int pageNum, int pageSize) {
        // Page number and size go in the query string; the reply is parsed as a JSON array of
        // ExamedPaper with the date format below.
        String url = "http://exam.example:8080/fe/androidExamInfo_examedPaperList.action?pageNum=" + pageNum + "&pageSize=" + pageSize;
        String returnBack = null;
        try {
            // An exception leaves returnBack null, and Gson's fromJson returns null for a null
            // String, so the handler sees null.
            returnBack = HttpUtil.postRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Type listType = new TypeToken<List<ExamedPaper>>() {
        }.getType();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        try {
            return gson.fromJson(returnBack, listType);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 封装数据
     */
    private List<Map<String, Object>> adapterData(List<ExamedPaper> list) {
        // Walks the whole accumulated entityList, not just the newest page, which is why the
        // handler clears itemList before adding these rows.
        Iterator<ExamedPaper> iterator = entityList.iterator();
        List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
        while (iterator.hasNext()) {
            ExamedPaper entity = iterator.next();
            Map<String, Object> dataMap = new HashMap<String, Object>();
            dataMap.put("id", entity.getId());
            dataMap.put("title", entity.getName());
            // The "courseName" slot of the row shows the examined count inside a fixed phrase
            // instead of a course name.
            dataMap.put("courseName", "已有" + entity.getExamedNum() + "人作答");
            dataList.add(dataMap);
        }
        return dataList;
    }

    /**
     * 返回上一个页面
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
        // The handler checks listView for null, so a reply that comes back after this point
        // changes nothing.
        onBackPressed();
        adapter = null;
        listView = null;
        itemList = null;
        entityList = null;
        handler = null;
        finish();
    }
}
