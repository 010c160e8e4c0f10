package cn.domob.data;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import adserver.AdServer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs each test against the stand-in server, with a controller on a fresh activity; the listener
 * calls and this client's requests go to one log that the tests wait on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest implements OManager.AddWallListener, OManager.AddVideoWallListener,
		OManager.CheckPointsListener, OManager.ConsumeListener {

	/**
	 * One server for all tests in the JVM; port 0 takes any free port.
	 */
	static AdServer server;
	final StringBuffer events = new StringBuffer();
	Activity activity;
	AdWallController controller;
	WallWebView page;

	@Before
	public void setUp() throws Exception {
		if (server == null) {
			server = new AdServer(0);
		}
		// Set again for each test, as some tests point it elsewhere.
		System.setProperty("domob.server", "http://127.0.0.1:" + server.port() + "/");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		controller = new AdWallController(activity, "app1", "key1");
	}

	/** @return the listener calls, then this client's requests */
	String log() {
		StringBuilder log = new StringBuilder(events);
		for (String request : server.requests) {
			// Only requests carrying this activity's client id go into the log.
			if (request.contains(DeviceInfo.getClientId(activity))) {
				log.append('\n').append(request);
			}
		}
		// Ends with the last URL loaded into the page, so tests can await JS calls.
		return log.append(page == null ? "" : "\njs " + shadowOf(page).getLastLoadedUrl()).toString();
	}

	/** Runs the main looper until the log holds text, for at most 10 s, then once more for what was posted before. */
	void await(String text) throws Exception {
		await(text, 1);
	}

	void await(final String text, final int times) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return count(text) >= times;
			}
		});
	}

	void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			// On timeout the message shows the whole log.
			assertTrue("timed out: " + log(), System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	int count(String text) {
		// Limit -1 keeps trailing empty parts, so a match at the very end counts: "a;b;" split on
		// ";" gives 3 parts, 2 matches. Pattern.quote keeps "{" and "." literal.
		return log().split(Pattern.quote(text), -1).length - 1;
	}

	/** Opens the wall and returns its page once the wall data is asked for. */
	WallWebView openWall() throws Exception {
		controller.requestWall(this);
		await("\nwall {");
		// Also sets page, so log() reports its JS.
		return page = find(ShadowDialog.getLatestDialog(), WallWebView.class);
	}

	/** @return the first view of type in the dialog */
	static <T> T find(Dialog dialog, Class<T> type) {
		LinkedList<View> views = new LinkedList<View>(Collections.singleton(dialog.getWindow().getDecorView()));
		// Breadth-first from the decor view; with no match, remove throws NoSuchElementException.
		while (!type.isInstance(views.peek())) {
			View view = views.remove();
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				views.add(((ViewGroup) view).getChildAt(i));
			}
		}
		return type.cast(views.peek());
	}

	/** Navigates the page to url, as a click on the page does. */
	void play(String url) {
		// Calls the page's override hook directly, then runs what it posted.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Installs pkg with a launcher activity. */
	void install(String pkg) {
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// The MAIN/LAUNCHER filter lets getLaunchIntentForPackage find the package.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	/**
	 * Each listener call appends a ';'-ended token that tests await.
	 */
	public void onAddWallSucess() {
		events.append("sucess;");
	}

	public void onAddWallClose() {
		events.append("close;");
	}

	public void onAddWallFailed(OErrorInfo error) {
		events.append("failed " + error.code + ";");
	}

	public void onCheckPointsSucess(int total, int consumed) {
		events.append("points " + total + "/" + consumed + ";");
	}

	public void onCheckPointsFailed(OErrorInfo error) {
		events.append("pointsFailed " + error.code + ";");
	}

	public void onConsumeSucess(int total, int consumed, OManager.ConsumeStatus status) {
		events.append("consume " + total + "/" + consumed + " " + status + ";");
	}

	public void onConsumeFailed(OErrorInfo error) {
		events.append("consumeFailed " + error.code + ";");
	}
}
