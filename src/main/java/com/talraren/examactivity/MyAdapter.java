/*
 * Fills the answer-sheet grid with one cell per item showing its "title". A cell is green when the
 * learner's answer at that position is non-empty and light grey otherwise. Because getView reads
 * the array shared with the caller each time, notifyDataSetChanged after an answer is written
 * recolours its cell.
 */
package com.talraren.examactivity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.test.guide.R;

import java.util.List;
import java.util.Map;

/**
 * 答题卡的适配器：每格显示题号，已作答的题目换一种背景色
 */
public class MyAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	// 学员答案，与调用者共用同一个数组
	private String[] answers;
	/**
	 * Indexed in step with answers; answers must be at least as long as items, or getView throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private List<Map<String, Object>> items;

	public MyAdapter(Context context, String[] answers, List<Map<String, Object>> items) {
		inflater = LayoutInflater.from(context);
		this.answers = answers;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// With no view holder, the title view is looked up again on every call.
			convertView = inflater.inflate(R.layout.my_adapter_item, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.simpleadapter_tv);
		textView.setText((String) items.get(position).get("title"));
		// 两种颜色都要设置，因为格子会被复用
		if (answers[position] != null && !answers[position].isEmpty()) {
			// Reached only for a non-null, non-empty answer; null and "" both count as unanswered
			// and take the grey branch.
			textView.setBackgroundColor(Color.rgb(0x66, 0xBB, 0x6A));
		} else {
			textView.setBackgroundColor(Color.LTGRAY);
		}
		return convertView;
	}
}
