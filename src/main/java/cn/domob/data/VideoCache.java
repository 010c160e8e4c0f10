/*
 * Plays a rewarded video in a full-window dialog, and downloads it first unless the cache already
 * holds it. start either uses the cached file or runs a download whose finish leads into play.
 * play builds the player on the UI thread and reports success to the listener as soon as playback
 * starts. On completion it sends the callback URL, closes the dialog and reports the close. The
 * listener may be null, and each use of it is guarded.
 */
package cn.domob.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

import cn.domob.core.cache.CacheManager;
import cn.domob.core.download.DownloadTask;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 下载并播放视频, 播完后回调服务器以获得积分
 */
public class VideoCache {

	private static Logger log = new Logger(VideoCache.class.getSimpleName());
	private Context context;
	private OManager.AddVideoWallListener listener;

	public VideoCache(Context context, AdWallController controller, VideoResponse videoResponse,
			OManager.AddVideoWallListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Downloads the video into the cache folder under its rid (kept if already there), then plays it.
	 */
	public void start(String contentUrl, VideoResponse response, String rid, final String callbackUrl) {
		// The file name is the rid argument, so a second start with the same rid plays the first
		// file without any request.
		final File file = new File(CacheManager.getCacheDir(context), rid);
		if (file.exists()) {
			play(file, callbackUrl);
			return;
		}
		// The download URL comes from the response's video info, not from contentUrl, so the
		// response must carry a video; getVideoInfo gives null otherwise.
		new DownloadTask(context, response.getVideoInfo().getUrl(), file.getPath(), contentUrl,
				new DownloadTask.Callback() {
					@Override
					public void onFinished(Context context, Object tag, String extra, long timeMs) {
						play(file, callbackUrl);
					}

					@Override
					public void onCancelled(Context context, Object tag) {
						if (listener != null) {
							listener.onAddWallFailed(new OErrorInfo(-1, "video download failed: " + tag));
						}
					}
				}).start();
	}

	/**
	 * The context must be an Activity. play can be reached from the download callback, so the
	 * views are built through runOnUiThread.
	 */
	private void play(final File file, final String callbackUrl) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
				VideoView videoView = new VideoView(context);
				dialog.setContentView(videoView);
				videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// The callback result is only logged, and success or failure there does
						// not change what the listener hears.
						new HttpRequest(context).request(callbackUrl, new HashMap<String, String>(), JSONObject.class,
								new HttpRequest.Callback<JSONObject>() {
									@Override
									public void onSuccess(JSONObject result) {
										log.debug("video callback:" + result);
									}

									@Override
									public void onFailure(OErrorInfo error) {
										log.error("video callback:" + error);
									}
								});
						dialog.dismiss();
						if (listener != null) {
							listener.onAddWallClose();
						}
					}
				});
				videoView.setVideoPath(file.getPath());
				dialog.show();
				videoView.start();
				if (listener != null) {
					listener.onAddWallSucess();
				}
			}
		});
	}
}
