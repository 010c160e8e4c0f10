/*
 * Drives the ad wall and video wall: requestWall and requestVideoWall share one 1-second throttle,
 * then fetch config or video data through HttpRequest and, in the callbacks, show the wall dialog,
 * start a VideoCache or offer a fallback prompt. requestConfig applies the returned AdConfig
 * through PrefsManager, FrequencyControl and CacheManager before it either shows the wall or,
 * through sendBack, uploads frequency and cache statistics. Points queries and points consumption
 * pass server results to a listener that is kept in a field at call time. The idle and videoIdle
 * flags block repeat requests until the matching callback has run, and both dialog methods require
 * the context to be an Activity.
 */
package cn.domob.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.domob.core.cache.CacheInfo;
import cn.domob.core.cache.CacheManager;
import cn.domob.core.download.DownloadTask;
import cn.domob.core.frequency.FrequencyControl;

import java.util.HashMap;

/**
 * 广告墙与视频墙的请求、展示及积分处理
 */
public class AdWallController {
	
	private Context context;
	/**
	 * Cleared by requestWall and set back within this class only inside showWallDialog's UI
	 * runnable. Both requestConfig callbacks reach that runnable when showDialogFlag is true, so a
	 * new wall request is blocked until the dialog has been shown.
	 */
	public boolean idle = true;//正在loading时，忽略用户操作
	/**
	 * Cleared by requestVideoWall and reset at the end of both requestVideoCache callbacks,
	 * whether or not a video was found.
	 */
	public boolean videoIdle = true;//正在loading时，忽略用户操作
	/**
	 * Inserted into the no-video prompt; replaced by the server value each time applyConfig gets a
	 * non-null config.
	 */
	private String unitName = "\u91d1\u5e01";
	/**
	 * Shared by requestWall and requestVideoWall: a call made 1000 ms or less after the last one
	 * that passed this check is dropped, e.g. a call 800 ms later returns at once.
	 */
	private long minIntervalMs = 1000;
	/**
	 * One timestamp serves both wall types, so a wall request also throttles a video request made
	 * within the next second.
	 */
	private long lastRequestTime = 0;
	private Dialog wallDialog;

	// 广告墙显示控制
	private WallView wallView;

	// 广告墙数据上报和处理
	private static final String KEY_ORDER_ID = "orid";
	/**
	 * Carries the caller's consume string unchanged.
	 */
	private static final String KEY_CONSUME_POINTS = "cpt";
	/**
	 * queryCheckPoints sends the current time under this key.
	 */
	private static final String KEY_LAST_TS = "last_ts";
	private String appId;
	private static final String KEY_MODEL_VERSION = "model_v";
	/**
	 * The cache and impression frequency strings come from index 1 and index 0 of
	 * FrequencyControl.getFfdData; an empty value is sent as an empty string, so both keys are
	 * always present.
	 */
	private static final String KEY_CACHE_FFD = "cffd";
	private static final String KEY_IMP_FFD = "iffd";
	/**
	 * Daily cache data from CacheManager, sent by both sendBack and requestVideoCache.
	 */
	private static final String KEY_CACHE_DAILY = "cd";
	private static LogUtil logger = new LogUtil(AdWallController.class.getSimpleName());
	private Dialog confirmDialog;
	/**
	 * Replaced by every video response that carries video info.
	 */
	private VideoCache videoCache;
	private OManager.AddWallListener addWallListener;
	private OManager.AddVideoWallListener addVideoWallListener;
	/**
	 * This listener and consumeListener are overwritten on each call and read when the callback
	 * runs, so when two requests overlap, both results go to the latest listener.
	 */
	private OManager.CheckPointsListener checkPointsListener;
	private OManager.ConsumeListener consumeListener;

	/**
	 * 获取AddWall监听器
	 */
	public OManager.AddWallListener getAddWallListener() {
		return this.addWallListener;
	}
	
	/**
	 * 设置AddWall监听器
	 * @param listener
	 */
	public void setAddWallListener( OManager.AddWallListener listener) {
		this.addWallListener = listener;
	}
	
	/**
	 * Stores the app id and key in Prefs; a key that StringUtil.isEmpty reports as empty is stored
	 * as an empty string instead.
	 */
	public AdWallController(Context context, String appId, String appKey) {

		this.context = context;
		this.appId = appId;
		
		Prefs.setAppId(this.appId);

		if ( !StringUtil.isEmpty(appKey) ) {
			Prefs.setAppKey(appKey);
		}else{
			Prefs.setAppKey("");
		}		
	}
	
