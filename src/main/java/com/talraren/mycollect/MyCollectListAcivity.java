/*
 * Lists the current user's collected questions in an AutoListView, fetching them from the server
 * ten ids at a time. Ids come from the same "myCollected" shared-preferences map, keyed by
 * MainFragmentActivity.jobno, that MyCollectDetailActivity writes. onRefresh and onLoad set
 * pageNum and call loadData, whose worker thread fetches one slice and posts it back with what 0
 * (replace) or 1 (append). The handler rebuilds itemList rows from entityList for ListViewAdapter.
 * Tapping a row sends that single question as a JSON list to MyCollectDetailActivity.
 */
package com.talraren.mycollect;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talraren.adapter.ListViewAdapter;
import com.talraren.domain.QuestionArd;
import com.talraren.mainpage.MainFragmentActivity;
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyCollectListAcivity extends Activity implements AutoListView.OnRefreshListener,AutoListView.OnLoadListener,
GoBackAndReleaseRes{

    private TextView titleBarTitle;

    private AutoListView listView;

    private SharedPreferences sharedPref = null;
    String preCollectedData = null;
    /**
     * Points at the same set object stored in appCollectedMap when the user's key exists.
     */
    Set<Long> myCollectedQuestionIds = new HashSet<Long>();
    Map<String, Set<Long>> appCollectedMap = new HashMap<String, Set<Long>>();
    Gson gson = new GsonBuilder().create();

    /**
     * Rows built by adapterData, each with "id", "title" and "courseName". The adapter holds this
     * list, so it is changed in place rather than reassigned while shown.
     */
    private List<Map<String, Object>> itemList=new ArrayList<Map<String,Object>>();
    /**
     * Kept in the same order as itemList, so row i and entity i are the same question.
     */
    private List<QuestionArd> entityList = new ArrayList<QuestionArd>();
    private ListViewAdapter adapter;

    /**
     * Read once when the activity is created, from the static jobno.
     */
    private String userno = MainFragmentActivity.jobno;

    /**
     * One-based page of the id set; page 1 covers ids 0 to 9 at page size 10.
     */
    private int pageNum = 1;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            // 返回后视图已释放，不再更新
            if (listView == null) {
                return;
            }
            // A null obj means the request failed; it is treated as zero results, and the user is
            // told.
            List<QuestionArd> list = (List<QuestionArd>) msg.obj;
            switch (msg.what) {
                case 0:
                    // A refresh (what 0) drops earlier results, rows included; a load (what 1)
                    // appends to them.
                    entityList.clear();
                    itemList.clear();
                    listView.onRefreshComplete();
                    break;
                case 1:
                    listView.onLoadComplete();
                    break;
            }

            if (msg.obj == null) {
                ToastUtils.showToast(MyCollectListAcivity.this, "获取数据失败");
                listView.setResultSize(0);
                adapter.notifyDataSetChanged();
            } else {
                entityList.addAll(list);
                // Rows are rebuilt from all of entityList each time, so itemList and entityList
                // stay aligned after a load.
                itemList.clear();
                itemList.addAll(adapterData(entityList));
                listView.setResultSize(list.size());
                adapter.notifyDataSetChanged();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.paperlist_layout);
        ExitApplication.getInstance().addActivity(this);

        sharedPref = getSharedPreferences("shared_pref", MODE_PRIVATE);
        preCollectedData = sharedPref.getString("myCollected", "{}");
        System.out.println("preCollectedData--->"+preCollectedData);
        getCollectedData();

        titleBarTitle = (TextView) findViewById(R.id.titlebar_title);
        titleBarTitle.setText(R.string.collect_center);

        listView = (AutoListView) findViewById(R.id.autolistview);

        // getQuestionListFromService reads this size back through getPageSize when slicing the
        // ids.
        listView.setPageSize(10);

        adapter = new ListViewAdapter(this, itemList);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);

        initData();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are shifted by one: position 1 is entityList[0]. Position 0 and
                // positions past the last entity are ignored.
                if (position > 0 && position <= entityList.size()) {

                    QuestionArd q = entityList.get(position-1);
                    List<QuestionArd> question = new ArrayList<QuestionArd>();
                    question.add(q);
                    Gson gson = new GsonBuilder()
                                        .setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    String questionJson = gson.toJson(question);

                    // The id comes from the row map, which matches the entity because both lists
                    // share one order.
                    Long questionId = (Long)itemList.get(position-1).get("id");

                    Intent intent = new Intent(MyCollectListAcivity.this, MyCollectDetailActivity.class);
                    intent.putExtra("questionId", questionId);
                    intent.putExtra("questionJson", questionJson);
                    startActivity(intent);

                }

            }

        });
    }

    private void initData() {

        loadData(0);

    }

    @SuppressWarnings("unchecked")
    private void loadData(final int what) {
        // The network call runs off the main thread; results come back through the handler to
        // touch views. Going back sets the handler field to null, so the thread keeps the one it
        // started with.
        final Handler handler = this.handler;
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = what;
                msg.obj = getQuestionListFromService(pageNum, listView
                        .getPageSize());
                handler.sendMessage(msg);
            }
        }).start();

    }

    @Override
    public void onRefresh() {
        // A refresh starts over at page 1 and posts with what 0, so earlier results are cleared.
        pageNum = 1;
        loadData(0);
    }

    @Override
    public void onLoad() {
        // Advances before fetching. Example: after the first page, onLoad asks for page 2, ids 10
        // to 19.
        pageNum = pageNum + 1;
        loadData(1);
    }

    private List<QuestionArd> getQuestionListFromService(int pageNum, int pageSize) {
        Type listType = new TypeToken<List<QuestionArd>>() {
        }.getType();
        Gson gson = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        // The ids of the asked page are sent as a JSON array, e.g. [12,7]. The set's order does not
        // change while this screen is open, so the pages do not overlap.
        List<Long> ids = new ArrayList<Long>(myCollectedQuestionIds);
        // Both bounds are clamped to the id count. Example: with 23 ids and size 10, page 3 is
        // subList(20,23), and page 4 is subList(23,23), an empty array.
        String param = gson.toJson(ids.subList(Math.min((pageNum - 1) * pageSize, ids.size()),
                Math.min(pageNum * pageSize, ids.size())));

        String url ="http://learning.example:8080/fe/androidQuestion_getAllQuestion.action?questionIds=" + param;


        String returnBack = null;
        // A network failure leaves returnBack null, and Gson returns null for null input, so the
        // handler reports the failure.
        try {
            returnBack = HttpUtil.postRequest(url);
        } catch (Exception e) {
            Log.e("test", "网络异常");
            e.printStackTrace();
        }
        try {
            // Malformed JSON is caught below and also yields null, which the handler treats the
            // same as a failed request.
            return gson.fromJson(returnBack, listType);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds one row per entity in list order, prefixing the course name with a label.
     */
    private List<Map<String, Object>> adapterData(List<QuestionArd> list) {
        Iterator<QuestionArd> it = list.iterator();
        List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

        while (it.hasNext()) {
            QuestionArd entity = it.next();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", entity.getId());
            map.put("title", entity.getQcontent());
            map.put("courseName","所属知识点：" + entity.getCourseMediaName());
            dataList.add(map);

        }
        return dataList;
    }

    public void goBack(View button) {
       goBackAndRelease();
    }

    /**
     * Parses the stored map only when it is not "{}". Without an entry for userno, the id set
     * stays empty and every page requests an empty array.
     */
    private void getCollectedData() {
        if (!preCollectedData.equals("{}")) {
            Type listType = new TypeToken<HashMap<String, Set<Long>>>() {
            }.getType();

            appCollectedMap = gson.fromJson(preCollectedData, listType);
            if (appCollectedMap.containsKey(userno)) {
                myCollectedQuestionIds = appCollectedMap.get(userno);
            }

        }
    }

    @Override
    public void goBackAndRelease() {

        // Fields are nulled after onBackPressed; a loader thread finishing afterwards still has its
        // own handler, which then finds listView null and updates nothing.
        this.onBackPressed();

        myCollectedQuestionIds = null;
        appCollectedMap = null;
        adapter = null;
        listView = null;
        itemList = null;
        entityList = null;
        handler = null;
        finish();
    }

}
