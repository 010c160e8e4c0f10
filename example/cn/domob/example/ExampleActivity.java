/*
 * Drives one pass through the wall SDK from an activity. onCreate asks to consume 10 points and to
 * show the offer wall. Closing that wall opens the video wall, and closing the video wall queries
 * the points balance. Every callback reports through print.
 */
package cn.domob.example;

import android.app.Activity;
import android.os.Bundle;

import cn.domob.data.AdWallController;
import cn.domob.data.OErrorInfo;
import cn.domob.data.OManager;

/**
 * A host app: it spends some points, opens the offer wall, then the video wall, then shows the points.
 */
public class ExampleActivity extends Activity implements OManager.CheckPointsListener, OManager.ConsumeListener,
		OManager.AddWallListener {

	/**
	 * Shared log of every printed line. ExampleLauncher polls it for expected text, so the wording
	 * of print calls matters to that test.
	 */
	static final StringBuffer printed = new StringBuffer();
	private AdWallController wall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wall = new AdWallController(this, "example-app", "example-key");
		wall.consumePoints(this, "10");
		wall.requestWall(this);
	}

	public void onConsumeSucess(int total, int consumed, OManager.ConsumeStatus status) {
		print("consume 10: " + status + ", total " + total + ", consumed " + consumed);
	}

	public void onConsumeFailed(OErrorInfo error) {
		print("consume failed: " + error);
	}

	public void onAddWallSucess() {
		print("wall shown");
	}

	public void onAddWallClose() {
		print("wall closed");
		// The video wall is requested only after the offer wall closes.
		wall.requestVideoWall(new OManager.AddVideoWallListener() {
			public void onAddWallSucess() {
				print("video playing");
			}

			public void onAddWallFailed(OErrorInfo error) {
				print("video failed: " + error);
			}

			public void onAddWallClose() {
				print("video done");
				// Querying points last makes the balance line the final output the launcher waits
				// for.
				wall.queryCheckPoints(ExampleActivity.this);
			}
		});
	}

	public void onCheckPointsSucess(int total, int consumed) {
		print("points: total " + total + ", consumed " + consumed);
	}

	public void onCheckPointsFailed(OErrorInfo error) {
		print("points failed: " + error);
	}

	/**
	 * Appends to the shared log and echoes the line to standard output with a prefix.
	 */
	static void print(String line) {
		printed.append(line).append('\n');
		System.out.println("[example] " + line);
	}
}
