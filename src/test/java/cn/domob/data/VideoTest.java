/*
 * Checks that a video plays once and credits points after its callback. Also checks that, without
 * a video, the prompt opens the wall only when the second argument is true.
 */
package cn.domob.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.VideoView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class VideoTest extends ServerTest {

	@Test
	public void videoPlaysThenCreditsPoints() throws Exception {
		controller.requestVideoWall(this);
		// Two requests in a row still send one video request, as the final count checks.
		controller.requestVideoWall(this);
		await("sucess;");
		Dialog video = ShadowDialog.getLatestDialog();
		// The completion listener ignores its player, so null is enough to end playback.
		shadowOf(find(video, VideoView.class)).getOnCompletionListener().onCompletion(null);
		await("close;");
		assertFalse(video.isShowing());
		await("\ncallback {");
		controller.queryCheckPoints(this);
		// The server adds 10 to the starting 100 on the first callback.
		await("points 110/0;");
		assertEquals(1, count("\nvideo {"));
	}

	@Test
	public void noVideoPromptOpensWallOnlyWhenAsked() throws Exception {
		// An unreachable server gives no video, so the prompt appears.
		System.setProperty("domob.server", "http://127.0.0.1:1/");
		controller.startVideoWall(this, false);
		AlertDialog prompt = (AlertDialog) awaitDialog(null);
		assertTrue(shadowOf(prompt).getMessage().toString().contains("\u91d1\u5e01"));
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// A negative click with false opens no further dialog, so the prompt stays the latest one.
		assertSame(prompt, ShadowDialog.getLatestDialog());
		controller.startVideoWall(this, true);
		prompt = (AlertDialog) awaitDialog(prompt);
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		find(awaitDialog(prompt), WallView.class);
	}

	private Dialog awaitDialog(final Dialog previous) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != previous;
			}
		});
		return ShadowDialog.getLatestDialog();
	}
}
