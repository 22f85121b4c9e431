/*
 * Feeds a ListView of courses, where each row shows a course's id and name at the shared text
 * size. The selected row's name is drawn blue and the others black. setSelectedItem records which
 * index to highlight and asks the list to redraw, so the colour follows the last call. Rows are
 * recycled through a ViewHolder kept as the row's tag.
 */
package com.talraren.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talraren.domain.CourseSimple;
import com.talraren.mainpage.MainFragmentActivity;
import com.test.guide.R;

import java.util.List;

public class CourseListAdapter extends BaseAdapter {

	/**
	 * Keeps a reference to the caller's list, not a copy, so changes the caller makes show up on
	 * the next redraw.
	 */
	public CourseListAdapter(List<CourseSimple> courseSimples, Context context) {
		inflater = LayoutInflater.from(context);
		this.courseSimples = courseSimples;
	}

	/**
	 * 记录当前选中的项目
	 */
	private int selectedPosition = 0;

	private LayoutInflater inflater;
	/**
	 * getCount, getItem and getView all index this list directly, so it must not be null and every
	 * position must lie inside it.
	 */
	List<CourseSimple> courseSimples;

	@Override
	public int getCount() {
		return courseSimples.size();
	}

	@Override
	public Object getItem(int position) {
		return courseSimples.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 使用自己的布局设置样式
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as its tag, so the view lookups and text
		// sizing happen only when a row is first inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.course_list, null);
			holder = new ViewHolder();
			holder.courseid = (TextView) convertView
					.findViewById(R.id.course_id);
			holder.coursename = (TextView) convertView
					.findViewById(R.id.course_name);
			holder.courseid.setTextSize(MainFragmentActivity.SECOND_G_SIZE);
			holder.coursename.setTextSize(MainFragmentActivity.SECOND_G_SIZE);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The id is turned into text by concatenation; the report screen later reads this text
		// back from the row and parses it as a long.
		holder.courseid.setText("" + courseSimples.get(position).getCourseId());
		holder.coursename.setText(courseSimples.get(position).getCourseName());
		// The colour is set on both branches because a recycled row may still hold the other
		// colour.
		if (position == selectedPosition) {

			holder.coursename.setTextColor(Color.BLUE);
		} else {
			holder.coursename.setTextColor(Color.BLACK);
		}
		return convertView;
	}

	/**
	 * 用局部变量保存起来，适用扩展
	 * 
	 */
	class ViewHolder {
		public TextView courseid;
		public TextView coursename;
	}

	/**
	 * 设置当前选中的项目
	 * 
	 * @param position
	 */
	public void setSelectedItem(int position) {
		// There is no range check: a position that matches no row leaves every row black.
		this.selectedPosition = position;
		/**
		 * 适配器数据改变事件，使之更新到适配器
		 */
		notifyDataSetChanged();
		/**
		 * 界面数据改变事件，使之更新到界面
		 */
		notifyDataSetInvalidated();
	}

}
