/*
 * Downloads one URL, taken from tag.toString(), on its own thread into path plus ".part" and
 * renames it onto path when complete. Callbacks run on that thread: onStarted, then onProgress
 * after each chunk, then onFinished or onCancelled. The static task list lets cancelAll flag every
 * running task, and each flagged task stops at its next chunk.
 */
package cn.domob.core.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 在自己的线程中把tag指向的URL下载到path
 */
public class DownloadTask implements Runnable {

	public abstract static class Callback {
		public void onStarted(Context context, Object tag) {
		}

		public void onProgress(Context context, Object tag, String extra, long timeMs) {
		}

		public abstract void onFinished(Context context, Object tag, String extra, long timeMs);

		public void onPaused(Context context, Object tag) {
		}

		public void onResumed(Context context, Object tag) {
		}

		public abstract void onCancelled(Context context, Object tag);
	}

	/**
	 * Copy-on-write so cancelAll can iterate while task threads remove themselves.
	 */
	private static final List<DownloadTask> tasks = new CopyOnWriteArrayList<DownloadTask>();
	private Context context;
	private Object tag;
	private String path;
	private String extra;
	private Callback callback;
	/**
	 * volatile so a flag set by cancelAll on another thread is seen by the read loop.
	 */
	private volatile boolean cancelled;

	public DownloadTask(Context context, Object tag, String path, String extra, Callback callback) {
		this.context = context;
		this.tag = tag;
		this.path = path;
		this.extra = extra;
		this.callback = callback;
	}

	public void start() {
		tasks.add(this);
		new Thread(this).start();
	}

	public static void cancelAll() {
		for (DownloadTask task : tasks) {
			task.cancelled = true;
		}
	}

	@Override
	public void run() {
		long begin = System.currentTimeMillis();
		callback.onStarted(context, tag);
		File part = new File(path + ".part");
		try {
			part.getParentFile().mkdirs();
			InputStream in = new URL(tag.toString()).openStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			try {
				for (int n; (n = in.read(buffer)) > 0;) {
					// Checked after each read, so the chunk just read is dropped and the partial
					// file is deleted.
					if (cancelled) {
						throw new IOException("cancelled");
					}
					out.write(buffer, 0, n);
					callback.onProgress(context, tag, extra, System.currentTimeMillis() - begin);
				}
			} finally {
				in.close();
				out.close();
			}
			if (!part.renameTo(new File(path))) {
				throw new IOException("rename failed: " + path);
			}
		} catch (IOException e) {
			part.delete();
			tasks.remove(this);
			callback.onCancelled(context, tag);
			return;
		}
		tasks.remove(this);
		callback.onFinished(context, tag, extra, System.currentTimeMillis() - begin);
	}
}
