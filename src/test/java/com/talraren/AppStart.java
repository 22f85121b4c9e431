package com.talraren;

import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talraren.mainpage.MainFragmentActivity;
import com.test.guide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on its host: launches MainFragmentActivity from the launcher intent with a
 * logged-in user of the stub's data, and prints what the main screen shows. Run by the README's
 * start command only.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		MainFragmentActivity main = AppDriver.start("1001", "张三", null);
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.radiogroup);
		StringBuilder screen = new StringBuilder("Tabs:");
		for (int i = 0; i < tabs.getChildCount(); i++) {
			screen.append("  ").append(((TextView) tabs.getChildAt(i)).getText());
		}
		GridView grid = (GridView) main.findViewById(R.id.gv_mainpag);
		screen.append("\nHome grid:");
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			screen.append("  ").append(AppDriver.texts(grid.getAdapter().getView(i, null, grid)).get(0));
		}
		System.out.println("\n" + screen + "\n");
	}
}