	/**
	 * 请求并展示广告墙
	 */
	public void requestWall( OManager.AddWallListener listener ) {
		
		long currentTime = System.currentTimeMillis();
		if( (currentTime - lastRequestTime) <= minIntervalMs ) {// 最小间隔1s
			return;
		}
		// The timestamp is taken before the idle check, so a call that idle then rejects still
		// restarts the 1-second window.
		lastRequestTime = System.currentTimeMillis();
		// The listener is replaced only when the request is accepted.
		if ( idle ) {
			idle = false;
			addWallListener = listener;
			// true makes requestConfig open the wall dialog whether the config fetch succeeds or
			// fails.
			requestConfig( true );
		}
	}

	/**
	 * 主动关闭广告墙
	 */
	public void cancelWall() {
		// false sends both config callbacks to sendBack instead of a dialog; the cancelled flag is
		// written after the request has been started.
		requestConfig( false );
		PrefsManager.getInstance().setCancelled( context, true );
	}

	/**
	 * 视频广告墙方法
	 */
	public void requestVideoWall(OManager.AddVideoWallListener listener) {

		long currentTime = System.currentTimeMillis();
		if( (currentTime-lastRequestTime)<=minIntervalMs ) {// 最小间隔1s
			return;
		}
		lastRequestTime = System.currentTimeMillis();
		if ( videoIdle ) {
			videoIdle = false;
			addVideoWallListener = listener;
			// true lets the no-video prompt open the ad wall.
			requestVideoCache( true );
		}
	}
	
	/**
	 * @param listener: video wall listener
	 * @param needConfirmDialog: whether the "no video" dialog may open the ad wall
	 */
	public void startVideoWall( OManager.AddVideoWallListener listener, boolean needConfirmDialog ) {
		
		// Bypasses both the interval check and the videoIdle guard, so it can start while another
		// video request is still pending.
		addVideoWallListener = listener;
		requestVideoCache( needConfirmDialog );
	}
	
	/**
	 * initialize once if not yet initialized
	 */
	public void loadConfig(){
		
		// Skipped once Initializer reports itself initialized. A ConfigException is logged, not
		// thrown, so requestConfig sends its request either way.
		if ( !Initializer.initialized ) {
			try {
				new Initializer( context ).start();
			} catch ( ConfigException e ) {
				logger.report( e );
			}			
		}
		
	}
	
	/**
	 * request config，show dialog after callback
	 * @param showDialogFlag
	 */
	public void requestConfig( final boolean showDialogFlag ){
		
		loadConfig();
		HashMap<String, String> conditionMap = new HashMap<String, String>();
		// Sends the model version held by PrefsManager, together with a millisecond timestamp as
		// the order id.
		conditionMap.put( KEY_MODEL_VERSION, PrefsManager.getInstance().getModelVersion( context ) );
		conditionMap.put( KEY_ORDER_ID, System.currentTimeMillis()+"" );		
		HttpRequest httpRequest = new HttpRequest(context);
		
		httpRequest.requestConfig( new HttpRequest.ConfigCallback() {
			
			@Override
			public void onSuccess( AdConfig config ) {
				
				// applyConfig runs first, so the saved settings and unitName are up to date before
				// the dialog or report step starts; true allows the reward check.
				applyConfig( config, true );
				if ( showDialogFlag ) {
					showWallDialog();
				}else{
					sendBack();
				}
				
			}
			
			@Override
			public void onFailure( OErrorInfo error ) {
				
				// Failure takes the same branch without applying any config, so the wall still
				// opens (and idle is reset) or the report is still sent.
				if ( showDialogFlag ) {
					showWallDialog();
				}else{
					sendBack();
				}
				logger.info("ConfigResponse:" + error.toString());
			}
		}, conditionMap);
		
	}
	
