/*
 * Runs the practice, collection and wrong-question screens end to end from the home grid against
 * the stub server. Some tests use an AppDriver.ScriptedServer that answers chosen request paths
 * with fixed replies. The shared state is the "shared_pref" preferences, whose "myCollected" entry
 * maps job numbers to collected question ids; collected() reads it back through Gson so tests
 * compare it as a map. The helpers build on each other: open taps a home cell and returns the
 * started screen, courseMedia waits for that list's first page, practise opens one course media's
 * questions, and collectInPractice collects questions one page at a time.
 */
package com.talraren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talraren.domain.ExamInfoErrorArd;
import com.talraren.mainpage.MainFragmentActivity;
import com.talraren.mycollect.MyCollectDetailActivity;
import com.talraren.mycollect.MyCollectListAcivity;
import com.talraren.practice.DoPracticeActivity;
import com.talraren.practice.PracticeListActivity;
import com.talraren.showerroinfo.DisplayAllErroActivity;
import com.talraren.showerroinfo.MyErroDetailActivity;
import com.talraren.widget.AutoListView;
import com.test.guide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Practice, my collection and my wrong questions, run from the app's start against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class PracticeJobsTest {

	@Test
	public void practiceListsCourseMediaAndPractisesItsQuestions() {
		MainFragmentActivity main = AppDriver.start("1010", "冯二", null);
		PracticeListActivity list = open(main, 0, PracticeListActivity.class);
		AutoListView rows = list.findViewById(R.id.autolistview);
		// AutoListView counts include a header and a footer, hence 10 + 2 for a first page of 10.
		AppDriver.waitFor("first page", () -> rows.getCount() == 10 + 2);
		assertEquals(Arrays.asList("安全标志", "安全生产基础"), AppDriver.row(rows, 1));
		assertEquals(Arrays.asList("火灾分类", "消防知识"), AppDriver.row(rows, 10));
		// Selecting the row just above the footer asks for the next page; 13 + 2 means page 2
		// added 3 rows.
		rows.setSelection(rows.getCount() - 2);
		AppDriver.waitFor("second page", () -> rows.getCount() == 13 + 2);
		assertEquals(Arrays.asList("消防设施", "消防知识"), AppDriver.row(rows, 13));
		// A pull-to-refresh replaces the list with page 1 alone, so the count falls back to 12.
		AppDriver.pull(rows);
		AppDriver.waitFor("refresh", () -> rows.getCount() == 10 + 2);

		// course media 1: question 1 单选 A, question 2 判断 1
		AppDriver.tapItem(rows, 1);
		DoPracticeActivity practice = AppDriver.next(list, DoPracticeActivity.class);
		// The bottom index reads current/total; "1/2" shows both questions of course media 1 have
		// arrived.
		AppDriver.waitFor("questions", () -> "1/2".equals(AppDriver.text(practice, R.id.exam_bottom_currentIndex)));
		assertEquals("安全标志 . 单选题", AppDriver.text(practice, R.id.exam_titlebar_title));
		View q1 = AppDriver.page(practice, 1);
		assertEquals("1. 禁止标志的基本形状是？", text(q1, R.id.exam_body_question_title));
		assertEquals("带斜杠的圆形", text(q1, R.id.exam_body_radiobutton_option1));
		q1.findViewById(R.id.exam_body_radiobutton_option1).performClick();
		// A single-choice answer turns the page on its own once this short delay has passed.
		autoNext();
		assertEquals("2/2", AppDriver.text(practice, R.id.exam_bottom_currentIndex));
		assertEquals("安全标志 . 判断题", AppDriver.text(practice, R.id.exam_titlebar_title));

		// The answer card replaces the question pages, and the title ends in 答题卡.
		practice.onExamCard(null);
		assertEquals("安全标志 . 答题卡", AppDriver.text(practice, R.id.exam_titlebar_title));
		GridView card = practice.findViewById(R.id.card_gridview);
		// Card cell 0 (the answered single-choice question) is green; cell 1, the untouched judge
		// question, is not.
		assertTrue(answered(card, 0));
		assertFalse(answered(card, 1));
		// Tapping a card cell jumps back to that question.
		AppDriver.tapItem(card, 0);
		assertEquals("1/2", AppDriver.text(practice, R.id.exam_bottom_currentIndex));

		// In practice this bottom view works as the check button, which reveals the current
		// question's explanation.
		practice.findViewById(R.id.exam_bottom_countdown).performClick();
		assertEquals("你的答案： A 正确 正确答案： A 解析： 禁止标志为红色带斜杠的圆形。", explanation(AppDriver.page(practice, 1)));
		// Submitting in practice collects the current question, so 1010 now maps to question 1
		// alone.
		practice.onExamSubmission(null);
		assertEquals("收藏成功", AppDriver.toast());
		assertEquals(Map.of("1010", Set.of(1L)), collected());
	}

	@Test
	public void practiceChecksMultiAndJudgeAnswers() {
		// course media 2: question 3 多选 AC, question 4 判断 0
		DoPracticeActivity practice = practise(AppDriver.start("1010", "冯二", null), 2);
		View q3 = AppDriver.page(practice, 1);
		View check = practice.findViewById(R.id.exam_bottom_countdown);
		// C is clicked before A, yet the answer below reads "AC", so choices are reported in
		// option order.
		q3.findViewById(R.id.exam_body_multi_checkBox3).performClick();
		q3.findViewById(R.id.exam_body_multi_checkBox1).performClick();
		autoNext();
		assertEquals("a multi-choice answer does not turn the page", "1/2", AppDriver.text(practice, R.id.exam_bottom_currentIndex));
		check.performClick();
		assertEquals("你的答案： AC 正确 正确答案： AC 解析： 安全帽和防护手套是个人防护用品。", explanation(q3));
		// Clicking A again unchecks it, leaving "C", which is judged wrong against AC.
		q3.findViewById(R.id.exam_body_multi_checkBox1).performClick();
		check.performClick();
		assertEquals("你的答案： C 错误 正确答案： AC 解析： 安全帽和防护手套是个人防护用品。", explanation(q3));

		practice.onExamGoNext(null);
		// Lets the pager move to question 4 before its page is looked up.
		AppDriver.idle();
		View q4 = AppDriver.page(practice, 2);
		check.performClick();
		// With nothing chosen, the answer slot is empty (two spaces in a row) and the question
		// counts as wrong.
		assertEquals("unanswered", "你的答案：  错误 正确答案： 错误 解析： 超过期限的安全帽应当报废。", explanation(q4));
		// Choosing 正确 on a question whose answer is 错误 is judged wrong.
		q4.findViewById(R.id.exam_body_judge_right).performClick();
		check.performClick();
		assertEquals("你的答案： 正确 错误 正确答案： 错误 解析： 超过期限的安全帽应当报废。", explanation(q4));
		// After the last question is answered, the automatic advance opens the answer card, as
		// there is no next page.
		autoNext();
		assertEquals("个人防护用品 . 答题卡", AppDriver.text(practice, R.id.exam_titlebar_title));
		GridView card = practice.findViewById(R.id.card_gridview);
		assertTrue(answered(card, 0) && answered(card, 1));
	}

	@Test
	public void myCollectionListsAnswersAndCancels() {
		// 李四 collects question 5 first, then 冯二 questions 3 and 4
		collectInPractice(AppDriver.start("1002", "李四", null), 3, 1);
		MainFragmentActivity main = AppDriver.start("1010", "冯二", null);
		collectInPractice(main, 2, 2);
		// Each job number keeps its own id set, so 冯二's list below shows only questions 3 and 4.
		assertEquals(Map.of("1002", Set.of(5L), "1010", Set.of(3L, 4L)), collected());

		MyCollectListAcivity list = open(main, 4, MyCollectListAcivity.class);
		AutoListView rows = list.findViewById(R.id.autolistview);
		// Two collected questions plus header and footer.
		AppDriver.waitFor("collected questions", () -> rows.getCount() == 2 + 2);
		assertEquals(Arrays.asList("下列属于个人防护用品的是？", "所属知识点：个人防护用品"), AppDriver.row(rows, 1));
		assertEquals(Arrays.asList("安全帽超过使用期限仍可继续使用。", "所属知识点：个人防护用品"), AppDriver.row(rows, 2));

		AppDriver.tapItem(rows, 1);
		MyCollectDetailActivity detail = AppDriver.next(list, MyCollectDetailActivity.class);
		assertEquals("个人防护用品 . 多选题", AppDriver.text(detail, R.id.exam_titlebar_title));
		assertEquals("1/1", AppDriver.text(detail, R.id.exam_bottom_currentIndex));
		View q3 = AppDriver.page(detail, 1);
		q3.findViewById(R.id.exam_body_multi_checkBox3).performClick();
		q3.findViewById(R.id.exam_body_multi_checkBox1).performClick();
		detail.findViewById(R.id.exam_bottom_countdown).performClick();
		assertEquals("你的答案： AC 正确 正确答案： AC 解析： 安全帽和防护手套是个人防护用品。", explanation(q3));

		// In the collection detail, submitting cancels the collection: a 取消成功 toast, the screen
		// finishes, and only id 3 leaves 1010's set while 1002's is untouched.
		detail.onExamSubmission(null);
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());
		assertEquals(Map.of("1002", Set.of(5L), "1010", Set.of(4L)), collected());
		// As it closes, the detail starts a fresh collection list, which reloads to the one
		// remaining question.
		MyCollectListAcivity again = AppDriver.next(detail, MyCollectListAcivity.class);
		AutoListView left = again.findViewById(R.id.autolistview);
		AppDriver.waitFor("list again", () -> left.getCount() == 1 + 2);
		assertEquals(Arrays.asList("安全帽超过使用期限仍可继续使用。", "所属知识点：个人防护用品"), AppDriver.row(left, 1));
	}

	@Test
	public void myWrongQuestionsShowAnswersAndCollect() {
		// 王五: record 2 (paper 1) wrong on question 1 (B) and 3 (A); record 8 (paper 8) on question 25 (A)
		MainFragmentActivity main = AppDriver.start("1003", "王五", null);
		DisplayAllErroActivity list = open(main, 5, DisplayAllErroActivity.class);
		AutoListView rows = list.findViewById(R.id.autolistview);
		AppDriver.waitFor("records", () -> rows.getCount() == 2 + 2);
		// Each record row shows the paper name and how many of its questions were answered wrong.
		assertEquals(Arrays.asList("安全生产基础考试一", "错题数：2"), AppDriver.row(rows, 1));
		assertEquals(Arrays.asList("消防知识考试一", "错题数：1"), AppDriver.row(rows, 2));

		AppDriver.tapItem(rows, 1);
		MyErroDetailActivity detail = AppDriver.next(list, MyErroDetailActivity.class);
		AppDriver.waitFor("wrong questions", () -> "1/2".equals(AppDriver.text(detail, R.id.exam_bottom_currentIndex)));
		assertEquals("安全标志 . 单选题", AppDriver.text(detail, R.id.exam_titlebar_title));
		View check = detail.findViewById(R.id.exam_bottom_countdown);
		check.performClick();
		// The stored wrong answer B is shown as the user's answer without any tap.
		assertEquals("你的答案： B 错误 正确答案： A 解析： 禁止标志为红色带斜杠的圆形。", explanation(AppDriver.page(detail, 1)));
		detail.onExamGoNext(null);
		AppDriver.idle();
		assertEquals("个人防护用品 . 多选题", AppDriver.text(detail, R.id.exam_titlebar_title));
		check.performClick();
		assertEquals("你的答案： A 错误 正确答案： AC 解析： 安全帽和防护手套是个人防护用品。", explanation(AppDriver.page(detail, 2)));

		// Submitting from the wrong-question detail collects the question on screen, 3, for 王五;
		// the collection list then shows it.
		detail.onExamSubmission(null);
		assertEquals("收藏成功", AppDriver.toast());
		assertEquals(Map.of("1003", Set.of(3L)), collected());
		AutoListView mine = open(main, 4, MyCollectListAcivity.class).findViewById(R.id.autolistview);
		AppDriver.waitFor("collected question", () -> mine.getCount() == 1 + 2);
		assertEquals(Arrays.asList("下列属于个人防护用品的是？", "所属知识点：个人防护用品"), AppDriver.row(mine, 1));
	}

	@Test
	public void myCollectionPagesItsQuestionsOnceAndSurvivesLeavingDuringALoad() throws IOException {
		MainFragmentActivity main = AppDriver.start("1012", "褚亮", null);
		// Seeds 12 collected ids for 1012 directly, so the list needs two pages: 10, then 2.
		main.getSharedPreferences("shared_pref", Context.MODE_PRIVATE).edit()
				.putString("myCollected", "{\"1012\":[1,2,3,4,5,6,7,8,9,10,11,12]}").commit();
		AutoListView rows = open(main, 4, MyCollectListAcivity.class).findViewById(R.id.autolistview);
		AppDriver.waitFor("page 1", () -> rows.getCount() == 10 + 2);
		rows.setSelection(rows.getCount() - 2);
		AppDriver.waitFor("page 2", () -> rows.getCount() == 12 + 2);
		Set<String> questions = new HashSet<String>();
		for (int i = 1; i <= 12; i++) {
			questions.add(AppDriver.row(rows, i).get(0));
		}
		// Twelve distinct question texts show that page 2 repeats nothing from page 1.
		assertEquals(12, questions.size());

		try (AppDriver.ScriptedServer server = new AppDriver.ScriptedServer()) {
			// The list is opened again and closed with goBack while the reply to its question
			// request is still held back; nothing is asserted afterwards, so the test only
			// requires that the late reply causes no error.
			server.leaveBeforeReply("androidQuestion_getAllQuestion.action",
					() -> open(main, 4, MyCollectListAcivity.class), list -> list.goBack(null));
		}
	}

	@Test
	public void practiceAndWrongQuestionsWithoutQuestionsSayWhy() throws IOException {
		MainFragmentActivity main = AppDriver.start("1003", "王五", null);
		try (AppDriver.ScriptedServer server = new AppDriver.ScriptedServer()) {
			// the course media list's reply is an error page, not JSON
			server.reply("androidMedia_list.action", "<html><body>Service Unavailable</body></html>");
			PracticeListActivity broken = open(main, 0, PracticeListActivity.class);
			server.awaitRequest("androidMedia_list.action");
			AppDriver.settle();
			// After the request was seen and the work settled, only the header and footer remain:
			// a count of 2 and no rows.
			assertEquals(2, ((AutoListView) broken.findViewById(R.id.autolistview)).getCount());
		}
		// the practice list takes one tap a second: a list for each course media
		AutoListView media = courseMedia(main);
		AutoListView media2 = courseMedia(main);
		DisplayAllErroActivity records = open(main, 5, DisplayAllErroActivity.class);
		AutoListView wrong = records.findViewById(R.id.autolistview);
		AppDriver.waitFor("records", () -> wrong.getCount() == 2 + 2);
		try (AppDriver.ScriptedServer server = new AppDriver.ScriptedServer()) {
			// course media 1 has no questions; course media 2's request fails
			server.reply("androidMedia_getAllQuestion.action?id=1", "[]");
			// An empty array gives the 暂无试题 toast rather than a failure message.
			assertWithoutQuestions(media, 1, DoPracticeActivity.class, "暂无试题");
			assertWithoutQuestions(media2, 2, DoPracticeActivity.class, "获取数据失败");
			// record 2 has no wrong questions left; record 8's request fails
			server.reply("androidExamInfo_errorQuestionList.action?examInfoId=2&", "[]");
			// Record 2's empty list gives 暂无错题, while record 8, whose request fails, gives 获取数据失败.
			assertWithoutQuestions(wrong, 1, MyErroDetailActivity.class, "暂无错题");
			assertWithoutQuestions(wrong, 2, MyErroDetailActivity.class, "获取数据失败");
		}
	}

	@Test
	public void wrongQuestionRecordsOpenTheirOwnEntryOnEveryPage() throws IOException {
		MainFragmentActivity main = AppDriver.start("1003", "王五", null);
		StringBuilder page1 = new StringBuilder();
		for (int id = 101; id <= 110; id++) {
			// record 103 has no wrong question, so it isn't listed
			page1.append(page1.length() == 0 ? "[" : ",").append("{\"id\":").append(id)
					.append(",\"name\":\"试卷").append(id).append("\",\"errorNum\":").append(id == 103 ? 0 : 1).append("}");
		}
		try (AppDriver.ScriptedServer server = new AppDriver.ScriptedServer()) {
			server.reply("androidExamInfo_examInfoErrorList.action?pageNum=1&", page1 + "]")
					.reply("androidExamInfo_examInfoErrorList.action?pageNum=2&",
							"[{\"id\":111,\"name\":\"试卷111\",\"errorNum\":2},{\"id\":112,\"name\":\"试卷112\",\"errorNum\":1}]");
			DisplayAllErroActivity list = open(main, 5, DisplayAllErroActivity.class);
			AutoListView rows = list.findViewById(R.id.autolistview);
			// At least the nine records other than 103 plus header and footer, since 103 may be
			// left out.
			AppDriver.waitFor("page 1", () -> rows.getCount() >= 9 + 2);
			rows.setSelection(rows.getCount() - 2);
			// After page 2 there are 11 records (9 + 2), so 103 is not listed.
			AppDriver.waitFor("page 2", () -> rows.getCount() == 11 + 2);
			assertEquals(Arrays.asList("试卷111", "错题数：2"), AppDriver.row(rows, 10));
			// Row 10 is the first record of page 2, so the tap must open record 111 rather than a
			// page 1 entry at the same position.
			AppDriver.tapItem(rows, 10);
			Intent opened = shadowOf(list).getNextStartedActivity();
			// Both the id extra and the JSON extra must describe record 111.
			assertEquals(111L, opened.getLongExtra("examInfoId", 0));
			assertEquals("试卷111", new Gson().fromJson(opened.getStringExtra("examInfoJson"), ExamInfoErrorArd.class).getName());
		}
	}

	/** Opens row {@code row}'s questions: the user is told why there are none, and the buttons that need them are gone. */
	private static void assertWithoutQuestions(AutoListView list, int row, Class<? extends Activity> screen, String why) {
		AppDriver.tapItem(list, row);
		// The new screen is expected to be started by the activity that hosts the list.
		Activity questions = AppDriver.next((Activity) list.getContext(), screen);
		AppDriver.settle();
		assertEquals(why, AppDriver.toast());
		// The bottom bar is INVISIBLE, keeping its space rather than being GONE, and the
		// submission button is not shown.
		assertEquals(View.INVISIBLE, questions.findViewById(R.id.exam_bottom_layout).getVisibility());
		assertFalse(questions.findViewById(R.id.exam_titlebar_submission).isShown());
	}

	/** Taps a cell of the home grid and starts the screen it asks for. */
	private static <T extends Activity> T open(MainFragmentActivity main, int cell, Class<T> screen) {
		AppDriver.tapItem((GridView) main.findViewById(R.id.gv_mainpag), cell);
		return AppDriver.next(main, screen);
	}

	/** Opens practice and the course media of the given list row (each has two questions). */
	private static DoPracticeActivity practise(MainFragmentActivity main, int row) {
		AutoListView rows = courseMedia(main);
		// Row numbers start at 1, since position 0 is the header.
		AppDriver.tapItem(rows, row);
		DoPracticeActivity practice = AppDriver.next((Activity) rows.getContext(), DoPracticeActivity.class);
		AppDriver.waitFor("questions", () -> "1/2".equals(AppDriver.text(practice, R.id.exam_bottom_currentIndex)));
		return practice;
	}

	/** Opens practice: the list of course media once its first page has come. */
	private static AutoListView courseMedia(MainFragmentActivity main) {
		AutoListView rows = open(main, 0, PracticeListActivity.class).findViewById(R.id.autolistview);
		AppDriver.waitFor("course media", () -> rows.getCount() == 10 + 2);
		return rows;
	}

	/** Collects the first n questions of a course media through 加入收藏. */
	private static void collectInPractice(MainFragmentActivity main, int row, int n) {
		DoPracticeActivity practice = practise(main, row);
		for (int i = 0; i < n; i++) {
			practice.onExamSubmission(null);
			// Moves to the next question after collecting, and the idle lets the pager switch
			// before the next submission.
			practice.onExamGoNext(null);
			AppDriver.idle();
		}
	}

	private static void autoNext() {
		// 200 ms is the delay the tests allow for the automatic page turn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** The explanation's texts, empty while it is hidden. */
	private static String explanation(View page) {
		// The texts under practice_parse are joined with single spaces, which is where the
		// expected strings such as "你的答案： A 正确 ..." get their spacing.
		return String.join(" ", AppDriver.texts(page.findViewById(R.id.practice_parse)));
	}

	private static boolean answered(GridView card, int i) {
		View cell = card.getAdapter().getView(i, null, card);
		// Answered cells have a solid green background, rgb(0x66, 0xBB, 0x6A); any other colour
		// counts as unanswered.
		return ((ColorDrawable) cell.getBackground()).getColor() == Color.rgb(0x66, 0xBB, 0x6A);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The "myCollected" preference: user → collected question ids. */
	private static Map<String, Set<Long>> collected() {
		String json = RuntimeEnvironment.getApplication().getSharedPreferences("shared_pref", Context.MODE_PRIVATE)
				.getString("myCollected", null);
		// The TypeToken keeps the generic map type for Gson; if the preference is missing, Gson
		// gets null and returns null, which no expected map equals.
		return new Gson().fromJson(json, new TypeToken<Map<String, Set<Long>>>() {
		}.getType());
	}
}
