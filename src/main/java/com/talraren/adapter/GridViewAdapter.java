/*
 * Backs a grid of icon-and-title cells from the caller's list of maps, reading "image" as an
 * Integer drawable resource id and "title" as a String. getView inflates a cell only when the grid
 * offers no recycled view. It keeps the cell's two child views in a ViewHolder stored as the
 * view's tag, then refills them for the requested position.
 */
package com.talraren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.test.guide.R;

import java.util.List;
import java.util.Map;

/**
 * 主页宫格的适配器：每项显示一个图标（"image"）和一个标题（"title"）
 */
public class GridViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Kept by reference, not copied, so count and rows follow the caller's list after
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>> list;

	public GridViewAdapter(Context context, List<Map<String, Object>> list) {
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
		// The row's position doubles as its id, so ids change when rows shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mainpage_items, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.main_image);
			holder.title = (TextView) convertView.findViewById(R.id.main_title);
			// The else branch reads this tag back, so every recycled view must have been inflated
			// here.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		// The cast unboxes the value; a missing "image" entry gives null and throws
		// NullPointerException.
		holder.image.setImageResource((Integer) map.get("image"));
		holder.title.setText((String) map.get("title"));
		return convertView;
	}

	/**
	 * 用局部变量保存起来
	 */
	class ViewHolder {
		public ImageView image;
		public TextView title;
	}
}
