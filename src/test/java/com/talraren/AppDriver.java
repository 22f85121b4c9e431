package com.talraren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;


import com.talraren.mainpage.MainFragmentActivity;
import com.test.guide.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Drives the app as a user would: from its launcher intent, through taps, with the stub server behind it. */
public final class AppDriver {
	/** The controller of each screen started here, to take it through the system's lifecycle calls. */
	private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<Activity, ActivityController<?>>();

	private AppDriver() {
	}

	/** Launches the app's launcher activity with the bundle that the log-in portal hands in. */
	public static MainFragmentActivity start(String jobNo, String name, Integer fragmentFlag) {
		// 设备的屏幕处于触摸模式，翻页按钮的arrowScroll依赖于此
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Bundle bundle = new Bundle();
		bundle.putString("getJobNo", jobNo);
		bundle.putString("getChName", name);
		intent.putExtra("getBundle", bundle);
		if (fragmentFlag != null) {
			intent.putExtra("FragmentFlag", fragmentFlag.intValue());
		}
		ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class, intent);
		MainFragmentActivity main = controller.setup().get();
		CONTROLLERS.put(main, controller);
		idle();
		return main;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's worker threads and main-thread handlers run until the condition holds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the activity that {@code from} asked for, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started from " + from, intent != null);
		assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
		ActivityController<T> controller = Robolectric.buildActivity(expected, intent);
		T activity = controller.setup().get();
		CONTROLLERS.put(activity, controller);
		idle();
		return activity;
	}

	/** The system's calls when the user leaves a screen for the one it started and comes back to it. */
	public static void comeBack(Activity screen) {
		CONTROLLERS.get(screen).pause().stop().restart().resume();
		idle();
	}

	/** Taps the item at {@code position} of an AdapterView, making sure its row view exists. */
	public static void tapItem(AdapterView<?> list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		idle();
	}

	/** The texts of a list's row at {@code position} (0 is an AutoListView's header). */
	public static List<String> row(ListView list, int position) {
		return texts(list.getAdapter().getView(position, null, list));
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The text of the latest ToastUtils toast, whose view is a TextView. */
	public static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	/** The pager page of question {@code n} (1-based), found by its title "n. …". */
	public static View page(Activity screen, int n) {
		ViewGroup pager = (ViewGroup) screen.findViewById(R.id.guidePages);
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView title = (TextView) pager.getChildAt(i).findViewById(R.id.exam_body_question_title);
			if (title != null && title.getText().toString().startsWith(n + ". ")) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page for question " + n);
	}

	/** Pulls a list down from its top past the refresh distance and lets go. */
	public static void pull(ListView list) {
		list.setSelection(0);
		idle();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		int[] ys = { 20, 260, 260 };
		for (int i = 0; i < 3; i++) {
			MotionEvent event = MotionEvent.obtain(0, i * 10, actions[i], 50, ys[i], 0);
			list.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/** The texts of every TextView below a view, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
