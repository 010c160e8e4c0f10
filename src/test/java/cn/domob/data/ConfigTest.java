/*
 * Checks that a config answer with a reward URL opens the reward page only once, with the client
 * id and the reward timestamp in its address.
 */
package cn.domob.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ConfigTest extends ServerTest {

	@Test
	public void newerRewardOpensRewardPageOnce() throws Exception {
		controller.requestConfig(false);
		await("\nreport {");
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView reward = find(dialog, WebView.class);
		assertEquals("http://127.0.0.1:" + server.port() + "/reward?cid=" + DeviceInfo.getClientId(activity)
				+ "&over_ts=1", shadowOf(reward).getLastLoadedUrl());
		controller.requestConfig(false);
		await("\nreport {", 2);
		// The same reward_ts in the second config answer opens no new dialog.
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}
}
