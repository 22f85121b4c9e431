/*
 * Shows one course's knowledge-atlas grid: a header row with a fixed first column and one column
 * per course media entry, then one row per person with a name cell and one icon cell per status
 * code. The AtlasModel comes in through the fragment arguments under "data" and is drawn once in
 * onCreateView. When the scroll view reports the bottom and more pages remain, a worker thread
 * fetches the next page through CloudDbDao and posts it to the handler. The handler appends that
 * page's users and statuses to the same model and redraws the whole body. The scroll listener, the
 * worker thread and the handler share currentPage, model and pd.
 */
package com.talraren.clouddata;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talraren.dao.CloudDbDao;
import com.talraren.domain.AtlasModel;
import com.talraren.mainpage.MainFragmentActivity;
import com.talraren.utils.BaseConst;
import com.talraren.widget.LazyScrollView;
import com.test.guide.R;

import java.util.List;

/**
 * 显示当前课程的知识图谱课程
 */
public class KnowledgeAtlasFragment extends Fragment {
	private String[] tableinfo;
	private AtlasModel model;
	private TableLayout tablebody;
	private TableLayout tableTag;
	private Activity context;
	private int length;
	View rootView;
	private LazyScrollView atlasScrollView;
	private int currentPage = 1;
	private ProgressDialog pd;
	/**
	 * Bound to the thread that created the fragment. Every message dismisses the dialog, including
	 * the empty message sent when a fetch returns null, but only LOAD_DATAOK advances the page and
	 * merges data.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			if (msg.what == BaseConst.LOAD_DATAOK) {
				// The page number moves on only after a page has arrived, so a failed fetch leaves
				// it unchanged and the next bottom scroll asks for the same page again.
				currentPage++;
				AtlasModel currentModel = (AtlasModel) msg.obj;
				// 获取课程人员
				List<String> users = model.getUsers();
				// New rows are appended to the model's own lists, so the user at index j stays
				// paired with the status array at index j as long as each page returns both lists
				// with matching lengths.
				users.addAll(currentModel.getUsers());
				// 获取课程人员状态
				List<String[]> status = model.getStatus();
				status.addAll(currentModel.getStatus());
				model.setStatus(status);
				model.setUsers(users);
				// Passing true clears the body first; the merged model already holds every earlier
				// row, so redrawing without clearing would show them twice.
				fillTableBody(tablebody, model, true);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.cloud_knowledge_frg, container,
				false);
		// Must run after inflation because it looks up views in rootView; context is set
		// afterwards, which works because the scroll listener reads it only when the bottom is
		// reached.
		initView();
		context = this.getActivity();// 调用对象
		// Null when the arguments carry no "data"; the header is then skipped and fillTableBody
		// draws nothing, leaving an empty table.
		model = (AtlasModel) getArguments().getSerializable("data");// 知识图谱的数据对象
		// 设置课程标题（没有取到数据时表格为空）
		if (model != null) {
			setTableTag(tableTag, model, false);
		}
		// 展示课程图谱数据
		fillTableBody(tablebody, model, false);
		return rootView;
	}

	/**
	 * 设置标题
	 * 
	 * @param tableTag
	 *            标题栏
	 * @param model
	 *            该课程的数据对象
	 */
	private void setTableTag(TableLayout tableTag, AtlasModel model,
			boolean ifRefresh) {
		// Drops any earlier header row so a second call does not stack headers.
		tableTag.removeAllViews();
		// 创建行
		TableRow tableRow = new TableRow(context);
		int temp = model.getCoursemedia().size();// 课程大小
		// Runs size + 1 times: index 0 is the fixed label column and index i shows media entry i -
		// 1, so three media entries give four header cells.
		for (int i = 0; i < temp + 1; i++) {
			TextView tempView = new TextView(context);
			// Each header cell is one twelfth of the screen width, the same width the body cells
			// use, so the columns line up.
			TableRow.LayoutParams params = new TableRow.LayoutParams(
					MainFragmentActivity.SCREENWIDTH / 12,
					ViewGroup.LayoutParams.MATCH_PARENT);
			tempView.setSingleLine(false);
			// Only the last cell gets a right margin; the others use a right margin of 0, and the
			// next cell's 1-pixel left margin forms the single gap between them.
			if (i == temp) {
				params.setMargins(1, 1, 1, 1);
			} else {
				params.setMargins(1, 1, 0, 1);
			}
			if (i == 0) {
				tempView.setText("\u77e5\u8bc6\u70b9");
			} else {
				tempView.setText(model.getCoursemedia().get(i - 1));
			}

			tempView.setPadding(3, 10, 1, 10);
			tempView.setTextSize(MainFragmentActivity.THIRD_G_SIZE);
			tempView.setBackgroundColor(context.getResources().getColor(
					R.color.table_title_fill_color1));
			tempView.setGravity(Gravity.LEFT);
			// 放入行当中
			tableRow.addView(tempView, params);
		}
		// 将行放入表格当中
		tableTag.addView(tableRow, new TableLayout.LayoutParams());
	}

