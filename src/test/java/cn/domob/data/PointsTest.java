/*
 * Checks points queries and consume statuses against AdServer, which starts each client at 100
 * total and 0 consumed.
 */
package cn.domob.data;

import org.junit.Test;

public class PointsTest extends ServerTest {

	@Test
	public void queryGivesServerPoints() throws Exception {
		controller.queryCheckPoints(this);
		await("points 100/0;");
	}

	@Test
	public void queryFailsWithServerDownOrErrorAnswer() throws Exception {
		// Port 1 gives no answer here, so the client reports code -1.
		System.setProperty("domob.server", "http://127.0.0.1:1/");
		controller.queryCheckPoints(this);
		await("pointsFailed -1;");
		setUp();
		new AdWallController(activity, "", "key1").queryCheckPoints(this);
		await("pointsFailed 401;");
	}

	@Test
	public void consumeMapsStatus() throws Exception {
		controller.consumePoints(this, "30");
		await("consume 100/30 SUCCEED;");
		controller.consumePoints(this, "71");
		// 71 exceeds the 70 left after consuming 30, so consumed stays at 30.
		await("consume 100/30 OUT_OF_POINT;");
	}
}
