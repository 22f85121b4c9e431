/*
 * Robolectric tests that drive paper browsing, exam taking, results and statistics as 郑一 through
 * AppDriver. The path runs from the home grid to the paper list, then the paper detail, then
 * ExamActivity, whose start is built through a kept ActivityController so the test can end its
 * lifecycle, then ExamResultActivity. Time is simulated by advancing the main looper, which drives
 * both the countdown and the 300 ms auto-advance after an answer. Server failures and late replies
 * are produced inside AppDriver.ScriptedServer blocks.
 */
package com.talraren;

import static com.talraren.AppDriver.next;
import static com.talraren.AppDriver.page;
import static com.talraren.AppDriver.pull;
import static com.talraren.AppDriver.row;
import static com.talraren.AppDriver.tapItem;
import static com.talraren.AppDriver.text;
import static com.talraren.AppDriver.toast;
import static com.talraren.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talraren.datacount.DataCountActivity;
import com.talraren.examactivity.ExamActivity;
import com.talraren.examactivity.ExamResultActivity;
import com.talraren.examactivity.PaperDetailActivity;
import com.talraren.examactivity.PaperListActivity;
import com.talraren.mainpage.MainFragmentActivity;
import com.talraren.widget.AutoListView;
import com.test.guide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Exam papers, taking an exam, scores and statistics, as user 1009 郑一 on paper 1
 * (q1 单选 A, q3 多选 AC, q2 判断 1, q7 单选 B; 25 each; pass 60; credit 2; 30 minutes).
 */
@RunWith(RobolectricTestRunner.class)
public class ExamJobsTest {

	@Test
	public void paperListPagesRefreshesAndOpensDetail() {
		// no user handed in: the list still shows, but the exam can't be started
		MainFragmentActivity main = AppDriver.start("", "", null);
		PaperListActivity papers = openPaperList(main);
		// An AutoListView, whose count always has 2 more than its paper rows.
		AutoListView list = (AutoListView) papers.findViewById(R.id.autolistview);
		// Row 0 is not a paper, so the first paper is row 1.
		assertEquals(Arrays.asList("安全生产基础考试一", "所属课程：安全生产基础"), row(list, 1));
		// Selecting near the end asks for the next page.
		list.setSelection(list.getCount() - 2);
		// Page 2 adds two papers: 12 papers plus the 2 extra rows.
		waitFor("page 2", () -> list.getCount() == 12 + 2);
		assertEquals(Arrays.asList("综合安全考试", "所属课程：安全生产基础"), row(list, 12));
		// page 2 was shorter than a page: the end asks for nothing more
		list.setSelection(list.getCount() - 2);
		AppDriver.idle();
		// isLoading is false, so no third page was asked for.
		assertFalse(list.isLoading);
		assertEquals(12 + 2, list.getCount());
		assertEquals(View.GONE, list.findViewById(R.id.noData).getVisibility());
		// pulling down reloads page 1
		pull(list);
		waitFor("page 1 again", () -> list.getCount() == 10 + 2);
		list.setSelection(list.getCount() - 2);
		waitFor("page 2 again", () -> list.getCount() == 12 + 2);

		tapItem(list, 1);
		PaperDetailActivity detail = next(papers, PaperDetailActivity.class);
		ListView rows = (ListView) detail.findViewById(R.id.listview);
		String[][] expected = { { "试卷名称：", "安全生产基础考试一" }, { "开始日期：", "2024年01月01日 08:00:00" },
				{ "结束日期：", "2030年12月31日 18:00:00" }, { "课程学分：", "2.0分" }, { "考试时间：", "30分钟" },
				{ "及格分数：", "60.0分" }, { "说明信息：", "单选、多选、判断各有，共四题。" } };
		assertEquals(7, rows.getAdapter().getCount());
		for (int i = 0; i < 7; i++) {
			assertEquals(Arrays.asList(expected[i]), row(rows, i));
		}
		// Starting is checked only after the questions have loaded, so the login check is what
		// stops it.
		waitFor("questions", () -> ReflectionHelpers.getField(detail, "questionGson") != null);
		detail.onExamGoPre(null);
		assertEquals("您尚未登录", toast());
		assertNull(shadowOf(detail).getNextStartedActivity());
		// back from the paper: page 1 again
		Object shown = list.getAdapter().getItem(1);
		AppDriver.comeBack(papers);
		waitFor("reload on return", () -> list.getAdapter().getItem(1) != shown);
		assertEquals(Arrays.asList("安全生产基础考试一", "所属课程：安全生产基础"), row(list, 1));
	}