	/**
	 * apply config to manager and client device
	 * @param config
	 */
	public void applyConfig( AdConfig config, boolean showRewardTS ) {
		
		// A null config changes nothing, not even unitName.
		if (config != null) {	
			PrefsManager.getInstance().saveWallSettings( context, config.getWallSettings() );
			PrefsManager.getInstance().saveModelData( context, config.getModelData() );
			PrefsManager.getInstance().saveDisplaySettings( context, config.getDisplaySettings() );
			PrefsManager.getInstance().saveImpTracker( context, config.getImpTracker() );

			logger.info("ConfigResponse:" + config.toString());
			String imp_tracker = config.getImpTracker();
			logger.info("imp_tracker:" + imp_tracker);
			
			unitName = config.getUnitName();
			logger.info("unit_name:" + unitName);

			// ad analyze report
			if ( config.isReportEnabled() ){
				FrequencyControl.enableReport( context );
			}			

			// 修改频控次数时
			int freqMax = config.getFreqMax();
			// The frequency cap is pushed only when it differs from 20: 30 calls setFreqMax(30),
			// while 20 leaves FrequencyControl unchanged.
			if ( freqMax != 20 ){
				FrequencyControl.setFreqMax( freqMax );
			}
			logger.info("freqMax:" + freqMax);

			// 修改缓存大小时
			int cachedMax = config.getCachedMax();
			// The cache limit is pushed on every call, unlike the frequency cap.
			CacheManager.setCachedMax( context, cachedMax );
			logger.info("cachedMax:" + cachedMax);
		
			// The reward shows only when URL and timestamp are both non-empty and the new
			// timestamp, parsed as an int, exceeds the saved one. For example, with "100" saved, a
			// new "120" shows the reward and saves "120", and a later config with "120" does not
			// show it again. Non-numeric values make Integer.parseInt throw.
			if ( showRewardTS ) {
				if ( config.getRewardUrl() != null && !config.getRewardUrl().equals("") && 
						config.getRewardTs() != null && ! config.getRewardTs().equals("") ) {
					
					String lastRewardTS = PrefsManager.getInstance().getRewardTs( context );
					String newRewardTS = config.getRewardTs();
					if ( Integer.parseInt( newRewardTS ) > 
					Integer.parseInt( lastRewardTS ) ) {
						showReward( config.getRewardUrl(), config.getRewardTs() );
						PrefsManager.getInstance().saveRewardTs( context, newRewardTS );
					}	
				}				
			}
			
		}		
	}
	
	/**
	 * 回传ffd数据和缓存数据
	 */
	public void sendBack(){
		
		// Both CacheManager hooks are set up before the report request, so they are in place when
		// the response adds a cache entry.
		initCacheDownload( context );
		registerCacheReporter();
		
		HashMap< String, String > conditionMap = new HashMap< String, String >();
		String[] ffdStrArray = FrequencyControl.getFfdData( context );
		// imp_ffd and cache_ffd row string
		if ( !StringUtil.isEmpty( ffdStrArray[0] ) ) {
			conditionMap.put( KEY_IMP_FFD, ffdStrArray[0] );
		}else{
			conditionMap.put( KEY_IMP_FFD, "" );
		}
		
		if ( !StringUtil.isEmpty( ffdStrArray[1] ) ) {
			conditionMap.put( KEY_CACHE_FFD, ffdStrArray[1] );
		}else{
			conditionMap.put( KEY_CACHE_FFD, "" );
		}
		// everyday cache row string
		conditionMap.put( KEY_CACHE_DAILY, CacheManager.getDailyCacheData( context ) );		
		conditionMap.put( KEY_ORDER_ID, System.currentTimeMillis()+"" );
		HttpRequest httpRequest = new HttpRequest(context);
		httpRequest.requestReport( new HttpRequest.ReportCallback() {
			
			@Override
			public void onSuccess( ReportResult reportResult ) {				
				// Hands the response's cache tag and extra info to CacheManager, with the three
				// middle arguments empty.
				CacheManager.addCache( context, reportResult.getCacheTag(), "", "", "", reportResult.getCacheExtra() );
			}
			
			@Override
			public void onFailure( OErrorInfo error ) {
				if ( error != null ) {
					logger.error("error:" + error.toString());
				}
			}
			
		}, conditionMap);		
		
	}
	
	/**
	 * dialog that show ad walls
	 */
	public void showWallDialog(){
		
		((Activity)context).runOnUiThread( new Runnable(){
			@Override
			public void run() {			
				// A new WallView and Dialog are built on every call; the fields are cleared again
				// only by dismissWall.
				wallView = new WallView( context, AdWallController.this );
				
				// translucent theme without title bar
				wallDialog = new Dialog( context, android.R.style.Theme_Translucent_NoTitleBar );
				wallDialog.setContentView( wallView );

				wallView.load();
				wallDialog.show();
				// idle is reset only after show(), so a second requestWall is ignored until the
				// dialog is up.
				idle = true;
			}
		});
		
	}

