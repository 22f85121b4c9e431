/*
 * Shows a three-cell grid on the cloud data tab and opens a different activity for each cell.
 * onCreateView inflates the layout and calls initData, which pairs each title with the drawable at
 * the same index into maps keyed "title" and "image". Those maps go to GridViewAdapter, and a
 * click listener then switches on the tapped cell's position.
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
import com.talraren.clouddata.CloudDifficlutReportActivity;
import com.talraren.clouddata.ExamedPaperListActivity;
import com.talraren.clouddata.KnowLedgeAtlasActivity;
import com.test.guide.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudDataFragment extends Fragment {

	private View parentView;

	/**
	 * @category initial the GridView
	 */
	private GridView gridView;

	/**
	 * items and imgIds are parallel arrays. initData loops over items.length, so imgIds needs at
	 * least as many entries as items or the loop throws ArrayIndexOutOfBoundsException.
	 */
	private String[] items = { "云端错题库", "难度分析", "知识图谱" };

	private int[] imgIds = { R.drawable.cloud_erro, R.drawable.datafenxi,
			R.drawable.knowledge_atlas };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		parentView = inflater.inflate(R.layout.cloud_data, container, false);
		initData();
		return parentView;
	}

	private void initData() {

		gridView = (GridView) parentView.findViewById(R.id.gv_cloud_data);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < items.length; i++) {
			Map<String, Object> maps = new HashMap<String, Object>();
			maps.put("title", items[i]);
			maps.put("image", imgIds[i]);
			list.add(maps);
		}
		GridViewAdapter adapter = new GridViewAdapter(getActivity(), list);
		gridView.setAdapter(adapter);
		// A transparent selector hides the highlight normally drawn behind a pressed cell.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setOnItemClickListener(new ItemClickListenerImp());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		parentView = null;
	}

	private class ItemClickListenerImp implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = null;
			// Positions follow the order of items, so reordering that array changes which activity
			// each cell opens. A position outside 0 to 2 starts nothing.
			switch (position) {
			case 0:
				// 云端错题库
				intent = new Intent(getActivity(), ExamedPaperListActivity.class);
				startActivity(intent);
				break;
			case 1:
				// 难度分析
				intent = new Intent(getActivity(), CloudDifficlutReportActivity.class);
				startActivity(intent);
				break;
			case 2:
				// 知识图谱
				intent = new Intent(getActivity(), KnowLedgeAtlasActivity.class);
				startActivity(intent);
				break;
			}
		}
	}
}
