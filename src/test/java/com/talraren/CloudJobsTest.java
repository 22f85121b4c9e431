/*
 * Robolectric tests that drive the cloud-data screens as 陈明 through AppDriver: the examined-paper
 * list, its wrong-question list and detail pages, the difficulty report and the knowledge atlas.
 * Every screen loads its data asynchronously, so each step waits on an adapter count, a view's
 * text or a chart field before it asserts. Tests that need failing, late or scripted replies wrap
 * those steps in an AppDriver.ScriptedServer, and the try block closes it. Chart and popup state
 * that the screen shows only by drawing is read from private fields by reflection through field.
 */
package com.talraren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talraren.clouddata.CloudDifficlutReportActivity;
import com.talraren.clouddata.CloudErrorQuestionDetailActivity;
import com.talraren.clouddata.CloudErrorQuestionListActivity;
import com.talraren.clouddata.ExamedPaperListActivity;
import com.talraren.clouddata.KnowLedgeAtlasActivity;
import com.talraren.examactivity.ExamActivity;
import com.talraren.examactivity.ExamResultActivity;
import com.talraren.examactivity.PaperDetailActivity;
import com.talraren.mainpage.MainFragmentActivity;
import com.talraren.utils.ChartView;
import com.talraren.utils.LearnMapChart;
import com.talraren.utils.LearnMapCoordinate;
import com.talraren.widget.LazyScrollView;
import com.test.guide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The cloud tab's jobs as user 1011 陈明, on the stub's data; posts only on course 3 (paper 9). */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {
	/**
	 * The fifteen user names in the order the atlas rows list them; page 1 shows the first ten,
	 * and page 2 adds the other five.
	 */
	private static final List<String> USERS = Arrays.asList("张三", "李四", "王五", "赵六", "钱七", "孙八", "周九",
			"吴十", "郑一", "冯二", "陈明", "褚亮", "卫华", "蒋丽", "沈涛");

	@Test
	public void errorBankListsWrongQuestionsWithCountsAndChartsTheAnswers() {
		// Cell 0 of the cloud grid opens the examined-paper list.
		ExamedPaperListActivity papers = openCloud(0, ExamedPaperListActivity.class);
		ListView paperList = (ListView) papers.findViewById(R.id.examlist_listview);
		// The rows arrive with an asynchronous reply, so reading them before the count reaches six
		// would find an empty or partial adapter.
		AppDriver.waitFor("examined papers", () -> paperList.getAdapter().getCount() >= 6);
		// rows 1..: papers with records (1, 2, 5, 8 in the file); paper 1's count grows with other tests' exams
		assertEquals("安全生产基础考试一", AppDriver.row(paperList, 1).get(0));
		// AppDriver.row gives a row's texts in order: the paper name, then how many people have
		// answered it.
		assertEquals(Arrays.asList("安全生产基础考试二", "已有1人作答"), AppDriver.row(paperList, 2));
		assertEquals(Arrays.asList("电工基础考试一", "已有3人作答"), AppDriver.row(paperList, 3));
		assertEquals(Arrays.asList("消防知识考试一", "已有2人作答"), AppDriver.row(paperList, 4));

		// paper 5 (records 5-7): each of q11, q13, q14, q16 answered right twice and wrong once
		ListView questions = openPaper(papers, 3);
		assertEquals(4, questions.getAdapter().getCount());
		// The columns are the ordinal, the question, then right 2, wrong 1 and a total of 3.
		assertEquals(Arrays.asList("1", "电流的单位是？", "2", "1", "3"), AppDriver.row(questions, 0));
		assertEquals(Arrays.asList("4", "电气设备着火时可以直接用水扑救。", "2", "1", "3"), AppDriver.row(questions, 3));
		// Tapping the third listed question opens the detail screen at that question, not at the
		// first one.
		AppDriver.tapItem(questions, 2);
		CloudErrorQuestionDetailActivity detail = AppDriver.next((Activity) questions.getContext(),
				CloudErrorQuestionDetailActivity.class);
		waitForQuestion(detail, "发现有人触电，正确的做法有？");
		// For a multi-choice question the right answer is shown as the letters joined, here AC.
		assertEquals(Arrays.asList("A:切断电源", "B:用手拉开触电者", "C:用干燥木棒挑开电线", "D:用铁棍挑开电线", "AC",
				"先断电，或用绝缘物挑开电线。"), questionTexts(detail));

		// a true/false question: 正确/错误 in place of the options, the earlier C and D cleared
		detail.onExamGoNext(null);
		waitForQuestion(detail, "电气设备着火时可以直接用水扑救。");
		assertEquals(Arrays.asList("正确", "错误", "", "", "错误", "带电设备着火不能用水扑救。"), questionTexts(detail));

		// the chart pops up with the answers given: "0" twice (the right answer, green), "1" once
		detail.onDrawChart(detail.findViewById(R.id.exam_bottom_countdown));
		AppDriver.idle();
		// The popup can be reached only through the activity's private field.
		PopupWindow popup = (PopupWindow) field(detail, "popupWindow");
		assertTrue(popup.isShowing());
		ChartView chart = (ChartView) ((ViewGroup) popup.getContentView()).getChildAt(0);
		// Labels, values and colours are parallel arrays, so index 0 pairs '错误' with count 2 and
		// green.
		assertArrayEquals(new String[] { "'错误'", "'正确'" }, (String[]) field(chart, "labels"));
		assertArrayEquals(new long[] { 2, 1 }, (long[]) field(chart, "values"));
		assertArrayEquals(new int[] { Color.GREEN, Color.MAGENTA }, (int[]) field(chart, "colors"));
		// A click on the popup's content dismisses it.
		popup.getContentView().performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void errorDetailPagesByButtonsAndFlingWithinTheListedQuestions() {
		// Same entry as the first test; paper 8 sits on row 4.
		ExamedPaperListActivity papers = openCloud(0, ExamedPaperListActivity.class);
		ListView paperList = (ListView) papers.findViewById(R.id.examlist_listview);
		AppDriver.waitFor("examined papers", () -> paperList.getAdapter().getCount() >= 6);
		// paper 8 (records 8, 9): q19, q21, q25 each 1 right 1 wrong; q23 never wrong, so not listed
		ListView questions = openPaper(papers, 4);
		// Three rows, not four, because a question with no wrong answers never enters the list.
		assertEquals(3, questions.getAdapter().getCount());
		assertEquals(Arrays.asList("1", "A类火灾是指哪类物质的火灾？", "1", "1", "2"), AppDriver.row(questions, 0));
		assertEquals(Arrays.asList("2", "使用干粉灭火器时应当？", "1", "1", "2"), AppDriver.row(questions, 1));
		assertEquals(Arrays.asList("3", "火警电话是？", "1", "1", "2"), AppDriver.row(questions, 2));
		// Row 0 opens the detail at the first listed question.
		AppDriver.tapItem(questions, 0);
		CloudErrorQuestionDetailActivity detail = AppDriver.next((Activity) questions.getContext(),
				CloudErrorQuestionDetailActivity.class);
		waitForQuestion(detail, "A类火灾是指哪类物质的火灾？");
		assertEquals(Arrays.asList("A:固体物质", "B:液体", "C:气体", "D:金属", "A", "A类火灾为固体物质火灾。"),
				questionTexts(detail));

		detail.onExamGoNext(null);
		waitForQuestion(detail, "使用干粉灭火器时应当？");
		detail.onExamGoNext(null);
		waitForQuestion(detail, "火警电话是？");
		// Past the last question the button only shows a toast, and the shown question stays the
		// same.
		detail.onExamGoNext(null);
		assertEquals("已是最后一题", AppDriver.toast());
		waitForQuestion(detail, "火警电话是？");

		// a rightward fling goes back one question
		fling(detail.findViewById(R.id.guidePages), 150, 0);
		waitForQuestion(detail, "使用干粉灭火器时应当？");
		// The button steps back the same way the rightward fling did.
		detail.onExamGoPre(null);
		waitForQuestion(detail, "A类火灾是指哪类物质的火灾？");
		// At the first question the button only toasts, and the title stays unchanged.
		detail.onExamGoPre(null);
		assertEquals("已是第一题！", AppDriver.toast());
		// a leftward fling goes forward
		fling(detail.findViewById(R.id.guidePages), -150, 0);
		waitForQuestion(detail, "使用干粉灭火器时应当？");
	}

	@Test
	public void difficultyAnalysisChartsAverageAndOwnRatesPerKnowledgePoint() {
		// This must run before the report opens, so that 陈明's answers to paper 9 are on record
		// when course 3's rates are fetched.
		takePaper9();
		CloudDifficlutReportActivity report = openCloud(1, CloudDifficlutReportActivity.class);
		ListView courses = (ListView) report.findViewById(R.id.extra_learn_main_listview);
		assertEquals(Arrays.asList("安全生产基础", "电工基础", "消防知识"), courseNames(courses));
		// The selected course is drawn in blue and the others in black; course 1 is selected when
		// the screen opens.
		assertEquals(Arrays.asList(Color.BLUE, Color.BLACK, Color.BLACK), courseColours(courses));
		FrameLayout chart = (FrameLayout) report.findViewById(R.id.extra_learn_main_mfragment);
		// The chart fragment is added after the rate replies arrive, so its line view appears
		// late.
		AppDriver.waitFor("course 1 chart", () -> chart.findViewById(R.id.extra_learn_map_Lineview) != null);
		// The frame's first child holds the coordinate axes as its first view, under the line
		// chart.
		assertTrue(((ViewGroup) chart.getChildAt(0)).getChildAt(0) instanceof LearnMapCoordinate);
		LearnMapChart lines = (LearnMapChart) chart.findViewById(R.id.extra_learn_map_Lineview);
		assertArrayEquals(new String[] { "安全标志", "个人防护用品", "危险源辨识", "事故报告", "现场急救" },
				(String[]) field(lines, "titleArr"));
		// 陈明 has no course 1 records
		assertArrayEquals(new float[5], (float[]) field(lines, "scoreArr"), 0f);

		// Course 1's chart already has the same view id, so the wait checks for course 3's first
		// title and not merely for a view.
		AppDriver.tapItem(courses, 2);
		AppDriver.waitFor("course 3 chart", () -> "火灾分类".equals(
				((String[]) field(chart.findViewById(R.id.extra_learn_map_Lineview), "titleArr"))[0]));
		// The chart view is looked up again because course 3 replaces the course 1 view.
		lines = (LearnMapChart) chart.findViewById(R.id.extra_learn_map_Lineview);
		assertEquals(Arrays.asList(Color.BLACK, Color.BLACK, Color.BLUE), courseColours(courses));
		assertArrayEquals(new String[] { "火灾分类", "灭火器使用", "疏散逃生", "消防设施" }, (String[]) field(lines, "titleArr"));
		// all records: media 10 q19 1/1 + q20 right = 2/3; 11 q21 1/1 + q22 wrong = 1/3; 12 q23 2/0 + q24 right;
		// 13 q25 1/1 (q26 unanswered, not counted). 陈明: q20 right, q22 wrong, q24 right, q26 none
		assertArrayEquals(new float[] { 0.6667f, 0.3333f, 1f, 0.5f }, (float[]) field(lines, "scoreAvgArr"), 0f);
		// Own rates are 1 for a right answer and 0 for a wrong one or none: q20 1, q22 0, q24 1,
		// q26 0.
		assertArrayEquals(new float[] { 1f, 0f, 1f, 0f }, (float[]) field(lines, "scoreArr"), 0f);
	}

	@Test
	public void cloudReportsWithoutCourseDataSayLoadingFailed() throws IOException {
		// The same start as openCloud, but the grid is kept so that two cells can be tapped.
		MainFragmentActivity main = AppDriver.start("1011", "陈明", 3);
		GridView cells = (GridView) main.findViewById(R.id.gv_cloud_data);
		// the course list fails: HttpUtil throws, the course list is null
		try (AppDriver.ScriptedServer server = new AppDriver.ScriptedServer()) {
			// Cell 1 opens the difficulty report.
			AppDriver.tapItem(cells, 1);
			CloudDifficlutReportActivity report = AppDriver.next(main, CloudDifficlutReportActivity.class);
			assertEquals("获取数据失败", AppDriver.toast());
			// With no course list the adapter is never set, and no chart fragment is added.
			assertNull(((ListView) report.findViewById(R.id.extra_learn_main_listview)).getAdapter());
			assertEquals(0, ((ViewGroup) report.findViewById(R.id.extra_learn_main_mfragment)).getChildCount());

			AppDriver.tapItem(cells, 2);
			// Cell 2 opens the knowledge atlas.
			KnowLedgeAtlasActivity atlas = AppDriver.next(main, KnowLedgeAtlasActivity.class);
			// The state legend stays hidden when the courses fail; it shows when they load, as the
			// atlas test checks.
			assertEquals(View.GONE, atlas.findViewById(R.id.extra_Knowledge_explain_content_atlas).getVisibility());
			assertNull(((ListView) atlas.findViewById(R.id.extra_learn_main_listview_atlas)).getAdapter());

			// no courses at all: both screens show an empty list and load nothing
			server.reply("androidExamInfo_courseSimpleList.action", "[]");
			AppDriver.tapItem(cells, 1);
			CloudDifficlutReportActivity none = AppDriver.next(main, CloudDifficlutReportActivity.class);
			assertEquals(0, ((ListView) none.findViewById(R.id.extra_learn_main_listview)).getAdapter().getCount());
			AppDriver.tapItem(cells, 2);
			KnowLedgeAtlasActivity noAtlas = AppDriver.next(main, KnowLedgeAtlasActivity.class);
			assertEquals(0, ((ListView) noAtlas.findViewById(R.id.extra_learn_main_listview_atlas)).getAdapter().getCount());
			AppDriver.settle();
			// Four requests for four screen openings: one course-list request each, and with no
			// course to chart or map nothing further is asked.
			assertEquals(4, server.requests.size());
		}
	}

	@Test
	public void difficultyChartKeepsToTheChosenCourseThroughShortLateAndFailedReplies() throws IOException {
		CloudDifficlutReportActivity report = openCloud(1, CloudDifficlutReportActivity.class);
		ListView courses = (ListView) report.findViewById(R.id.extra_learn_main_listview);
		FrameLayout chart = (FrameLayout) report.findViewById(R.id.extra_learn_main_mfragment);
		AppDriver.waitFor("course 1 chart", () -> chart.findViewById(R.id.extra_learn_map_Lineview) != null);
		// Course 2's rate request, which is held back so that its reply lands after course 3's
		// chart.
		String late = "androidExamInfo_getRightRate.action?courseid=2";
		try (AppDriver.ScriptedServer server = new AppDriver.ScriptedServer()) {
			// course 2's reply comes after course 3's; this user has no rows of course 3
			server.hold(late).reply(late, "[[\"6\",\"电路基础\",\"0.5\"]]")
					.reply("androidExamInfo_getRightRate.action?courseid=3", "[[\"10\",\"火灾分类\",\"0.5\"],[\"11\",\"灭火器使用\",\"1\"]]")
					.reply("androidExamInfo_getRightRateByUserId.action?courseid=3", "[]");
			AppDriver.tapItem(courses, 1);
			// Waiting until course 2's request has been sent makes sure its reply is really the
			// later one, not one that never went out.
			server.awaitRequest(late);
			AppDriver.tapItem(courses, 2);
			AppDriver.waitFor("course 3 chart", () -> chart.findViewById(R.id.extra_learn_map_Lineview) != null
					&& "火灾分类".equals(((String[]) field(chart.findViewById(R.id.extra_learn_map_Lineview), "titleArr"))[0]));
			LearnMapChart lines = (LearnMapChart) chart.findViewById(R.id.extra_learn_map_Lineview);
			// The averages come straight from the scripted course 3 reply.
			assertArrayEquals(new float[] { 0.5f, 1f }, (float[]) field(lines, "scoreAvgArr"), 0f);
			// The empty per-user reply leaves both own rates at zero.
			assertArrayEquals(new float[2], (float[]) field(lines, "scoreArr"), 0f);
			server.release(late);
			// settle lets the released course 2 reply be handled before the checks.
			AppDriver.settle();
			// The late reply for course 2 must neither swap the chart view nor change its titles,
			// because course 3 is the one chosen.
			assertSame(lines, chart.findViewById(R.id.extra_learn_map_Lineview));
			assertArrayEquals(new String[] { "火灾分类", "灭火器使用" }, (String[]) field(lines, "titleArr"));

			// course 1 fails, and the user goes back before its reply
			server.leaveBeforeReply("androidExamInfo_getRightRate.action?courseid=1", () -> {
				AppDriver.tapItem(courses, 0);
				return report;
			}, screen -> screen.goBack(null));
		}
	}

	@Test
	public void learnMapChartDrawsUnevenCurvesAndTakesTouchesOnA1080PixelScreen() {
		// 1080 px wide at density 3: DensityUtil takes the 1000-1199 px band's rate 3.7
		RuntimeEnvironment.setQualifiers("w360dp-h640dp-xxhdpi");
		// fewer user scores than the seven averages the chart starts with
		LearnMapChart fewer = new LearnMapChart(RuntimeEnvironment.getApplication(), new String[] { "a", "b", "c" },
				new float[] { 0.5f, 1f, 0f });
		drawAndTouch(fewer);
		assertEquals(41f, (float) field(fewer, "xdingchang"), 0f);
		// more user scores than averages
		LearnMapChart more = new LearnMapChart(RuntimeEnvironment.getApplication());
		more.setScoreAvgArr(new float[] { 0.5f, 0.2f });
		drawAndTouch(more);
	}

	@Test
	public void knowledgeAtlasClosesItsDialogAndShowsAnEmptyAtlasWhenARequestFails() throws IOException {
		KnowLedgeAtlasActivity atlas = openCloud(2, KnowLedgeAtlasActivity.class);
		// The atlas table is built after its reply, so the test waits for it first.
		AppDriver.waitFor("atlas", () -> atlas.findViewById(R.id.cloud_Knowledge_tupu_body) != null);
		TableLayout body = (TableLayout) atlas.findViewById(R.id.cloud_Knowledge_tupu_body);
		try (AppDriver.ScriptedServer server = new AppDriver.ScriptedServer()) {
			// page 2 fails
			fling(atlas.findViewById(R.id.cloud_knowledge_atlas_sc), 0, -300);
			// The fling's scroller moves only when the view is drawn, so frames is needed before
			// the scroll reaches the bottom.
			frames(atlas);
			// The loading dialog that the page 2 request opened.
			Dialog loading = ShadowDialog.getLatestDialog();
			server.awaitRequest("androidExamInfo_getKnowLedgeAtlas.action?courseid=1&pageNum=2");
			// The dialog must close even though the page request fails.
			AppDriver.waitFor("the dialog closed", () -> !loading.isShowing());
			// The ten page 1 rows stay, and nothing is added by the failed page.
			assertEquals(10, body.getChildCount());

			// course 2's atlas fails
			AppDriver.tapItem((ListView) atlas.findViewById(R.id.extra_learn_main_listview_atlas), 1);
			server.awaitRequest("androidExamInfo_getKnowLedgeAtlas.action?courseid=2");
			AppDriver.settle();
			// A failed course atlas clears both the knowledge-point header and the body rows.
			assertEquals(Collections.emptyList(), AppDriver.texts(atlas.findViewById(R.id.extra_Knowledge_tupu_tableTag_content)));
			assertEquals(0, ((TableLayout) atlas.findViewById(R.id.cloud_Knowledge_tupu_body)).getChildCount());
		}
	}

	@Test
	public void errorBankSurvivesFailedRepliesAndLeavingDuringALoad() throws IOException {
		ExamedPaperListActivity papers = openCloud(0, ExamedPaperListActivity.class);
		ListView paperList = (ListView) papers.findViewById(R.id.examlist_listview);
		AppDriver.waitFor("examined papers", () -> paperList.getAdapter().getCount() >= 6);
		ListView questions = openPaper(papers, 3);
		try (AppDriver.ScriptedServer server = new AppDriver.ScriptedServer()) {
			// back from a question before it has come
			server.leaveBeforeReply("androidExamDetail_cloudErrorDetail.action", () -> {
				AppDriver.tapItem(questions, 0);
				return AppDriver.next((Activity) questions.getContext(), CloudErrorQuestionDetailActivity.class);
			}, detail -> detail.goBack(null));

			// a paper's wrong questions fail: an empty list
			AppDriver.tapItem(paperList, 3);
			CloudErrorQuestionListActivity wrong = AppDriver.next(papers, CloudErrorQuestionListActivity.class);
			// settle gives the failed reply time to be handled before the count is read.
			AppDriver.settle();
			assertEquals(0, ((ListView) wrong.findViewById(R.id.exam_result_listview)).getAdapter().getCount());

			// a refresh that fails leaves no rows behind
			AppDriver.pull(paperList);
			AppDriver.waitFor("the failed refresh", () -> paperList.getAdapter().getCount() == 2);

			// back from the list before its first page has come
			server.leaveBeforeReply("androidExamInfo_examedPaperList.action",
					() -> openCloud(0, ExamedPaperListActivity.class), list -> list.goBack(null));
		}
	}

	@Test
	public void knowledgeAtlasShowsStatesAndLoadsEveryUserOnce() {
		KnowLedgeAtlasActivity atlas = openCloud(2, KnowLedgeAtlasActivity.class);
		View legend = atlas.findViewById(R.id.extra_Knowledge_explain_content_atlas);
		// The legend shows when the course list loads.
		assertEquals(View.VISIBLE, legend.getVisibility());
		assertEquals(Arrays.asList("掌握", "未掌握", "已学", "未学"), AppDriver.texts(legend));
		ListView courses = (ListView) atlas.findViewById(R.id.extra_learn_main_listview_atlas);
		assertEquals(Arrays.asList("安全生产基础", "电工基础", "消防知识"), courseNames(courses));
		AppDriver.waitFor("atlas", () -> atlas.findViewById(R.id.cloud_Knowledge_tupu_body) != null);
		assertEquals(Arrays.asList("知识点", "安全标志", "个人防护用品", "危险源辨识", "事故报告", "现场急救"),
				AppDriver.texts(atlas.findViewById(R.id.extra_Knowledge_tupu_tableTag_content)));
		TableLayout body = (TableLayout) atlas.findViewById(R.id.cloud_Knowledge_tupu_body);
		// Page 1 holds ten users.
		assertEquals(USERS.subList(0, 10), firstCells(body));
		// course 1: 李四 p p u p u, 王五 l f u p u
		assertEquals(Arrays.asList(R.drawable.control, R.drawable.control, R.drawable.unlearn, R.drawable.control,
				R.drawable.unlearn), pictures(body, 1));
		assertEquals(Arrays.asList(R.drawable.learn, R.drawable.uncontrol, R.drawable.unlearn, R.drawable.control,
				R.drawable.unlearn), pictures(body, 2));

		// a fling to the bottom loads page 2 once: every one of the 15 users once, its dialog closed
		LazyScrollView scroll = (LazyScrollView) atlas.findViewById(R.id.cloud_knowledge_atlas_sc);
		// The shown dialogs are counted before the fling, so exactly one new dialog proves that
		// page 2 was asked for only once.
		int dialogs = ShadowDialog.getShownDialogs().size();
		fling(scroll, 0, -300);
		frames(atlas);
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
		Dialog loading = ShadowDialog.getLatestDialog();
		// Each check moves the looper on by 100 ms, so delayed work in the load gets to run.
		AppDriver.waitFor("page 2", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return body.getChildCount() > 10;
		});
		// All fifteen names in order, none repeated, so page 2 was appended once.
		assertEquals(USERS, firstCells(body));
		assertFalse(loading.isShowing());
		// the last page is in: the bottom asks for nothing more
		scroll.scrollTo(0, 0);
		scrollToBottom(scroll);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// No new dialog means no further page was asked for.
		assertSame(loading, ShadowDialog.getLatestDialog());
		assertEquals(USERS, firstCells(body));
	}

	/** Starts the app on the cloud tab and taps one of its grid cells. */
	private static <T extends Activity> T openCloud(int cell, Class<T> screen) {
		MainFragmentActivity main = AppDriver.start("1011", "陈明", 3);
		AppDriver.tapItem((GridView) main.findViewById(R.id.gv_cloud_data), cell);
		return AppDriver.next(main, screen);
	}

	/** Taps an examined paper's row and returns the loaded list of its wrong questions. */
	private static ListView openPaper(ExamedPaperListActivity papers, int row) {
		AppDriver.tapItem((ListView) papers.findViewById(R.id.examlist_listview), row);
		CloudErrorQuestionListActivity wrong = AppDriver.next(papers, CloudErrorQuestionListActivity.class);
		ListView list = (ListView) wrong.findViewById(R.id.exam_result_listview);
		// The method returns only once the wrong questions are in, so callers can read rows at
		// once.
		AppDriver.waitFor("wrong questions", () -> list.getAdapter().getCount() > 0);
		return list;
	}

	/** Takes paper 9 (q20, q22, q24 true/false, q26 multi) as 陈明: 正确, 错误, 正确, q26 left open. */
	private static void takePaper9() {
		MainFragmentActivity main = AppDriver.start("1011", "陈明", 2);
		ListView papers = (ListView) main.findViewById(R.id.autolistview);
		// Paper 9 is on row 9, so more than ten rows must be loaded.
		AppDriver.waitFor("papers", () -> papers.getAdapter().getCount() > 10);
		assertEquals("消防知识考试二", AppDriver.row(papers, 9).get(0));
		AppDriver.tapItem(papers, 9);
		PaperDetailActivity paper = AppDriver.next(main, PaperDetailActivity.class);
		// Starting before the questions have loaded only shows a toast, so the test waits for
		// them.
		AppDriver.waitFor("questions", () -> field(paper, "questionGson") != null);
		paper.onExamGoPre(null); // 开始考试
		ExamActivity exam = AppDriver.next(paper, ExamActivity.class);
		// One pick for each true/false page, q20, q22 and q24; q26 on page 4 is left open.
		int[] picks = { R.id.exam_body_judge_right, R.id.exam_body_judge_wrong, R.id.exam_body_judge_right };
		for (int i = 0; i < picks.length; i++) {
			AppDriver.page(exam, i + 1).findViewById(picks[i]).performClick();
			// the app moves on to the next question by itself
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		}
		// With q26 unanswered, submitting asks for confirmation first.
		exam.onExamSubmission(null);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还有1道题未完成，确定交卷吗？", shadowOf(confirm).getTitle());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		// Submitting must start the result screen, proving the answers were posted.
		assertEquals(ExamResultActivity.class.getName(),
				shadowOf(exam).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Questions load asynchronously, so the title text is the sign that the wanted question is on
	 * screen.
	 */
	private static void waitForQuestion(Activity detail, String question) {
		TextView title = (TextView) detail.findViewById(R.id.exam_body_question_title);
		AppDriver.waitFor(question, () -> question.equals(title.getText().toString()));
	}

	/** Options A-D, the right answer and the explanation of the shown question. */
	private static List<String> questionTexts(Activity detail) {
		List<String> out = new ArrayList<String>();
		for (int id : new int[] { R.id.exam_body_radiobutton_option1, R.id.exam_body_radiobutton_option2,
				R.id.exam_body_radiobutton_option3, R.id.exam_body_radiobutton_option4, R.id.exam_parse_rightanswer,
				R.id.exam_parse_content }) {
			out.add(((TextView) detail.findViewById(id)).getText().toString());
		}
		return out;
	}

	/** A quick swipe of dx, dy pixels over 50 ms. */
	private static void fling(View view, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		// An upward swipe starts lower so both ends stay on screen: for dy = -300, y runs from 500
		// to 200; for dy of 0 or more it starts at 200.
		float x = 400, y = 200 - Math.min(dy, 0);
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Two moves 20 ms apart and an up 10 ms later give a short, fast swipe, so it reads as a
		// fling rather than a drag.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		AppDriver.idle();
	}

	/** Draws the screen once a frame for a second, as the display does: a fling's scroller moves at each draw. */
	private static void frames(Activity screen) {
		// An off-screen 480×800 bitmap serves as the draw target.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		// 60 frames of 16 ms, about 960 ms in all.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			screen.getWindow().getDecorView().draw(canvas);
		}
	}

	private static void scrollToBottom(LazyScrollView scroll) {
		// Scrolls to a y equal to the content's height, the furthest it can go.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		AppDriver.idle();
	}

	private static List<String> courseNames(ListView courses) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < courses.getAdapter().getCount(); i++) {
			out.addAll(AppDriver.row(courses, i));
		}
		return out;
	}

	private static List<Integer> courseColours(ListView courses) {
		List<Integer> out = new ArrayList<Integer>();
		for (int i = 0; i < courses.getAdapter().getCount(); i++) {
			View row = courses.getAdapter().getView(i, null, courses);
			// The colour is read from each row's course_name text.
			out.add(((TextView) row.findViewById(R.id.course_name)).getCurrentTextColor());
		}
		return out;
	}

	/** The user name in the first cell of each atlas row. */
	private static List<String> firstCells(TableLayout body) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < body.getChildCount(); i++) {
			out.add(((TextView) ((TableRow) body.getChildAt(i)).getChildAt(0)).getText().toString());
		}
		return out;
	}

	/** The drawable resources behind the state cells of atlas row r. */
	private static List<Integer> pictures(TableLayout body, int r) {
		TableRow row = (TableRow) body.getChildAt(r);
		List<Integer> out = new ArrayList<Integer>();
		// Index 0 is the user-name cell, so the state cells start at 1.
		for (int i = 1; i < row.getChildCount(); i++) {
			// getCreatedFromResId gives the drawable resource the background was loaded from.
			out.add(shadowOf(row.getChildAt(i).getBackground()).getCreatedFromResId());
		}
		return out;
	}

	/** Lays a chart out on the screen, draws it, and presses and lifts a finger on it. */
	private static void drawAndTouch(LearnMapChart chart) {
		// Exact 1080×600 specs, matching the screen width the qualifiers set.
		chart.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, 1080, 600);
		chart.draw(new Canvas(Bitmap.createBitmap(1080, 600, Bitmap.Config.ARGB_8888)));
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	/** A private field the screen shows no other way (chart data, popup, loaded questions). */
	private static Object field(Object owner, String name) {
		try {
			// getDeclaredField looks only at the object's own class, so an inherited field fails
			// with an AssertionError.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