	/**
	 * @param: showDialogFlag: whether the "no video" dialog may open the ad wall
	 */
	public void requestVideoCache( final boolean showDialogFlag ){
		
		// Builds the same frequency and daily-cache fields as sendBack, but without installing the
		// download handler or report listener.
		HashMap<String, String> conditionMap = new HashMap<String, String>();
		conditionMap.put( KEY_CACHE_DAILY, CacheManager.getDailyCacheData( context ) );
		conditionMap.put( KEY_ORDER_ID, System.currentTimeMillis()+"" );
		// start ad FFD
		String[] ffdStrArray = FrequencyControl.getFfdData( context );
		// imp_ffd and cache_ffd row string
		if ( !StringUtil.isEmpty( ffdStrArray[0] ) ) {
			conditionMap.put( KEY_IMP_FFD, ffdStrArray[0] );
		}else{
			conditionMap.put( KEY_IMP_FFD, "" );
		}
		
		if ( !StringUtil.isEmpty( ffdStrArray[1] ) ) {
			conditionMap.put( KEY_CACHE_FFD, ffdStrArray[1] );
		}else{
			conditionMap.put( KEY_CACHE_FFD, "" );
		}
		// end ad FFD
		HttpRequest httpRequest = new HttpRequest( context );
		httpRequest.requestVideo( new HttpRequest.VideoCallback() {
			
			@Override
			public void onSuccess( VideoResponse videoResponse ) {


				VideoResponse.VideoInfo info = videoResponse.getVideoInfo();
				logger.info("unit name:"+videoResponse.getUnitName());
				if ( info != null ) {
					
					logger.info("video info:"+info.toString());
					String videoUrl = info.getUrl();
					String reportId = info.getReportId();
					String callbackUrl = info.getCallbackUrl();
					logger.info("url:"+videoUrl+"urlrid:"+reportId+"urlurl:"+callbackUrl);	

					// 初始化视频下载机制
					String contentUrl = String.format( "domob://cache/?rgid=%s&rid=%s", reportId, reportId );
					logger.error("videoCache:"+contentUrl);

					// Each new VideoCache gets the full response and the video wall listener held
					// at this moment.
					videoCache = new VideoCache( context, AdWallController.this, videoResponse, addVideoWallListener);
					videoCache.start( contentUrl, videoResponse, reportId, callbackUrl );

				} else {
					// A response without video info is treated like a failed request;
					// showDialogFlag decides whether confirming the prompt opens the wall.
					showNoVideoDialog( showDialogFlag, unitName );
				}
				
				// Reset as soon as the response is handled, in both branches, without waiting for
				// VideoCache.
				videoIdle = true;
			}
			
			@Override
			public void onFailure( OErrorInfo error ) {
				logger.error("error:" + error.toString());
				showNoVideoDialog( showDialogFlag, unitName );
				videoIdle = true;
			}
		}, conditionMap );
		
	}

	/**
	 * shown when there's no valid video available
	 * @param: showDialogFlag: whether confirming opens the ad wall
	 * @param: msg: unit name shown in the prompt
	 */
	public void showNoVideoDialog( final boolean showDialogFlag, final String msg ) {
		
		((Activity)context).runOnUiThread( new Runnable(){
			public void run(){
				// The context must be an Activity for the cast above. The negative button calls
				// requestWall with the stored wall listener only when showDialogFlag is true, and
				// that call is still subject to the 1-second throttle and the idle flag. The
				// positive button does nothing besides the default dismiss.
				confirmDialog = new AlertDialog.Builder( context )
		        .setMessage( String.format( "\u73b0\u5728\u6ca1\u6709\u89c6\u9891\u5566\uff0c\u53bb\u514d\u8d39\u83b7\u53d6\u66f4\u591a%s\uff1f", msg ) )
		        .setNegativeButton( "\u786e\u5b9a", new DialogInterface.OnClickListener() {
		            public void onClick( DialogInterface dialog, int whichButton ) {
	            		if ( showDialogFlag ) {
	            			requestWall( addWallListener );
		            	}		
		        	}
		        } )
		        .setPositiveButton( "\u53d6\u6d88", new DialogInterface.OnClickListener() {
		            public void onClick( DialogInterface dialog, int whichButton ) {

		            }
		        } ).show();
				
			}
		});
		
	}
	
	
	
	
	
	/**
	 * 与服务器返回数据相关
	 */
	
