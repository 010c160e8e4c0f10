/*
 * Hosts a transparent WebView that renders the offer wall page and turns the page's custom-scheme
 * URLs into native actions. Each URL the web view reports goes to handleAction, which switches on
 * the URI host. Template and appeal requests are answered by calling a JavaScript function whose
 * name the page passed in the callback parameter. Ad hosts first report a click through
 * Statistics, then open an in-app dialog, start a download, launch an app, show a toast or fire an
 * external intent. Download, launch and in-app page outcomes come back through the implemented
 * listener interfaces and are forwarded to Statistics as named events. Page calls and toasts are
 * posted with runOnUiThread after casting the context to Activity, so the context must be an
 * Activity.
 */
package cn.domob.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.domob.data.action.InAppDialog;
import cn.domob.data.action.LaunchAction;
import cn.domob.download.DownloadController;
import cn.domob.download.DownloadTask;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Integral wall
 * 
 */
public class WallView extends RelativeLayout implements LaunchAction.LaunchListener,
        InAppDialog.InAppListener, DownloadController.DownloadListener, DownloadTask.DownloadCallback {

    private static Logger log = new Logger(WallView.class.getSimpleName());
    /**
     * Names of the page's JavaScript functions. The defaults are replaced by the callback query
     * parameter of initTemplate, refresh or initAppeal URLs before presentWall, sendEmptyTemplate
     * or showAppeal use them.
     */
    String templateCallback = "initTemplateCallback";
    String appealCallback = "appealCallback";
    Context context;
    private WallWebView webView;
    private Statistics statistics;
    private WallListener wallListener;
    /**
     * URI hosts of the page's action URLs, dispatched in handleAction. The refresh, back and
     * appealResult values are also called directly as JavaScript function names by sendRefresh,
     * sendBack and sendAppealResult.
     */
    private static final String HOST_INAPP = "inapp";
    private static final String HOST_LAUNCH = "launch";
    private static final String HOST_TOAST = "toast";
    private static final String HOST_DOWNLOAD = "download";
    private static final String HOST_OUTAPP = "outapp";
    private static final String HOST_INIT_TEMPLATE = "initTemplate";
    private static final String HOST_REFRESH = "refresh";
    private static final String HOST_INIT_APPEAL = "initAppeal";
    private static final String HOST_IMP_REPORT = "impReport";
    private static final String HOST_APPEAL_INFO = "appealinfo";
    private static final String HOST_CLOSE = "close";
    private static final String HOST_CALLBACK = "callback";
    private static final String HOST_APPEAL_RESULT = "appealResult";
    private static final String HOST_BACK = "back";

    /**
     * Query parameter names read from action URLs: trs and ids for impressions, url for inapp and
     * outapp targets, msg for toasts, and name, id and email for appeals.
     */
    private static final String PARAM_TRS = "trs";
    private static final String PARAM_IDS = "ids";
    private static final String PARAM_URL = "url";
    private static final String PARAM_MSG = "msg";

    private static final String PARAM_NAME = "name";
    private static final String PARAM_ID = "id";
    private static final String PARAM_EMAIL = "email";

    AdWallController manager;
    /**
     * templateRequested is set once the page has sent initTemplate. templateReady is read in that
     * branch to decide whether wall data can be pushed at once.
     */
    boolean templateRequested = false;
    boolean templateReady = false;
    /**
     * wasHidden records that the window went GONE, so the next VISIBLE asks the page to refresh.
     * hasWindowFocus stores the last value passed to onWindowFocusChanged.
     */
    boolean wasHidden;
    boolean hasWindowFocus;

    public WallView(Context context) {
        // Builds a wall with no controller. The close, video and success-callback paths check
        // manager for null and skip their controller calls.
        this(context, null);
    }

    /**
     * Integral wall display
     * 
     * @param context
     * @param manager
     */
    public WallView(Context context, AdWallController manager) {
        super(context);
        this.context = context;
        webView = new WallWebView(context, Color.TRANSPARENT);
        // Statistics gets this view and the controller, which may be null, before the manager
        // field is assigned on the next line.
        statistics = new Statistics(this, manager);
        this.manager = manager;

        setBackgroundColor(Color.TRANSPARENT);

        // Every URL the web view reports as an action is routed to handleAction, and its boolean
        // result is discarded here.
        webView.setActionListener(new WallWebView.ActionListener() {

            @Override
            public void onAction(WallWebView view, String url) {

                WallView.this.handleAction(view, url);

            }

        });
        // Prefers a template stored in app-private files under a per-publisher folder, e.g.
        // <filesDir>/<publisherId>_android_ow_tpl/index.html. When that file is absent, the copy
        // bundled in assets is loaded instead.
        String path = getContext().getFilesDir().getAbsolutePath() + File.separator
                + Utils.getPublisherId()
                + "_android_ow_tpl" + "/" + "index.html";

        File htmlFile = new File(path);
        webView.loadUrl(htmlFile.exists() ? Uri.fromFile(htmlFile).toString() : "file:///android_asset/index.html");

        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN half of the back key is consumed. It is forwarded to the
                // page as back(), so the page decides whether to navigate or close, and other keys
                // fall through to the web view.
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    WallView.this.sendBack();
                    return true;
                }
                return false;
            }
        });

        webView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the web view's normal handling.
                return false;
            }
        });

        addView(webView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT));

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        this.hasWindowFocus = hasWindowFocus;

    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // A window that went GONE and later returns VISIBLE makes the page run refresh().
        // INVISIBLE neither sets nor clears the flag, so an INVISIBLE-to-VISIBLE change does not
        // refresh.
        if (visibility == View.GONE) {
            wasHidden = true;
        }
        if (wasHidden && visibility == View.VISIBLE) {
            wasHidden = false;
            sendRefresh();
        }
    }

    /**
     * Requests the wall data when the wall opens
     */
    public void load() {
        statistics.requestData();
    }

    /**
     * Used to refresh
     */
    public void reload() {
        // Same data request as load, plus an onWallReload notification. The refresh host reaches
        // here after storing the page's callback name.
        statistics.requestData();
        if (wallListener != null) {
            wallListener.onWallReload(WallView.this);
        }
    }

    /**
     * Integral wall agents
     * 
     * @param listener
     */
    public void setWallListener(WallListener listener) {
        this.wallListener = listener;
    }

    /**
     * Returns true when the host was recognised and handled, and false for a host no branch
     * matches. onLaunchFailsafe uses that result to choose which event to report.
     */
    private boolean handleAction(WallWebView view, String url) {
        log.debug("Click the Action_url:" + url);

        Uri uri = Uri.parse(url);
        String host = uri.getHost();

        if (host.equals(HOST_INIT_TEMPLATE)) {
            // Integral wall has loaded a template, through the callback view
            // Was HTML templates loaded to complete the request template data

            // Callback function name
            templateCallback = uri.getQueryParameter(HOST_CALLBACK);

            templateRequested = true;
            // Data is pushed immediately only if it is already marked ready. templateRequested
            // keeps the page's request on record either way.
            if (templateReady) {
                // A null item list means there are no offers, so the page's callback is called
                // with no argument instead of data.
                if (statistics.getWallData().getItems() == null) {
                    sendEmptyTemplate();
                } else {
                    presentWall(statistics.getWallData().getRawData(),statistics.getWallData().getItems());
                }
            }
            return true;
        } else if (host.equals(HOST_REFRESH)) {
            // Refresh

            // Callback function name
            templateCallback = uri.getQueryParameter(HOST_CALLBACK);
            reload();
            return true;
        } else if (host.equals(HOST_INIT_APPEAL)) {
            appealCallback = uri.getQueryParameter(HOST_CALLBACK);
            // Message filling page
            showAppeal(appealCallback);
            return true;
        } else if (host.equals(HOST_IMP_REPORT)) {
            // The page reports which items were shown, and the ids and trs strings are passed
            // unchanged to the impression report under the show_list label.
            String tr = uri.getQueryParameter(PARAM_TRS);
            String ids = uri.getQueryParameter(PARAM_IDS);
            // Ad exposure statistics
            statistics.reportImpression("show_list", ids, tr);
            return true;

        } else if (host.equals(HOST_APPEAL_INFO)) {
            // Appeal information submitted by the page
            String name = uri.getQueryParameter(PARAM_NAME);
            String id = uri.getQueryParameter(PARAM_ID);
            String email = uri.getQueryParameter(PARAM_EMAIL);
            if (!Utils.isEmpty(name)) {
                // Only submit when a name is given
                statistics.submitAppeal(name, id, email);

            }

            // The email is saved whenever present, independently of whether an appeal was
            // submitted because a name was given.
            if (!Utils.isEmpty(email)) {
                AppealHelper.getInstance().saveEmail(this.context, email);
            }
            return true;
        } else if (host.equals(HOST_CLOSE)) {
            // Integral wall close

            ((Activity) getContext()).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Close runs on the UI thread in this order: remove views, notify the
                    // listener, report wall_close, then ask the controller to dismiss the wall.
                    removeAllViews();
                    if (wallListener != null) {
                        wallListener.onWallClose(WallView.this);
                    }
                    statistics.reportEvent("wall_close", null, null);
                    if (manager != null) {
                        manager.dismissWall();
                    }
                }
            });
            return true;
        }else if(host.equals("video") && manager != null){
        	log.debug("Click on the  integral wall into the video...");
        	// The controller's sendBack runs before the video wall opens. When the video wall
        	// closes, the page gets refresh() and the activity's orientation returns to
        	// sensor-driven.
        	manager.sendBack();
        	manager.startVideoWall(new OManager.AddVideoWallListener() {
				
				@Override
				public void onAddWallSucess() {
					
				}
				
				@Override
				public void onAddWallFailed(OErrorInfo mOErrorInfo) {
					
				}
				
				@Override
				public void onAddWallClose() {
					WallView.log.debug("Close the video wall");
					sendRefresh();
					((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			}, false);
        	return true;
        }

        // inapp: show an in-app page
        // download: download the application
        // launch: launch the application
        // toast: show a prompt
        // outapp: open the url in another application

        AdInfo adInfo = AdInfo.fromUrl(url, items);
        // AdInfo is built from the URL and the items last stored by presentWall. This happens for
        // every remaining host, including unknown ones.
        log
                .debug("Click on the advertising information:"
                        + adInfo.toString());
        // A click is reported once for each of the five ad hosts, before the host-specific action
        // runs.
        if (host.equals(HOST_INAPP) || host.equals(HOST_DOWNLOAD)
                || host.equals(HOST_LAUNCH) || host.equals(HOST_TOAST)
                || host.equals(HOST_OUTAPP)) {

            statistics.reportClick("item_clicked", adInfo.getId(), adInfo
                    .getTr());
        }
        if (host.equals(HOST_INAPP)) {
            try {
                // internal link jump
                String href = uri.getQueryParameter(PARAM_URL);
                // The href value is URL-decoded once more before being opened in the in-app
                // dialog. A decoding or dialog failure is logged, and the method still returns
                // true.
                new InAppDialog(context, URLDecoder.decode(href,"UTF-8"), null, this, adInfo).create()
                        .show();
            } catch (Exception e) {
                log.logException(e);
            }
        } else if (host.equals(HOST_DOWNLOAD)) {
            // Download
            log
                    .debug("Click on the advertising information:"
                            + adInfo.getId() + "==========tr===========" + adInfo.getTr());
            // The controller is initialised with this view as listener before the ad is
            // registered, then the task is started. Its outcomes arrive through the onDownload
            // callbacks below.
            DownloadController.init(context, this);
            DownloadController.getInstance().addDownload(adInfo);
            new DownloadTask(context, uri, adInfo, this).start(
                    context);

        } else if (host.equals(HOST_LAUNCH)) {
            // launch the target application
            new LaunchAction(context, uri, this, adInfo).launch();

        } else if (host.equals(HOST_TOAST)) {
            showToast(uri.getQueryParameter(PARAM_MSG));

        } else if (host.equals(HOST_OUTAPP)) {
            // open the url in another application
            String href = uri.getQueryParameter(PARAM_URL);
            Intent intent = null;
            try {
                // Utils.resolveIntent is tried first. If it throws or yields null, a plain
                // ACTION_VIEW intent for the href is used; the startActivity call itself is not
                // wrapped in a try.
                intent = Utils.resolveIntent(context, Uri
                        .parse(href));
            } catch (Exception e) {

            }
            if (intent == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(href));
            }
            context.startActivity(intent);
        } else {
            // Unrecognised host: it is logged, and the false result tells onLaunchFailsafe the
            // failsafe URL was not handled.
            log.error("Action_url:" + host);
            return false;
        }

        return true;
    }

    protected void presentWall(final String data, final ArrayList<WallResponse.WallItem> wallItems) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Items are stored for later clicks before the page is called, so AdInfo.fromUrl
                // can resolve ads from this data. String.format puts the JSON text in place of %s,
                // e.g. initTemplateCallback({...}); if parsing fails at the first step, the
                // argument is the text null.
                items = wallItems;
                webView.loadJs(String.format(templateCallback
                        + "(%s)", buildTemplateData(data)));
                webView.invalidate();

                statistics.reportEvent("wall_present", null, null);
                if (wallListener != null) {
                    wallListener.onWallPresent(WallView.this);
                }
                if (manager != null && manager.getAddWallListener()!=null) {
					manager.getAddWallListener().onAddWallSucess();
				}

            }
        });
    }

    protected void sendEmptyTemplate() {
        ((Activity) getContext()).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Formatting with an empty string produces a call with no arguments, e.g.
                // initTemplateCallback().
                webView.loadJs(String.format(templateCallback
                        + "(%s)", ""));
                webView.invalidate();
            }
        });
    }

    private void showToast(final String msg) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Offer items from the last presentWall, read by AdInfo.fromUrl when an ad link is clicked.
     * The list starts empty, not null.
     */
    ArrayList<WallResponse.WallItem> items = new ArrayList<WallResponse.WallItem>();

    private JSONObject buildTemplateData(String data) {
        List<String> installedPackages = AppUtils.getInstalledPackages(context);
        JSONObject object = null;
        try {

            object = new JSONObject(new JSONTokener(data));
            JSONArray array = object.optJSONArray("todo_list");
            if (array != null) {
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    if (installedPackages.contains(array.getJSONObject(i).optString("pkg"))) {
                        array.getJSONObject(i).put("installed", true);
                    } else {
                        array.getJSONObject(i).put("installed", false);
                    }
                }
            }

            JSONObject control = object.optJSONObject("control");
            // video_entrance defaults to 2 when absent: 0 disables the video entry and 1 enables
            // it. A value of 2 defers to AppealHelper.shouldHideVideo, and any other value enables
            // it; e.g. 2 with shouldHideVideo true gives video_enable false.
            int videoEntrance = control.optInt("video_entrance",2);
            log.error("Whether ordinary integral wall contains video integral wall entrance=="+ videoEntrance);
            if (videoEntrance == 0) {
                control.put("video_enable", false);
			}else if (videoEntrance == 1) {
				control.put("video_enable", true);
			}else if(videoEntrance == 2){
				if (AppealHelper.getInstance().shouldHideVideo(context)) {
					control.put("video_enable", false);
				}else {
                    control.put("video_enable", true);
                }
			}else {
                control.put("video_enable", true);
            }

			// The modified JSON text is also passed to OErrorInfo.getInstance, and its return
			// value is not used here. Any exception is logged, and whatever object exists at that
			// point is returned.
			OErrorInfo.getInstance(object.toString());
		} catch (Exception e) {
			log.logException(e);
		}
        return object;
    }

    protected void showAppeal(final String callback) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Appeal info from AppealHelper becomes the JSON argument of the page's appeal
                // callback, whose name came from the initAppeal URL.
                JSONObject appealInfo = AppealHelper.getInstance().getAppealInfo(context);
                log.debugValue("申诉页面:", appealInfo.toString());
                webView.loadJs(String.format(appealCallback + "(%s)",
                        appealInfo));
            }
        });
    }

    protected void sendAppealResult() {
        ((Activity) getContext()).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Tells the page to show the appeal result by calling appealResult() with no
                // arguments.
                webView.loadJs(HOST_APPEAL_RESULT + "()");
            }
        });
    }

    protected void sendBack() {
        ((Activity) getContext()).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                webView.loadJs(HOST_BACK + "()");
            }
        });
    }

    protected void sendRefresh() {
        ((Activity) getContext()).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                webView.loadJs(HOST_REFRESH + "()");

            }
        });
    }

    /*
     * Statistics the installation is successful
     */
    @Override
    public void onInstallSuccess(AdInfo adInfo) {
        // Each install and download event is reported to Statistics and also passed to
        // showDebugInfo, which shows a long toast with its type, id and tr.
        statistics.reportEvent("install_success", adInfo.getId(), adInfo.getTr());

        showDebugInfo("install_success", adInfo.getId(), adInfo.getTr());
    }

    @Override
    public void onActivated(AdInfo adInfo) {
        try {
            // The ad's message is shown only when it is non-empty. A toast failure is logged, so
            // the activation report below still runs.
            if(adInfo.getMessage() != null && !adInfo.getMessage().equals("")){
                Toast.makeText(context, adInfo.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } catch(Exception e) {
            log.logException(e);
            
        }
        
        // Activation is reported under the act label, the same label onLaunchSuccess uses.
        statistics.reportActivation("act", adInfo.getId(),
                adInfo.getTr());
    }

    /*
     * Statistics to download complete
     */
    @Override
    public void onDownloadFinish(AdInfo adInfo) {
        statistics.reportEvent("download_finish", adInfo.getId(), adInfo.getTr());
        // Besides the event, the package name and APK path are recorded against the ad id in
        // AppealHelper.
        AppealHelper.getInstance().recordPackage(context, adInfo.getId(),
                adInfo.getPackageName());
        AppealHelper.getInstance().recordApkPath(context, adInfo.getId(),
                adInfo.getApkPath());
        showDebugInfo("download_finish", adInfo.getId(), adInfo.getTr());
    }

    /*
     * Statistics download failed
     */
    @Override
    public void onDownloadFailed(AdInfo adInfo) {
        statistics.reportEvent("download_failed", adInfo.getId(), adInfo.getTr());
        showDebugInfo("download_failed", adInfo.getId(), adInfo.getTr());
    }

    @Override
    public void onDownloadStart(AdInfo adInfo) {
        statistics.reportEvent("download_start", adInfo.getId(), adInfo.getTr());
        showDebugInfo("download_start", adInfo.getId(), adInfo.getTr());
    }
    /**
     * Download the event Logout
     */
    @Override
    public void onDownloadCancel(AdInfo adInfo) {

        statistics.reportEvent("download_cancel", adInfo.getId(),
                adInfo.getTr());
        showDebugInfo("download_cancel", adInfo.getId(), adInfo.getTr());
    }

    @Override
    public void onDownloadRepeat(AdInfo adInfo) {

        statistics
                .reportEvent("download_repeat", adInfo.getId(), adInfo.getTr());
        try {
			
            // The toast is wrapped in try, so a failure there does not skip the showDebugInfo
            // call.
            Toast.makeText(context, "App下载中", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			log.logException(e);
		}
        showDebugInfo("download_repeat", adInfo.getId(), adInfo.getTr());
    }
    
    /**
     * Pause and resume produce no report and no toast.
     */
    @Override
    public void onDownloadPause(AdInfo adInfo) {
    }

    @Override
    public void onDownloadResume(AdInfo adInfo) {
    }

    public void showDebugInfo(final String type, final String id,
            final String tr) {
        ((Activity) this.context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(context,
                        "type====" + type + "----id====" + id + "----tr====" + tr,
                        Toast.LENGTH_LONG).show();
                log.debug("type====" + type + "----id====" + id + "----tr====" + tr);
            }

        });

    }

    // /////////////////////////////////////////////////////////////////////////////////////////////////
    // internal link internal link jump
    // /////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onLoadSuccess(AdInfo serverInfo) {
        // In-app page outcomes: load success, failure, cancel and landing-page close each produce
        // one event under their own label.
        statistics.reportEvent("load_success", serverInfo.getId(), serverInfo
                .getTr());
    }
    
    /**
     * URL overrides and load errors are accepted but produce no report.
     */
    @Override
    public void onOverrideUrl(String url, WebView view, AdInfo serverInfo) {
    }

    @Override
    public void onLoadError(String url, String errorCode, AdInfo serverInfo) {

    }

    @Override
    public void onLoadFailed(AdInfo serverInfo) {
        statistics.reportEvent("load_failed", serverInfo.getId(), serverInfo
                .getTr());
    }

    @Override
    public void onLoadCancel(AdInfo serverInfo) {
        statistics.reportEvent("load_cancel", serverInfo.getId(), serverInfo
                .getTr());
    }

    @Override
    public void onLandingClosed(AdInfo serverInfo) {
        statistics.reportEvent("close_lp", serverInfo.getId(), serverInfo
                .getTr());
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////////
    // LaunchListener method
    // /////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Market client to start successful jump
     */
    @Override
    public void onLaunchSuccess(AdInfo serverInfo) {

        // A successful launch counts as an activation and also as a la_success event.
        statistics.reportActivation("act", serverInfo.getId(), serverInfo
                .getTr());
        statistics.reportEvent("la_success", serverInfo.getId(), serverInfo
                .getTr());
    }
    /**
     * Market client failed to start and called internal link
     */
    @Override
    public void onLaunchFailed(String url, AdInfo serverInfo) {
        statistics.reportEvent("la_failed", serverInfo.getId(), serverInfo
                .getTr());
    }

    /**
     * Market client failed to start, jumps to the market web page
     */
    @Override
    public void onLaunchFailsafe(String call_url, AdInfo serverInfo) {
        if (handleAction(null, call_url + "&id="
                + serverInfo.getId())) {
            // append id and call handleAction
            statistics.reportEvent("la_failsafe_success", serverInfo
                    .getId(), serverInfo.getTr());
        } else {
            statistics.reportEvent("la_failsafe_failed", serverInfo.getId(),
                    serverInfo.getTr());
        }
    }

}
