package com.talraren;

import static org.junit.Assert.assertEquals;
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
import com.talraren.utils.ToastUtils;
import com.test.guide.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** Drives the app as a user would: from its launcher intent, through taps, with the stub server behind it. */
public final class AppDriver {
	/** The controller of each screen started here, to take it through the system's lifecycle calls. */
	private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<Activity, ActivityController<?>>();
	/** What killed a thread since the app's last start. */
	private static final List<Throwable> DEATHS = new CopyOnWriteArrayList<Throwable>();

	private AppDriver() {
	}

	/** Launches the app's launcher activity with the bundle that the log-in portal hands in. */
	public static MainFragmentActivity start(String jobNo, String name, Integer fragmentFlag) {
		// 设备的屏幕处于触摸模式，翻页按钮的arrowScroll依赖于此
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// ToastUtils keeps its Toast in a static field, which outlives one test's application
		ToastUtils.toast = null;
		DEATHS.clear();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> DEATHS.add(e));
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

	/**
	 * Waits until no other thread runs the app's code, handles what they posted, and fails if a thread has
	 * died since the start.
	 */
	public static void settle() {
		waitFor("the app's threads", () -> Thread.getAllStackTraces().entrySet().stream()
				.noneMatch(e -> e.getKey() != Thread.currentThread() && Arrays.stream(e.getValue())
						.anyMatch(frame -> frame.getClassName().matches("com\\.talraren\\.\\w+\\..*"))));
		idle();
		assertEquals(Collections.emptyList(), DEATHS);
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

	/** The system's calls when a finished screen goes away. */
	public static void destroy(Activity screen) {
		CONTROLLERS.get(screen).pause().stop().destroy();
		idle();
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

	/**
	 * An exam server for the error paths: while it is open, the JVM's proxy setting points at it in place of
	 * the stub. A request whose "action?query" starts with a key given to {@link #reply} gets that body; one
	 * with a key given to {@link #hold} first waits for {@link #release}; any other request gets a 404.
	 */
	public static final class ScriptedServer implements AutoCloseable {
		private final String stubPort = System.getProperty("http.proxyPort");
		private final ServerSocket socket;
		private final Map<String, String> bodies = new ConcurrentHashMap<String, String>();
		private final Map<String, CountDownLatch> holds = new ConcurrentHashMap<String, CountDownLatch>();
		/** Each request's "action?query", then its body after a space where it has one. */
		public final List<String> requests = new CopyOnWriteArrayList<String>();

		public ScriptedServer() throws IOException {
			socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			Thread accept = new Thread(() -> {
				while (!socket.isClosed()) {
					try {
						Socket client = socket.accept();
						new Thread(() -> answer(client)).start();
					} catch (IOException closed) {
						return;
					}
				}
			});
			accept.setDaemon(true);
			accept.start();
			System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		}

		public ScriptedServer reply(String key, String body) {
			bodies.put(key, body);
			return this;
		}

		public ScriptedServer hold(String key) {
			holds.put(key, new CountDownLatch(1));
			return this;
		}

		public void release(String key) {
			holds.get(key).countDown();
		}

		/**
		 * Opens a screen while its request starting with {@code key} is held, leaves it once the request has
		 * come in, then lets the reply go and settles the app.
		 */
		public <T> void leaveBeforeReply(String key, Supplier<T> open, Consumer<T> leave) {
			hold(key);
			T screen = open.get();
			awaitRequest(key);
			leave.accept(screen);
			release(key);
			settle();
		}

		/** Waits until a request starting with {@code key} has come in. */
		public void awaitRequest(String key) {
			waitFor("a request " + key, () -> requests.stream().anyMatch(r -> r.startsWith(key)));
		}

		@SuppressWarnings("deprecation")
		private void answer(Socket client) {
			try (Socket s = client) {
				DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				String target = in.readLine().split(" ")[1];
				int length = 0;
				for (String header = in.readLine(); !header.isEmpty(); header = in.readLine()) {
					if (header.toLowerCase().startsWith("content-length:")) {
						length = Integer.parseInt(header.substring(15).trim());
					}
				}
				byte[] body = new byte[length];
				in.readFully(body);
				String request = target.substring(target.indexOf("/fe/") + 4);
				requests.add(length == 0 ? request : request + " " + new String(body, StandardCharsets.UTF_8));
				for (Map.Entry<String, CountDownLatch> hold : holds.entrySet()) {
					if (request.startsWith(hold.getKey())) {
						hold.getValue().await(15, TimeUnit.SECONDS);
					}
				}
				String reply = null;
				for (Map.Entry<String, String> entry : bodies.entrySet()) {
					if (request.startsWith(entry.getKey())) {
						reply = entry.getValue();
					}
				}
				byte[] out = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
				OutputStream response = s.getOutputStream();
				response.write(("HTTP/1.1 " + (reply == null ? "404 Not Found" : "200 OK") + "\r\nContent-Length: "
						+ out.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				response.write(out);
			} catch (IOException | InterruptedException e) {
				throw new AssertionError(e);
			}
		}

		@Override
		public void close() throws IOException {
			holds.values().forEach(CountDownLatch::countDown);
			System.setProperty("http.proxyPort", stubPort);
			socket.close();
		}
	}
}
