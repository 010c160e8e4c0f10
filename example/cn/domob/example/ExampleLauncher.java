package cn.domob.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import cn.domob.data.WallView;
import cn.domob.data.WallWebView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs ExampleActivity under Robolectric. No page runs JavaScript here, so this plays the wall page's
 * part (its domob:// navigations) and the video player's end, and prints what the page was given.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

	/**
	 * Runs the test without an IDE or build runner, and exits with 0 on success and 1 on failure.
	 */
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(ExampleLauncher.class);
		System.out.println(result.wasSuccessful() ? "example done" : "example failed: " + result.getFailures());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Robolectric.buildActivity(ExampleActivity.class).setup();
		// The wall dialog's content is a WallView whose first child is the page. An empty text
		// always matches, because indexOf("") is 0.
		WallWebView page = (WallWebView) ((ViewGroup) await(WallView.class, "")).getChildAt(0);
		// Plays the page's own request for its template, as its JavaScript would.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "domob://initTemplate?callback=render");
		await(WallView.class, "wall shown");
		ExampleActivity.print("page given: " + shadowOf(page).getLastLoadedUrl());
		Thread.sleep(1000);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "domob://close");
		VideoView video = (VideoView) await(VideoView.class, "video playing");
		// Ends the video as the player would at its end. No MediaPlayer exists here, so null is
		// passed.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		// Any view will do here; only the printed points line is awaited.
		await(View.class, "points:");
	}

	/** Runs the main looper until the latest dialog shows a type and the host printed text. */
	private static View await(Class<?> type, String text) throws Exception {
		// At most 1000 rounds of about 20 ms each, so a step that never happens fails after
		// roughly 20 seconds plus idle time.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			View shown = dialog == null ? null : ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
			if (type.isInstance(shown) && ExampleActivity.printed.indexOf(text) >= 0) {
				return shown;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no " + type.getSimpleName() + " and " + text + " in:\n" + ExampleActivity.printed);
	}
}
