/*
 * Checks that a cache file named by a report answer downloads only once and respects the cache
 * limit. Also checks that frequency rows count only after reporting is enabled.
 */
package cn.domob.data;

import static org.junit.Assert.assertEquals;

import cn.domob.core.cache.CacheManager;
import cn.domob.core.frequency.FrequencyControl;

import org.junit.Test;

public class CacheTest extends ServerTest {

	@Test
	public void cancelWallReportsAndCachesNamedFile() throws Exception {
		controller.cancelWall();
		await("type=res_download_start");
		await("type=res_download_success");
		int downloads = server.requests.lastIndexOf("file/cache1.dat {}");
		controller.cancelWall();
		await("cd=cache1.dat:1, cffd=cache1.dat:1");
		await("type=res_download_success", 2);
		// An unchanged last index shows the second success came from the cached file, with no new
		// request for it.
		assertEquals(downloads, server.requests.lastIndexOf("file/cache1.dat {}"));
	}

	@Test
	public void cacheBeyondLimitIsRejected() throws Exception {
		CacheManager.setCachedMax(activity, 0);
		controller.sendBack();
		await("type=res_download_failed");
		assertEquals(0, count("res_download_start"));
	}

	@Test
	public void frequencyRowsCountOnlyWhenEnabledUpToMax() {
		FrequencyControl.record(activity, FrequencyControl.KEY_IMP, "a");
		assertEquals("", FrequencyControl.getFfdData(activity)[0]);
		FrequencyControl.enableReport(activity);
		FrequencyControl.setFreqMax(3);
		for (int i = 0; i < 5; i++) {
			FrequencyControl.record(activity, FrequencyControl.KEY_IMP, i % 2 == 0 ? "a" : "b");
		}
		// Five records alternate a, b, a, b, a, giving a three and b two. The record made before
		// enabling left the row empty.
		assertEquals("b:2,a:3", FrequencyControl.getFfdData(activity)[0]);
	}
}
