package cn.domob.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ConfigTest extends ServerTest {

	@Test
	public void newerRewardOpensRewardPage() throws Exception {
		controller.requestConfig(false);
		await("\nreport {");
		WebView reward = find(ShadowDialog.getLatestDialog(), WebView.class);
		assertEquals("http://127.0.0.1:" + server.port() + "/reward?cid=" + DeviceInfo.getClientId(activity)
				+ "&over_ts=1", shadowOf(reward).getLastLoadedUrl());
	}

	@Test
	public void rewardNotNewerOpensNothing() throws Exception {
		controller.applyConfig(new AdConfig("{\"reward_url\":\"http://r/\",\"reward_ts\":\"5\",\"model\":{\"model_v\":\"5\"}}"), true);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
