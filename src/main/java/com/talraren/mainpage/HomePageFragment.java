/*
 * Builds the six-cell home grid and sends each tap to its feature activity. onCreateView inflates
 * the layout and calls initData, which pairs titles and images by index into maps for
 * GridViewAdapter. The inner listener maps the clicked position to an activity class, stores the
 * Intent in the intent field and starts it. onDestroy drops both the view and that Intent.
 */
package com.talraren.mainpage;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.talraren.adapter.GridViewAdapter;
import com.talraren.datacount.DataCountActivity;
import com.talraren.examactivity.ExamResultActivity;
import com.talraren.examactivity.PaperListActivity;
import com.talraren.mycollect.MyCollectListAcivity;
import com.talraren.practice.PracticeListActivity;
import com.talraren.showerroinfo.DisplayAllErroActivity;
import com.test.guide.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomePageFragment extends Fragment {
	View parentView;
	/**
	 * titles runs parallel to images. initData loops over images.length, so titles needs at least
	 * as many entries as there are drawables.
	 */
	String[] titles = { "练习", "考试", "成绩查询", "数据统计", "我的收藏", "我的错题" };
	int[] images = { R.drawable.lianxi_new, R.drawable.kaoshi_new,
			R.drawable.kaoshijilu_new, R.drawable.datacollect,
			R.drawable.wodeshoucang_new, R.drawable.cuoti_new };

	GridView gvInfo;

	private Intent intent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.mainpage, container, false);
		initData();
		return parentView;
	}

	private void initData() {

		gvInfo = (GridView) parentView.findViewById(R.id.gv_mainpag);
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < images.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", titles[i]);
			map.put("image", images[i]);
			listItems.add(map);
		}
		GridViewAdapter adapter = new GridViewAdapter(getActivity(), listItems);
		gvInfo.setAdapter(adapter);
		// A transparent selector removes the default pressed highlight behind a cell.
		gvInfo.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvInfo.setOnItemClickListener(new OnItemClickListenerImp());
	}

	@Override
	public void onDestroy() {	
		super.onDestroy();
		parentView = null;
		intent = null;
	}

	private class OnItemClickListenerImp implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Cases 0 to 5 follow the order of titles. For example, tapping the fourth cell gives
			// position 3 and opens DataCountActivity. Any other position starts nothing.
			switch (position) {
			case 0: // 练习
				intent = new Intent(getActivity(), PracticeListActivity.class);
				startActivity(intent);
				break;
			case 1: // 考试
				intent = new Intent(getActivity(), PaperListActivity.class);
				startActivity(intent);
				break;
			case 2: // 成绩查询
				intent = new Intent(getActivity(), ExamResultActivity.class);
				startActivity(intent);
				break;
			case 3: // 数据统计
				intent = new Intent(getActivity(), DataCountActivity.class);
				startActivity(intent);
				break;
			case 4: // 我的收藏
				intent = new Intent(getActivity(), MyCollectListAcivity.class);
				startActivity(intent);
				break;
			case 5: // 我的错题
				intent = new Intent(getActivity(),
						DisplayAllErroActivity.class);
				startActivity(intent);
				break;
			}
		}
	}
}