	private void initView() {
		tablebody = (TableLayout) rootView
				.findViewById(R.id.cloud_Knowledge_tupu_body);
		tableTag = (TableLayout) rootView
				.findViewById(R.id.extra_Knowledge_tupu_tableTag_content);
		atlasScrollView = (LazyScrollView) rootView
				.findViewById(R.id.cloud_knowledge_atlas_sc);
		atlasScrollView.getView();
		atlasScrollView.setOnScrollListener(new LazyScrollView.OnScrollListener() {

			@Override
			public void onTop() {
			}

			@Override
			public void onScroll() {
			}

			@Override
			public void onBottom() {
				// Example: with totalPage 3 and page 1 shown, loads run while currentPage is 1 or
				// 2 and stop once it reaches 3.
				if (model != null && currentPage < model.getTotalPage()) {
					// 显示滚动条
					pd = new ProgressDialog(context);
					pd.setCancelable(false);
					pd.setMessage("\u6b63\u5728\u52a0\u8f7d\u66f4\u591a\u6570\u636e...");
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.show();
					// 异步请求获取数据
					new Thread(new Runnable() {
						public void run() {
							CloudDbDao dao = new CloudDbDao(context);
							// Asks for the page after the last one shown: currentPage 1 requests
							// page 2, and the handler then sets currentPage to 2.
							AtlasModel m = dao.getAtlasModels(
									model.getCourseid(), currentPage + 1,
									model.getPageSize());
							if (m != null) {
								Message msg = handler.obtainMessage(BaseConst.LOAD_DATAOK, m);
								// The successful result is delivered 500 ms later, and the dialog
								// stays up until then.
								handler.sendMessageDelayed(msg, 500);
							} else {
								// 没有取到下一页也要关闭进度框
								handler.sendEmptyMessage(0);
							}
						}
					}).start();
				}
			}
		});
	}

	/**
	 * 填充内容
	 * 
	 * @param tableLayout
	 *            内容表格
	 * @param model
	 *            该课程的数据对象
	 */
	private void fillTableBody(TableLayout tableLayout, AtlasModel model,
			boolean ifRefresh) {
		// A single LayoutParams object is shared by every body cell, using the same width and
		// margins as the header cells.
		TableRow.LayoutParams params = new TableRow.LayoutParams(
				MainFragmentActivity.SCREENWIDTH / 12, ViewGroup.LayoutParams.MATCH_PARENT);
		params.setMargins(1, 1, 0, 1);
		if (model != null) {
			// 刷新时先清空已有行，避免重复显示
			if (ifRefresh) {
				tableLayout.removeAllViews();
			}
			// 获取状态数据
			int tempSize = model.getStatus().size();
			// 获取用户数据
			List<String> user = model.getUsers();
			for (int j = 0; j < tempSize; j++) {
				// Each status array becomes one row, and its index j also picks the user name, so
				// users must hold at least as many entries as status.
				tableinfo = model.getStatus().get(j);
				// 创建一个TableLayout的行的对象
				TableRow row = new TableRow(context);
				// 设置tableinfo的长度
				length = tableinfo.length;
				// Makes length + 1 cells: for example, {"u","p"} gives a name cell, then an
				// unlearn cell, then a control cell.
				for (int i = 0; i < length + 1; i++) {
					// 循环创建多个textView对象
					TextView tempTextView = new TextView(context);
					// 设置textView对象的padding属性
					tempTextView.setPadding(3, 10, 1, 10);
					// 设置字体大小
					tempTextView.setTextSize(MainFragmentActivity.THIRD_G_SIZE);
					// 设置字体垂直居中
					tempTextView.setGravity(Gravity.CENTER_VERTICAL);
					if (i == 0) {
						tempTextView.setText(user.get(j));
						tempTextView.setBackgroundColor(context.getResources()
								.getColor(R.color.table_title_fill_color1));
					} else {
						// Codes are compared exactly; any other code leaves the cell with no
						// background.
						if (tableinfo[i - 1].equals("u")) {
							tempTextView
									.setBackgroundDrawable(context
											.getResources()
											.getDrawable(R.drawable.unlearn));
						} else if (tableinfo[i - 1].equals("l")) {
							tempTextView
									.setBackgroundDrawable(context
											.getResources()
											.getDrawable(R.drawable.learn));
						} else if (tableinfo[i - 1].equals("f")) {
							tempTextView
									.setBackgroundDrawable(context
											.getResources()
											.getDrawable(R.drawable.uncontrol));
						} else if (tableinfo[i - 1].equals("p")) {
							tempTextView
									.setBackgroundDrawable(context
											.getResources()
											.getDrawable(R.drawable.control));
						}
					}
					// 把对象添加到Row中
					row.addView(tempTextView, params);
				}
				// 把TableRow对象添加到TableLayout当中
				tableLayout.addView(row, new TableLayout.LayoutParams());
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the view and data references once the fragment is destroyed.
		rootView = null;
		tablebody = null;
		tableTag = null;
		context = null;
		tableinfo = null;
		model = null;
	}
}