	@Test
	public void takesPaperOneAndSeesScoreAndStatistics() {
		MainFragmentActivity main = AppDriver.start("1009", "郑一", null);
		// The controller is kept so the test can end the exam's lifecycle later.
		ActivityController<ExamActivity> controller = openExam(main);
		ExamActivity exam = controller.get();
		TextView index = (TextView) exam.findViewById(R.id.exam_bottom_currentIndex);
		assertEquals("1/4", index.getText().toString());
		// Two simulated seconds take the 30-minute countdown to 29:58.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("00:29:58", text(exam, R.id.exam_bottom_countdown));

		// each type shows only its own controls, and no answers
		View single = page(exam, 1);
		assertControls(single, View.VISIBLE, View.GONE, View.GONE);
		single.findViewById(R.id.exam_body_radiobutton_option1).performClick(); // A, right
		// The 300 ms is the wait for auto-advance.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("2/4", index.getText().toString()); // autoNext turned the page
		View multi = page(exam, 2);
		assertControls(multi, View.GONE, View.VISIBLE, View.GONE);
		multi.findViewById(R.id.exam_body_multi_checkBox3).performClick(); // C
		multi.findViewById(R.id.exam_body_multi_checkBox1).performClick(); // then A: "CA", right once sorted
		exam.onExamGoNext(null);
		AppDriver.idle();
		// Page 3 is a true/false question; going past it unanswered is allowed.
		assertControls(page(exam, 3), View.GONE, View.GONE, View.VISIBLE); // left blank

		// the card marks answered questions, and a cell opens its question
		exam.onExamCard(null);
		AppDriver.idle();
		GridView card = (GridView) exam.findViewById(R.id.card_gridview);
		// Card cell 3 opens question 4.
		tapItem(card, 3);
		assertEquals("4/4", index.getText().toString());
		assertControls(page(exam, 4), View.VISIBLE, View.GONE, View.GONE);
		page(exam, 4).findViewById(R.id.exam_body_radiobutton_option3).performClick(); // C, wrong
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// After the last question auto-advance turns to the card, which shows no index.
		assertEquals("", index.getText().toString()); // turned to the card
		// Cells 0, 1 and 3 were answered and share a colour; cell 2 was left blank.
		int answered = cellColour(card, 0);
		assertEquals(answered, cellColour(card, 1));
		assertEquals(answered, cellColour(card, 3));
		assertNotEquals(answered, cellColour(card, 2));
		tapItem(card, 2);
		assertEquals("3/4", index.getText().toString());

		exam.onExamSubmission(null);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还有1道题未完成，确定交卷吗？", shadowOf(confirm).getTitle().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		ExamResultActivity results = next(exam, ExamResultActivity.class);
		// 2 right of 25 each: 50 < 60, so not passed and no credit
		assertEquals(Arrays.asList("安全生产基础考试一", "60.0分", "50.0分", "未通过", "0.0分"),
				lastRow(results, R.id.listview).subList(1, 6));

		// the finished exam's countdown stops with the screen
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
		assertNull(shadowOf(exam).getNextStartedActivity());

		// Home grid cell 3 opens the statistics.
		tapItem((GridView) main.findViewById(R.id.gv_mainpag), 3);
		DataCountActivity counts = next(main, DataCountActivity.class);
		// The counts match q1 and q3 right, q7 wrong and q2 blank: 2 of 4 right is 50.00%.
		assertEquals(Arrays.asList("安全生产基础考试一", "2", "1", "1", "50.00%"),
				lastRow(counts, R.id.exam_result_listview).subList(1, 6));
	}