	/**
	 * 查询积分
	 */
	public void queryCheckPoints( OManager.CheckPointsListener listener ) {
		
		// Kept in a field and read when the callback runs.
		checkPointsListener = listener;
		HashMap<String, String> conditionMap = new HashMap<String, String>();
		conditionMap.put( KEY_LAST_TS, String.valueOf( System.currentTimeMillis()) );
		conditionMap.put( KEY_ORDER_ID, System.currentTimeMillis()+"" );		
		HttpRequest httpRequest = new HttpRequest( context );
		httpRequest.requestPoints( new HttpRequest.PointsCallback(){

			@Override
			public void onSuccess(CheckPointsResult result) {
				if (checkPointsListener != null){
					// Point counts arrive as strings and go through Integer.parseInt, so a
					// non-numeric value throws instead of reaching the listener.
					checkPointsListener.onCheckPointsSucess( Integer.parseInt(result.getTotalPoints()), 
							Integer.parseInt(result.getConsumedPoints()));
				}
			}

			@Override
			public void onFailure(OErrorInfo error) {
				if (checkPointsListener != null){
					checkPointsListener.onCheckPointsFailed( error );
				}
			}
		}, conditionMap);
		
	}

	/**
	 * 积分消费
	 */
	public void consumePoints( OManager.ConsumeListener listener, String consume) {
		
		consumeListener = listener;
		HashMap<String, String> conditionMap = new HashMap<String, String>();

		conditionMap.put( KEY_CONSUME_POINTS, consume );// 调用者传入
		conditionMap.put( KEY_ORDER_ID, System.currentTimeMillis()+"" );	
		HttpRequest httpRequest = new HttpRequest( context );
		httpRequest.requestConsume( new HttpRequest.ConsumeCallback(){

			// 1.succesfully consumed; 2.not enough points; 3.repeat request
			@Override
			public void onSuccess( ConsumeResult consumeResult ) {
				// Any status other than 1, 2 or 3 reaches the listener as NONE.
				OManager.ConsumeStatus state = OManager.ConsumeStatus.NONE;
				if ( consumeResult.getStatus() == 1 ) {
					state = OManager.ConsumeStatus.SUCCEED;
				}else if ( consumeResult.getStatus() == 2 ){
					state = OManager.ConsumeStatus.OUT_OF_POINT;
				}else if ( consumeResult.getStatus() == 3){
					state = OManager.ConsumeStatus.ORDER_REPEAT;
				}
				if (consumeListener != null){
					// onConsumeSucess runs for every server response, including the
					// not-enough-points and repeat-order statuses; only a request failure reaches
					// onConsumeFailed.
					consumeListener.onConsumeSucess( Integer.parseInt(consumeResult.getTotalPoints()), 
							Integer.parseInt(consumeResult.getConsumedPoints()), 
							state);
				}
			}

			@Override
			public void onFailure(OErrorInfo error) {
				if (consumeListener != null){
					consumeListener.onConsumeFailed( error );
				}
			}
		}, conditionMap);
		
	}
	
	public void dismissWall() {
		
		// The listener is told before the dialog is dismissed; calling this again notifies the
		// listener again even though the dialog is gone.
		if (addWallListener != null) {
			addWallListener.onAddWallClose();
		}
		
		if (wallDialog != null) {
			wallDialog.dismiss();
		}
		
		// Clearing both fields leaves the next showWallDialog to build fresh ones.
		this.wallView = null;
		this.wallDialog = null;
	}
	
	/**
	 * 显示奖励webview
	 * @param reward_url
	 * @param reward_ts
	 */
	public void showReward( String reward_url, String reward_ts ) {
		
    	// The URL, device client id and reward timestamp are passed together to Dispatcher.
    	String clientId = DeviceInfo.getClientId( context );
    	Dispatcher.dispatch( reward_url, clientId, reward_ts, context );

	}
	
