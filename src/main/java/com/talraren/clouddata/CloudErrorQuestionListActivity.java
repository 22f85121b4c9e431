/*
 * Shows the wrong-answer statistics of one exam paper, where the paper id arrives in the launching
 * Intent. onCreate starts a worker thread that posts the request URL and parses the JSON reply
 * into CloudError objects, then hands the list to the main-thread handler in a Message. The
 * handler turns each entity into a row map through adapterData, which also records every question
 * id in ids. Tapping a row opens the detail screen with the tapped question id, the paper id and
 * the full id list, and this screen closes.
 */
package com.talraren.clouddata;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talraren.domain.CloudError;
import com.talraren.utils.ExitApplication;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CloudErrorQuestionListActivity extends Activity implements GoBackAndReleaseRes {
    private TextView titleBarTitle;
    private TextView submitButton;
    private ListView examInfoListView;
    private SimpleAdapter adapter;
    /**
     * Message code that loadData copies into msg.what; handleMessage only acts on messages that
     * carry it.
     */
    private final int WHAT = 0x1233;
    private List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
    /**
     * Filled by adapterData in row order, so index i holds the id of row i; the whole list is
     * passed to the detail screen.
     */
    private ArrayList<Integer> ids = new ArrayList<Integer>(); // 试题ids
    /**
     * Stays 0 when the Intent has no "paperId" extra, and 0 is then sent to the server as the
     * paper id.
     */
    private Long paperId = 0L;
    /**
     * Created and shown by loadData and dismissed by the handler when the reply arrives.
     */
    private ProgressDialog pd = null;

    /**
     * The Activity is built on the main thread, so this Handler delivers there, and only after
     * onCreate returns; by then loadView has already set adapter and replaced itemList.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before the switch, so the spinner closes whatever the reply holds.
            pd.dismiss();
            switch (msg.what) {
                case WHAT:
                    itemList.clear();
                    // A failed request gives null: the list stays empty and the user is told.
                    if (msg.obj == null) {
                        ToastUtils.showToast(CloudErrorQuestionListActivity.this, "获取数据失败");
                        break;
                    }
                    // msg.obj is the List<CloudError> from getCloudErrorFromService, which is why
                    // the unchecked cast holds.
                    itemList.addAll(adapterData((List<CloudError>) msg.obj));
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.clouddatalist);

        ExitApplication.getInstance().addActivity(this);

        paperId = this.getIntent().getLongExtra("paperId", 0L);
        // The request can start before the views exist, because its reply is only handled after
        // onCreate finishes.
        loadData(WHAT);

        loadView();
    }

    private void loadView() {
        titleBarTitle = (TextView) findViewById(R.id.exam_titlebar_title);
        submitButton = (TextView) findViewById(R.id.exam_titlebar_submission);
        titleBarTitle.setText("云端数据");
        submitButton.setVisibility(View.INVISIBLE);

        examInfoListView = (ListView) findViewById(R.id.exam_result_listview);
        // The adapter is bound to this new list, and the handler reaches it through the field, so
        // the rows it adds land in the list the adapter shows.
        itemList = new ArrayList<Map<String, Object>>();
        // SimpleAdapter pairs from[i] with to[i] for each view id, so the five ids show index,
        // questionName, rightNum, errorNum and totalNum; "id" is only read by the click handler.
        adapter = new SimpleAdapter(this,
                itemList,
                R.layout.clouddata_item,
                new String[]{"index", "questionName", "rightNum", "errorNum", "totalNum", "credit"},
                new int[]{R.id.exam_result_item_userno, R.id.exam_result_item_papername, R.id.exam_result_item_pscore,
                        R.id.exam_result_item_score, R.id.exam_result_item_ispass});
        examInfoListView.setAdapter(adapter);
        examInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's "id" is the question id that adapterData stored from entity.getId(),
                // read back as a Long.
                Long questionId = (Long) itemList.get(position).get("id");
                Intent intent = new Intent(CloudErrorQuestionListActivity.this, CloudErrorQuestionDetailActivity.class);
                intent.putExtra("questionId", questionId);
                intent.putExtra("paperId", paperId);
                // The detail screen gets every question id of this paper in row order along with
                // the tapped one.
                intent.putIntegerArrayListExtra("ids", ids);
                CloudErrorQuestionListActivity.this.startActivity(intent);
                // This list screen closes once the detail screen is started.
                CloudErrorQuestionListActivity.this.finish();
            }
        });
    }

    /**
     * Must run on the main thread, since it shows a ProgressDialog; the network call runs on a new
     * thread and only the Message goes back to the handler.
     */
    private void loadData(int what) {
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage("正在加载数据...");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = what;
                // Blocking HTTP call, which is why it runs off the main thread; the result, or
                // null, travels in msg.obj.
                msg.obj = getCloudErrorFromService(paperId);
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 从WebService中获取数据
     */
    public List<CloudError> getCloudErrorFromService(Long paperId) {
        String url = "http://exam.example:8080/fe/androidExamDetail_cloudErrorList.action?paperId=" + paperId;
        String returnBack = null;
        try {
            // On any exception returnBack stays null; Gson's fromJson returns null for a null
            // String, so the caller gets null either way.
            returnBack = HttpUtil.postRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Type listType = new TypeToken<List<CloudError>>() {
        }.getType();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        try {
            // Dates in the reply must use the "yyyy-MM-dd HH:mm:ss" format set above; JSON that
            // fails to parse also ends as null.
            return gson.fromJson(returnBack, listType);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 封装数据
     */
    public List<Map<String, Object>> adapterData(List<CloudError> list) {
        // Builds one row map per entity in list order and adds each id to ids as a side effect.
        Iterator<CloudError> iterator = list.iterator();
        List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
        int index = 0;
        while (iterator.hasNext()) {
            CloudError entity = iterator.next();
            Map<String, Object> dataMap = new HashMap<String, Object>();
            dataMap.put("id", entity.getId());
            // Pre-increment numbers the rows from 1: the first entity gets index 1.
            dataMap.put("index", ++index);
            dataMap.put("questionName", entity.getQuestionName());
            dataMap.put("rightNum", entity.getRightNum() + "");
            dataMap.put("errorNum", entity.getErrorNum() + "");
            // When both getters return numbers, Java adds them before the string concatenation, so
            // a rightNum of 3 and an errorNum of 2 give "5".
            dataMap.put("totalNum", entity.getRightNum() + entity.getErrorNum() + "");
            dataList.add(dataMap);
            // Narrowed to int for the Integer list that putIntegerArrayListExtra needs.
            ids.add(entity.getId().intValue());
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
        // Returns false for every key, after handling Back.
        return false;
    }

    @Override
    public void goBackAndRelease() {
        // Handles the previous screen first, then drops the references and finishes this Activity.
        onBackPressed();
        examInfoListView = null;
        adapter = null;
        itemList = null;
        ids = null;
        handler = null;
        finish();
    }
}
