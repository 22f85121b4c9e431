/*
 * Fills list rows from the caller's list of maps, putting "title" and "courseName" into two
 * TextViews. It inflates a row only when no recycled view is offered, keeps both TextViews in a
 * ViewHolder stored as the row's tag, and sets their text again for every position so a reused row
 * never shows stale data.
 */
package com.talraren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.test.guide.R;

import java.util.List;
import java.util.Map;

/**
 * 列表的适配器：每行显示标题（"title"）和说明（"courseName"）
 */
public class ListViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	// 调用者修改这个列表后调用notifyDataSetChanged，所以每次都从它读取
	private List<Map<String, Object>> list;

	public ListViewAdapter(Context context, List<Map<String, Object>> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the row id, so an id is only stable while the list is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.examlist_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.examlist_item_title);
			holder.time = (TextView) convertView.findViewById(R.id.examlist_item_time);
			// The holder tag is what later calls recover, so a convertView passed in must come
			// from this adapter.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		holder.title.setText((String) map.get("title"));
		// The "courseName" value is shown in the view held as time; a missing key shows empty
		// text, since setText(null) clears it.
		holder.time.setText((String) map.get("courseName"));
		return convertView;
	}

	/**
	 * 用局部变量保存起来
	 */
	class ViewHolder {
		public TextView title;
		public TextView time;
	}
}