	/**
	 * Registers the handler that starts and stops cache downloads.
	 * 
	 * @param appContext
	 *            , the application context
	 */
	protected void initCacheDownload( final Context appContext ) {
		// Installed again on each sendBack call. Each startDownload builds a new DownloadTask
		// whose callbacks pass progress and completion to CacheManager and map state changes to
		// codes: started 1, paused 2, resumed 3, cancelled 4.
		CacheManager.setDownloadHandler( appContext, new CacheManager.DownloadHandler() {
			@Override
			public void startDownload(final Context context, final Object cacheTag,
					final String cachePath, final String cacheExtraInfo) {
				new DownloadTask(context, cacheTag, cachePath, cacheExtraInfo,
						new DownloadTask.Callback() {
							@Override
							public void onFinished(Context downloadContext,
									Object downloadTag,
									String downloadExtra,
									long downloadTimeMs) {
								CacheManager.onDownloadFinished(downloadContext,
										downloadTag,
										downloadExtra,
										downloadTimeMs);
							}

							@Override
							public void onPaused(Context downloadContext,
									Object downloadTag) {
								CacheManager.updateDownloadState(downloadContext,
										downloadTag, 2);
							}

							@Override
							public void onResumed(Context downloadContext,
									Object downloadTag) {
								CacheManager.updateDownloadState(downloadContext,
										downloadTag, 3);
							}

							@Override
							public void onCancelled(Context downloadContext,
									Object downloadTag) {
								CacheManager.updateDownloadState(downloadContext,
										downloadTag, 4);
							}

							@Override
							public void onStarted(Context downloadContext,
									Object downloadTag) {
								CacheManager.updateDownloadState(downloadContext,
										downloadTag, 1);
							}

							@Override
							public void onProgress(Context downloadContext,
									Object downloadTag,
									String downloadExtra,
									long downloadTimeMs) {
								CacheManager.onDownloadProgress(downloadContext, downloadTag,
										downloadExtra, downloadTimeMs);
							}
						}).start();
			}

			@Override
			public void stopDownloads() {
				// Uses the static DownloadTask.cancelAll rather than tracking tasks started here.
				DownloadTask.cancelAll();
			}
		});
	}
	
	/**
	 * Reports cache download events to the statistics service.
	 */
	protected void registerCacheReporter() {
		// Maps CacheManager events to three Statistics names. Cache and download success send
		// res_download_success, download start sends res_download_start, and timeout, failure,
		// error, cache failure and rejection send res_download_failed; onMessage is ignored.
		CacheManager.setReportListener(new CacheManager.ReportListener() {
			@Override
			public void onCacheSucceeded(CacheInfo cacheInfo) {
				logger.info( "CacheReportType.VIDEO_CACHE_RES_DOWNLOAD_SUCCESS:" + "res_download_success" );
				Statistics.report( context, "res_download_success", cacheInfo.groupId, cacheInfo.resourceId, cacheInfo.extraInfo);
			}

			@Override
			public void onDownloadSucceeded(CacheInfo cacheInfo) {
				logger.info( "CacheReportType.VIDEO_CACHE_RES_DOWNLOAD_SUCCESS:" + "res_download_success" );
				Statistics.report( context, "res_download_success", cacheInfo.groupId, cacheInfo.resourceId, cacheInfo.extraInfo);
			}

			@Override
			public void onDownloadTimeout(CacheInfo cacheInfo) {
				logger.info( "CacheReportType.VIDEO_CACHE_RES_DOWNLOAD_FAILED:" + "res_download_failed" );
				Statistics.report(context, "res_download_failed", cacheInfo.groupId, cacheInfo.resourceId, cacheInfo.extraInfo);
			}

			@Override
			public void onDownloadFailed(CacheInfo cacheInfo) {
				logger.info( "CacheReportType.VIDEO_CACHE_RES_DOWNLOAD_FAILED:" + "res_download_failed" );
				Statistics.report(context, "res_download_failed", cacheInfo.groupId, cacheInfo.resourceId, cacheInfo.extraInfo);
			}

			@Override
			public void onDownloadError(CacheInfo cacheInfo) {
				logger.info( "CacheReportType.VIDEO_CACHE_RES_DOWNLOAD_FAILED:" + "res_download_failed" );
				Statistics.report(context, "res_download_failed", cacheInfo.groupId, cacheInfo.resourceId, cacheInfo.extraInfo);
			}

			@Override
			public void onCacheFailed(CacheInfo cacheInfo) {
				logger.info( "CacheReportType.VIDEO_CACHE_RES_DOWNLOAD_FAILED:" + "res_download_failed" );
				Statistics.report(context, "res_download_failed", cacheInfo.groupId, cacheInfo.resourceId, cacheInfo.extraInfo);
			}

			@Override
			public void onMessage(String tag, String extra) {
			}

			@Override
			public void onDownloadStarted(CacheInfo cacheInfo) {
				logger.info( "CacheReportType.VIDEO_CACHE_RES_DOWNLOAD_START:" + "res_download_start" );
				Statistics.report( context, "res_download_start", cacheInfo.groupId, cacheInfo.resourceId, cacheInfo.extraInfo );
			}

			@Override
			public void onDownloadRejected(CacheInfo cacheInfo) {
				// Rejections are reported as failures but, unlike the other handlers, are not
				// logged.
				Statistics.report(context, "res_download_failed", cacheInfo.groupId, cacheInfo.resourceId, cacheInfo.extraInfo);
			}
		});
	}

}
