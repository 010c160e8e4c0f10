/*
 * Checks the wall flow: item data with installed flags, template and refresh callbacks, closing,
 * and activated offers dropping out of the list.
 */
package cn.domob.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class WallTest extends ServerTest {

	@Test
	public void wallPresentsServerItemsMarkedInstalled() throws Exception {
		install("com.example.offer1");
		openWall();
		play("domob://initTemplate?callback=cb");
		await("sucess;");
		await("js javascript:cb({\"todo_list\":[{\"id\":\"1\"");
		// Only offer1 is installed, so offer1 is flagged true and offer2 false.
		await("offer1.apk\",\"installed\":true}");
		await("offer2.apk\",\"installed\":false}],\"control\":{\"video_entrance\":2,\"video_enable\":");
	}

	@Test
	public void templateAfterDataThenRefreshThenClose() throws Exception {
		openWall();
		// Waits up to 500 rounds of 20 ms, about 10 s, for the template to be ready before asking
		// for it.
		for (int i = 0; !((WallView) page.getParent()).templateReady && i < 500; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		play("domob://initTemplate?callback=cb");
		await("js javascript:cb({");
		play("domob://refresh?callback=cb2");
		await("js javascript:cb2({");
		// The refresh sends a second wall request.
		await("\nwall {", 2);
		Dialog wall = ShadowDialog.getLatestDialog();
		play("domob://close");
		await("close;");
		assertFalse(wall.isShowing());
	}

	@Test
	public void activatedOffersLeaveTheList() throws Exception {
		install("com.example.offer1");
		install("com.example.offer2");
		openWall();
		play("domob://initTemplate?callback=cb");
		play("domob://launch?id=1&tr=tr1&pkg=com.example.offer1");
		play("domob://launch?id=2&tr=tr2&pkg=com.example.offer2");
		// Both launches report act, and AdServer drops activated offers from later wall lists.
		await("type=act", 2);
		play("domob://refresh?callback=cb");
		await("js javascript:cb({\"todo_list\":[],");
	}

	@Test
	public void viewWithoutControllerPresentsAndCloses() throws Exception {
		WallView view = new WallView(activity);
		// The web page is the view's first child even before load.
		page = (WallWebView) view.getChildAt(0);
		view.load();
		play("domob://initTemplate?callback=cb");
		await("js javascript:cb({");
		play("domob://close");
		// Closing removes the page from the view.
		assertEquals(0, view.getChildCount());
	}
}