	@Test
	public void examWithoutAutoNextAsksBeforeAbandoningAndSubmitsAtZero() {
		MainFragmentActivity main = AppDriver.start("1009", "郑一", null);
		// Committed before the exam opens, so the exam reads autoNext as false.
		RuntimeEnvironment.getApplication().getSharedPreferences("shared_pref", Context.MODE_PRIVATE)
				.edit().putBoolean("autoNext", false).commit();
		ExamActivity exam = openExam(main).get();
		TextView index = (TextView) exam.findViewById(R.id.exam_bottom_currentIndex);
		// without autoNext an answer leaves the page as it is
		page(exam, 1).findViewById(R.id.exam_body_radiobutton_option1).performClick(); // A, right
		// A full second without a page turn shows that auto-advance is off.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("1/4", index.getText().toString());
		exam.onExamGoNext(null);
		AppDriver.idle();
		page(exam, 2).findViewById(R.id.exam_body_multi_checkBox1).performClick(); // A
		page(exam, 2).findViewById(R.id.exam_body_multi_checkBox3).performClick(); // C: right
		exam.onExamGoNext(null);
		AppDriver.idle();
		page(exam, 3).findViewById(R.id.exam_body_judge_right).performClick(); // 1, right
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("3/4", index.getText().toString());

		// back from the card returns to the question, without asking
		exam.onExamCard(null);
		AppDriver.idle();
		exam.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppDriver.idle();
		assertEquals("3/4", index.getText().toString());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// back on a question asks whether to abandon; declining keeps the exam running
		exam.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog abandon = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定放弃本次考试吗？", shadowOf(abandon).getTitle().toString());
		abandon.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppDriver.idle();
		assertFalse(exam.isFinishing());

		// at zero time the exam is submitted by itself: 75 reaches the pass score of 60 and earns the credit 2
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
		ExamResultActivity results = next(exam, ExamResultActivity.class);
		assertEquals(Arrays.asList("安全生产基础考试一", "60.0分", "75.0分", "通过", "2.0分"),
				lastRow(results, R.id.listview).subList(1, 6));
	}

	@Test
	public void paperScreensSurviveBadRepliesAndStartOnlyWithTheQuestions() throws IOException {
		MainFragmentActivity main = AppDriver.start("1009", "郑一", null);
		try (AppDriver.ScriptedServer server = new AppDriver.ScriptedServer()) {
			// the paper list's reply is an error page, not JSON
			server.reply("android_paperList.action", "<html><body>Service Unavailable</body></html>");
			tapItem((GridView) main.findViewById(R.id.gv_mainpag), 1);
			PaperListActivity broken = next(main, PaperListActivity.class);
			server.awaitRequest("android_paperList.action");
			AppDriver.settle();
			// Only the two extra rows remain, with no papers.
			assertEquals(2, ((ListView) broken.findViewById(R.id.autolistview)).getCount());
		}
		PaperListActivity papers = openPaperList(main);
		try (AppDriver.ScriptedServer server = new AppDriver.ScriptedServer()) {
			// 开始考试 before the questions have come, then back before they come
			server.leaveBeforeReply("android_getAllQuestion.action", () -> {
				tapItem((ListView) papers.findViewById(R.id.autolistview), 1);
				return next(papers, PaperDetailActivity.class);
			}, detail -> {
				detail.onExamGoPre(null);
				assertEquals("试题尚未加载", toast());
				assertNull(shadowOf(detail).getNextStartedActivity());
				detail.goBack(null);
				// The screen is destroyed while its request is still open.
				AppDriver.destroy(detail);
			});
		}
	}

