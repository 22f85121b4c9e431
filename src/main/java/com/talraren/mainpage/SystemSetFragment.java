/*
 * Builds the settings tab: an auto-next toggle saved in SharedPreferences and a one-row list whose
 * only row shows a version message. onCreateView opens the private shared_pref file before calling
 * initData, because initData reads the autoNext flag from it to choose the switch drawable and
 * checked state. The change listener writes each new value back and swaps the drawable to match.
 */
package com.talraren.mainpage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.talraren.utils.ToastUtils;
import com.test.guide.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemSetFragment extends Fragment {

	private View parentView;
	/**
	 * items, images and images2 are parallel arrays. The loop runs over items.length, so each
	 * drawable array needs at least that many entries.
	 */
	private String[] items = { "版本升级" };
	private ListView lv_perChoose;
	private List<Map<String, Object>> perChooseItems;
	int[] images = { R.drawable.upload, };
	int[] images2 = { R.drawable.arrow_right };
	private CheckBox autoNextBox;
	private SharedPreferences pre;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		pre = getActivity().getSharedPreferences("shared_pref", Context.MODE_PRIVATE);
		parentView = inflater.inflate(R.layout.per_choose, container, false);
		initData();
		return parentView;
	}

	private void initData() {
		autoNextBox = (CheckBox) parentView.findViewById(R.id.setting_switch);
		// autoNext defaults to true when it has never been saved, so a first launch shows the
		// switch as on.
		if (pre.getBoolean("autoNext", true)) {
			autoNextBox.setButtonDrawable(R.drawable.kg_k);
		} else {
			autoNextBox.setButtonDrawable(R.drawable.kg_g);
		}
		// setChecked runs before the listener is attached, so restoring the saved value does not
		// write it back.
		autoNextBox.setChecked(pre.getBoolean("autoNext", true));
		autoNextBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button,
					boolean isChecked) {
				if (isChecked) {
					autoNextBox.setButtonDrawable(R.drawable.kg_k);
					// commit writes synchronously on the main thread and returns once the change
					// is stored.
					pre.edit().putBoolean("autoNext", true).commit();
				} else {
					autoNextBox.setButtonDrawable(R.drawable.kg_g);
					pre.edit().putBoolean("autoNext", false).commit();
				}
			}
		});

		lv_perChoose = (ListView) parentView.findViewById(R.id.lv_perChoose);
		perChooseItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < items.length; i++) {
			Map<String, Object> maps = new HashMap<String, Object>();
			maps.put("images", images[i]);
			maps.put("item", items[i]);
			maps.put("img", images2[i]);
			perChooseItems.add(maps);
		}
		// The from keys and the to ids pair by position: images goes to perimage, item to
		// tv_perChoose_item and img to iv_perChoose_item.
		SimpleAdapter adapter = new SimpleAdapter(getActivity(),
				perChooseItems, R.layout.per_choose_item, new String[] {
						"images", "item", "img" }, new int[] { R.id.perimage,
						R.id.tv_perChoose_item, R.id.iv_perChoose_item });
		lv_perChoose.setAdapter(adapter);
		lv_perChoose.setOnItemClickListener(new OnItemClickListenerImp());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		parentView = null;
	}

	private class OnItemClickListenerImp implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only the first row reacts, showing a fixed up-to-date message without any network
			// check.
			if (position == 0) {
				ToastUtils.showToast(getActivity(), "当前已是最新版本");
			}
		}

	}

}
