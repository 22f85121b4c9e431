/*
 * Drives the app's main screen under Robolectric, starting it as user 1001 through AppDriver and
 * checking what each tab shows and where each grid cell leads. Each test starts its own
 * MainFragmentActivity. The private helpers switch tabs by clicking a radio button and then
 * idling. They read grid titles by building each cell's view from the adapter, and they count list
 * rows through the wrapped adapter so that header and footer rows are left out.
 * pageAfterSingleChoice walks from the home grid into a practice question, which turns the
 * autoNext setting into a page index the test can compare.
 */
package com.talraren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talraren.clouddata.CloudDifficlutReportActivity;
import com.talraren.clouddata.ExamedPaperListActivity;
import com.talraren.clouddata.KnowLedgeAtlasActivity;
import com.talraren.datacount.DataCountActivity;
import com.talraren.examactivity.ExamResultActivity;
import com.talraren.examactivity.PaperDetailActivity;
import com.talraren.examactivity.PaperListActivity;
import com.talraren.mainpage.MainFragmentActivity;
import com.talraren.mycollect.MyCollectListAcivity;
import com.talraren.practice.DoPracticeActivity;
import com.talraren.practice.PracticeListActivity;
import com.talraren.showerroinfo.DisplayAllErroActivity;
import com.test.guide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen (user 1001 张三): tabs, the home and cloud grids, and the settings. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void startShowsUserAndEachTab() {
		MainFragmentActivity main = AppDriver.start("1001", "张三", null);
		// The job number and name passed to start land in static fields of MainFragmentActivity,
		// so they are checked on the class, not on the instance.
		assertEquals("1001", MainFragmentActivity.jobno);
		assertEquals("张三", MainFragmentActivity.userName);
		// The six home cells in adapter order; gridCellsOpenTheirScreens taps them in this same
		// order.
		assertEquals(Arrays.asList("练习", "考试", "成绩查询", "数据统计", "我的收藏", "我的错题"),
				titles(main.findViewById(R.id.gv_mainpag)));

		tab(main, R.id.radio_exam);
		// paperList waits for the first page and asserts it holds exactly 10 data rows.
		ListView papers = paperList(main);
		// Position 0 is the list's header view, so position 1 is the first paper.
		assertEquals(Arrays.asList("安全生产基础考试一", "所属课程：安全生产基础"), AppDriver.row(papers, 1));
		// page 2, a paper and back: page 1 again
		papers.setSelection(papers.getCount() - 2);
		AppDriver.waitFor("page 2", () -> rows(papers) == 12);
		AppDriver.tapItem(papers, 1);
		AppDriver.next(main, PaperDetailActivity.class);
		// Keeps the exact item object at position 1, so the wait below can tell a reloaded list (a
		// new object) from the old one.
		Object shown = papers.getAdapter().getItem(1);
		AppDriver.comeBack(main);
		// Coming back reloads from page 1: the item reference changes and row 1 is again the first
		// paper rather than a row of page 2.
		AppDriver.waitFor("reload on return", () -> papers.getAdapter().getItem(1) != shown);
		assertEquals(Arrays.asList("安全生产基础考试一", "所属课程：安全生产基础"), AppDriver.row(papers, 1));

		tab(main, R.id.radio_cloud);
		assertEquals(Arrays.asList("云端错题库", "难度分析", "知识图谱"), titles(main.findViewById(R.id.gv_cloud_data)));

		tab(main, R.id.radio_sysset);
		ListView settings = (ListView) main.findViewById(R.id.lv_perChoose);
		// The settings list holds the upgrade row and nothing else.
		assertEquals(1, settings.getCount());
		assertTrue(AppDriver.row(settings, 0).contains("版本升级"));
	}

	@Test
	public void fragmentFlagOpensThatTab() {
		// the loader threads wait for the message pool until the start has run, as on a busy device
		MainFragmentActivity exam;
		synchronized (Message.sPoolSync) {
			// The third argument picks the first tab: 2 opens the exam tab and 3 the cloud tab, as
			// the radio checks below show.
			exam = AppDriver.start("1001", "张三", 2);
		}
		assertTrue(((RadioButton) exam.findViewById(R.id.radio_exam)).isChecked());
		paperList(exam);
		// When the exam tab comes first, the home grid is never inflated, so the lookup finds
		// nothing.
		assertNull(exam.findViewById(R.id.gv_mainpag));
		// Drains the exam tab's pending work before a second activity is started.
		AppDriver.settle();

		MainFragmentActivity cloud = AppDriver.start("1001", "张三", 3);
		assertTrue(((RadioButton) cloud.findViewById(R.id.radio_cloud)).isChecked());
		assertEquals(3, titles(cloud.findViewById(R.id.gv_cloud_data)).size());
	}

	@Test
	public void backKeyAndBackButtonCloseEveryActivity() {
		MainFragmentActivity main = AppDriver.start("1001", "张三", null);
		AppDriver.tapItem((GridView) main.findViewById(R.id.gv_mainpag), 1);
		PaperListActivity list = AppDriver.next(main, PaperListActivity.class);
		// Both activities are alive before back is pressed.
		assertFalse(main.isFinishing() || list.isFinishing());
		// One back key on the main activity finishes both it and the PaperListActivity started
		// above it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		assertTrue(list.isFinishing());

		MainFragmentActivity again = AppDriver.start("1001", "张三", null);
		AppDriver.tapItem((GridView) again.findViewById(R.id.gv_mainpag), 0);
		PracticeListActivity practice = AppDriver.next(again, PracticeListActivity.class);
		// goBack is called directly with a null view and must have the same effect as the back
		// key.
		again.goBack(null);
		assertTrue(again.isFinishing());
		assertTrue(practice.isFinishing());
	}

	@Test
	public void gridCellsOpenTheirScreens() {
		MainFragmentActivity main = AppDriver.start("1001", "张三", null);
		// tapAll yields one class name per cell; a null entry would mean the cell started nothing.
		assertEquals(Arrays.asList(PracticeListActivity.class.getName(), PaperListActivity.class.getName(),
				ExamResultActivity.class.getName(), DataCountActivity.class.getName(),
				MyCollectListAcivity.class.getName(), DisplayAllErroActivity.class.getName()),
				tapAll(main, (GridView) main.findViewById(R.id.gv_mainpag)));

		tab(main, R.id.radio_cloud);
		assertEquals(Arrays.asList(ExamedPaperListActivity.class.getName(),
				CloudDifficlutReportActivity.class.getName(), KnowLedgeAtlasActivity.class.getName()),
				tapAll(main, (GridView) main.findViewById(R.id.gv_cloud_data)));
	}

	@Test
	public void settingsUpgradeRowAndAutoNextSwitch() {
		MainFragmentActivity main = AppDriver.start("1001", "张三", null);
		// autoNext is on by default: a single-choice answer turns the page
		assertEquals(1, pageAfterSingleChoice(main));

		tab(main, R.id.radio_sysset);
		// Tapping the single upgrade row answers with a toast that the version is current.
		AppDriver.tapItem((ListView) main.findViewById(R.id.lv_perChoose), 0);
		assertEquals("当前已是最新版本", AppDriver.toast());

		CheckBox box = (CheckBox) main.findViewById(R.id.setting_switch);
		assertTrue(box.isChecked());
		box.performClick();
		assertFalse(box.isChecked());
		// Unchecking writes autoNext to "shared_pref" at once; the default of true makes a missing
		// key fail this assert.
		assertFalse(main.getSharedPreferences("shared_pref", Context.MODE_PRIVATE).getBoolean("autoNext", true));
		// The switch's button image changes to kg_g when it is off.
		assertEquals(R.drawable.kg_g, shadowOf(box.getButtonDrawable()).getCreatedFromResId());

		// Leaving the tab and coming back rebuilds the settings view, so the box is looked up
		// again and must still be unchecked with the same image.
		tab(main, R.id.radio_home);
		tab(main, R.id.radio_sysset);
		box = (CheckBox) main.findViewById(R.id.setting_switch);
		assertFalse(box.isChecked());
		assertEquals(R.drawable.kg_g, shadowOf(box.getButtonDrawable()).getCreatedFromResId());

		tab(main, R.id.radio_home);
		// With autoNext off, the same single-choice answer leaves the pager on page 0.
		assertEquals(0, pageAfterSingleChoice(main));
	}

	/** Home cell 0, course media row 1, answers question 1 (单选题) with A; the page shown 1 s later. */
	private static int pageAfterSingleChoice(MainFragmentActivity main) {
		AppDriver.tapItem((GridView) main.findViewById(R.id.gv_mainpag), 0);
		PracticeListActivity list = AppDriver.next(main, PracticeListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.autolistview);
		AppDriver.waitFor("course media", () -> rows(rows) > 0);
		AppDriver.tapItem(rows, 1);
		DoPracticeActivity practice = AppDriver.next(list, DoPracticeActivity.class);
		ViewPager pager = (ViewPager) practice.findViewById(R.id.guidePages);
		AppDriver.waitFor("questions", () -> pager.getAdapter() != null);
		assertEquals("安全标志 . 单选题", ((TextView) practice.findViewById(R.id.exam_titlebar_title)).getText().toString());
		View first = null;
		// The pager holds several pages as children in no fixed order, so question 1's page is
		// found by its "1. " title prefix.
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView title = (TextView) pager.getChildAt(i).findViewById(R.id.exam_body_question_title);
			if (title != null && title.getText().toString().startsWith("1. ")) {
				first = pager.getChildAt(i);
			}
		}
		first.findViewById(R.id.exam_body_radiobutton_option1).performClick();
		// Moves the main looper clock forward 1 s so that a delayed page turn, if one was posted,
		// runs before the current item is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return pager.getCurrentItem();
	}

	private static void tab(Activity main, int radioId) {
		main.findViewById(radioId).performClick();
		// Runs pending main-thread work so the chosen tab's views exist before the caller looks
		// them up.
		AppDriver.idle();
	}

	/** The exam tab's paper list once its first page has arrived: 10 rows. */
	private static ListView paperList(Activity main) {
		ListView papers = (ListView) main.findViewById(R.id.autolistview);
		AppDriver.waitFor("papers", () -> rows(papers) > 0);
		assertEquals(10, rows(papers));
		return papers;
	}

	private static int rows(ListView list) {
		// The ListView wraps its adapter in a HeaderViewListAdapter because of its header and
		// footer, and the wrapped adapter counts data rows only.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static List<String> titles(View grid) {
		AdapterView<?> view = (AdapterView<?>) grid;
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// Each cell is built from the adapter rather than read from laid-out children, so
			// every cell counts; the first text in a cell is taken as its title.
			out.add(AppDriver.texts(view.getAdapter().getView(i, null, view)).get(0));
		}
		return out;
	}

	/** Taps every cell of a grid and names the activity each one started. */
	private static List<String> tapAll(Activity main, GridView grid) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			AppDriver.tapItem(grid, i);
			// getNextStartedActivity removes the intent from the shadow's queue, so each tap is
			// matched only with the start it caused.
			Intent started = shadowOf(main).getNextStartedActivity();
			out.add(started == null ? null : started.getComponent().getClassName());
		}
		return out;
	}
}