	@Test
	public void failedUploadKeepsTheExamAndEachQuestionGetsItsOwnTime() throws IOException {
		MainFragmentActivity main = AppDriver.start("1009", "郑一", null);
		ExamActivity exam = openExam(main).get();
		// 3 s on question 1, 5 s on question 2, 2 s on question 3
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		exam.onExamGoNext(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		exam.onExamGoNext(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		try (AppDriver.ScriptedServer server = new AppDriver.ScriptedServer()) {
			// No reply is scripted, so the upload fails and the exam stays open.
			submit(exam);
			assertEquals("网络异常，交卷失败", toast());
			assertFalse(exam.isFinishing());
			assertNull(shadowOf(exam).getNextStartedActivity());

			// An empty body counts as a successful upload.
			server.reply("androidExamInfo_addTestResult.action", "");
			submit(exam);
			assertEquals(ExamResultActivity.class.getName(),
					shadowOf(exam).getNextStartedActivity().getComponent().getClassName());
			// The second request is the successful post; its JSON body follows the first space.
			String posted = server.requests.get(1);
			JsonObject examInfo = JsonParser.parseString(posted.substring(posted.indexOf(' ') + 1)).getAsJsonObject();
			Map<Long, Long> usetimes = new HashMap<Long, Long>();
			for (JsonElement detail : examInfo.getAsJsonArray("examDetails")) {
				JsonObject d = detail.getAsJsonObject();
				usetimes.put(d.getAsJsonObject("question").get("id").getAsLong(), d.get("usetime").getAsLong());
			}
			// paper 1's pages: q1, q3, q2, q7
			assertEquals(Map.of(1L, 3L, 3L, 5L, 2L, 2L, 7L, 0L), usetimes);
		}
	}

	private static void submit(ExamActivity exam) {
		exam.onExamSubmission(null);
		// The confirmation is accepted with its positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
	}

	private static PaperListActivity openPaperList(MainFragmentActivity main) {
		tapItem((GridView) main.findViewById(R.id.gv_mainpag), 1);
		PaperListActivity papers = next(main, PaperListActivity.class);
		ListView list = (ListView) papers.findViewById(R.id.autolistview);
		// Waits for page 1: ten papers plus the two extra rows.
		waitFor("page 1", () -> list.getCount() == 10 + 2);
		return papers;
	}

	/** Home → 考试 → paper 1 → 开始考试, keeping the exam's controller. */
	private static ActivityController<ExamActivity> openExam(MainFragmentActivity main) {
		PaperListActivity papers = openPaperList(main);
		tapItem((ListView) papers.findViewById(R.id.autolistview), 1);
		PaperDetailActivity detail = next(papers, PaperDetailActivity.class);
		waitFor("questions", () -> ReflectionHelpers.getField(detail, "questionGson") != null);
		detail.onExamGoPre(null);
		// The exam is built from the intent the detail screen started, so the test owns its
		// lifecycle.
		ActivityController<ExamActivity> controller = Robolectric.buildActivity(ExamActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup();
		AppDriver.idle();
		return controller;
	}

	private static List<String> lastRow(Activity screen, int listId) {
		ListView list = (ListView) screen.findViewById(listId);
		// Result rows load asynchronously; the last row is the newest result.
		waitFor("rows", () -> list.getAdapter().getCount() > 0);
		return row(list, list.getAdapter().getCount() - 1);
	}

	private static void assertControls(View page, int single, int multi, int judge) {
		assertEquals(single, page.findViewById(R.id.exam_body_singlechoice_radiogroup).getVisibility());
		assertEquals(multi, page.findViewById(R.id.exam_body_multi_layout).getVisibility());
		assertEquals(judge, page.findViewById(R.id.exam_body_judge_radiogroup).getVisibility());
		// The answer explanation must stay hidden during an exam.
		assertEquals(View.GONE, page.findViewById(R.id.practice_parse).getVisibility());
	}

	private static int cellColour(GridView card, int position) {
		// The card's cell backgrounds are plain colour drawables.
		return ((ColorDrawable) card.getAdapter().getView(position, null, card).getBackground()).getColor();
	}
}
