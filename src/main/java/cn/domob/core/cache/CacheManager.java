/*
 * Static cache front end. addCache reports a file already on disk, rejects one when the cache
 * directory is full, or records the url and asks the download handler to fetch it. The handler
 * reports back through updateDownloadState, onDownloadProgress and onDownloadFinished, using the
 * url as tag, and these map it back to its CacheInfo. Finished downloads are counted in per-day
 * rows and in FrequencyControl. setDownloadHandler and setReportListener must be called before
 * addCache, which uses both without checking.
 */
package cn.domob.core.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import cn.domob.core.frequency.FrequencyControl;
import cn.domob.data.StringUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 资源缓存: 由DownloadHandler下载, 结果交给ReportListener上报
 */
public class CacheManager {

	public interface DownloadHandler {
		void startDownload(Context context, Object cacheTag, String cachePath, String cacheExtraInfo);

		void stopDownloads();
	}

	public interface ReportListener {
		void onCacheSucceeded(CacheInfo cacheInfo);

		void onDownloadSucceeded(CacheInfo cacheInfo);

		void onDownloadTimeout(CacheInfo cacheInfo);

		void onDownloadFailed(CacheInfo cacheInfo);

		void onDownloadError(CacheInfo cacheInfo);

		void onCacheFailed(CacheInfo cacheInfo);

		void onMessage(String tag, String extra);

		void onDownloadStarted(CacheInfo cacheInfo);

		void onDownloadRejected(CacheInfo cacheInfo);
	}

	private static DownloadHandler downloadHandler;
	private static ReportListener reportListener;
	private static int cachedMax = 20;
	/**
	 * Pending downloads, keyed by the url passed to startDownload as its tag; an entry leaves on
	 * failure (state 4) or on finish.
	 */
	private static final Map<Object, CacheInfo> downloads = new ConcurrentHashMap<Object, CacheInfo>();

	public static void setDownloadHandler(Context context, DownloadHandler handler) {
		downloadHandler = handler;
	}

	public static void setReportListener(ReportListener listener) {
		reportListener = listener;
	}

	public static void setCachedMax(Context context, int max) {
		cachedMax = max;
	}

	public static File getCacheDir(Context context) {
		File dir = new File(context.getCacheDir(), "domob_cache");
		dir.mkdirs();
		return dir;
	}

	/**
	 * Reports a file already cached, rejects one beyond the limit, else asks the handler to download it.
	 */
	public static void addCache(Context context, String url, String groupId, String resourceId, String path,
			String extra) {
		if (StringUtil.isEmpty(url)) {
			return;
		}
		// Without a path, the file goes into the cache directory under the url's last path
		// segment, so a url ending in /apps/game.apk caches as game.apk.
		File file = StringUtil.isEmpty(path) ? new File(getCacheDir(context), Uri.parse(url).getLastPathSegment())
				: new File(path);
		CacheInfo info = new CacheInfo(file.getName(), groupId, resourceId, extra);
		if (file.exists()) {
			reportListener.onCacheSucceeded(info);
		} else if (getCacheDir(context).list().length >= cachedMax) {
			reportListener.onDownloadRejected(info);
		} else {
			downloads.put(url, info);
			downloadHandler.startDownload(context, url, file.getPath(), extra);
		}
	}

	/**
	 * @param state 1 started, 4 failed
	 */
	public static void updateDownloadState(Context context, Object tag, int state) {
		// Only states 1 and 4 are acted on; other values are ignored.
		if (state == 1) {
			reportListener.onDownloadStarted(downloads.get(tag));
		} else if (state == 4) {
			reportListener.onDownloadFailed(downloads.remove(tag));
		}
	}

	public static void onDownloadProgress(Context context, Object tag, String extra, long timeMs) {
		reportListener.onMessage(String.valueOf(tag), extra);
	}

	public static synchronized void onDownloadFinished(Context context, Object tag, String extra, long timeMs) {
		CacheInfo info = downloads.remove(tag);
		// The cap of Integer.MAX_VALUE leaves these daily counts unlimited, unlike the capped
		// frequency rows.
		String rows = FrequencyControl.addRow(getDailyCacheData(context), info.name, Integer.MAX_VALUE);
		// Storing the day with the rows means the first finish on a new day starts from empty
		// rows, because getDailyCacheData returns nothing for an older day.
		prefs(context).edit().putString("day", today()).putString("rows", rows).commit();
		FrequencyControl.record(context, FrequencyControl.KEY_CACHE, info.name);
		reportListener.onDownloadSucceeded(info);
	}

	/**
	 * @return today's rows of finished cache downloads
	 */
	public static String getDailyCacheData(Context context) {
		return today().equals(prefs(context).getString("day", "")) ? prefs(context).getString("rows", "") : "";
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("domob_cache", Context.MODE_PRIVATE);
	}

	private static String today() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}
}
