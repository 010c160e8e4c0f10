/*
 * Callbacks that each take the WallView they concern: reload, close and present.
 */
package cn.domob.data;

public interface WallListener {
	void onWallReload(WallView view);

	void onWallClose(WallView view);

	void onWallPresent(WallView view);
}
