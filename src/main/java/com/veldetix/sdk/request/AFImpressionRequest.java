/*
 * Fetches a batch of ads for an event and loads the content each ad needs. start() builds an
 * impression packet from the event index and cache flag, attaches ImpressionPacketHandler and
 * queues it on the shared packet processor. When the packet completes, the handler either
 * schedules a retry and ends the request with an error, or records the server flags, registers
 * reward campaigns and hands the returned ads to requestContents on the processor's executor.
 * requestContents reports each ad's result to the global content request listener, and cancel
 * marks the ads CANCELED so later native and web results are not reported.
 */
package com.veldetix.sdk.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.ads.AdInfo;
import com.veldetix.ads.AdInfo.CONTENT_STATUS;
import com.veldetix.ads.AdInfo.REWARD_LOGIC_TYPE;
import com.veldetix.sdk.etc.AFConfig;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.packet.AFHttpPacketHandler;
import com.veldetix.sdk.packet.AFHttpPacketProcessor;
import com.veldetix.sdk.packet.AFImageCacheTable;
import com.veldetix.sdk.packet.AFImageDownloadPacket;
import com.veldetix.sdk.packet.AFImpressionPacket;
import com.veldetix.sdk.reward.AFRewardManager;
import com.veldetix.sdk.reward.AFRewardManager.RewardImpression;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.view.AFActivityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class AFImpressionRequest extends AFRequest {
	private AFImpressionPacket impressionPacket;
	private int currentViewIndex;
	int eventIndex;
	private boolean isCache;
	private boolean isLogicUsed;
	private boolean disableCache;
	private boolean contentTimedout;
	String userId;
	
	/**
	 * The packet stays null until start or doPostProcessOnly builds it, which is why the getters
	 * below guard against null.
	 */
	public AFImpressionRequest(int eventIndex, boolean isCache) {
		impressionPacket = null;
		this.eventIndex = eventIndex;
		this.isCache = false;
		this.isLogicUsed = false;
		this.disableCache = false;
		this.isCache = isCache;
	}

    /**
     * Forwards the flag to a packet that already exists; a packet built later reads isCache() when
     * it is created.
     */
    public void setCache(boolean isCache) {
		this.isCache = isCache;
		if ( impressionPacket != null ) {
			impressionPacket.setCache(isCache);
		}
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public String getUserId() {
		return this.userId;
	}
	
	@Override
	public AFRequestType getRequestType() {
		return AFRequestType.IMPRESSION;
	}
	
	public AFImpressionPacket getImpressionPacket() {
		return impressionPacket;
	}
	
	/**
	 * With no packet yet this returns a fresh empty list, so anything added to it is not kept.
	 */
	public ArrayList<AdInfo> getImpressions() {
		return impressionPacket == null ? new ArrayList<AdInfo>() : impressionPacket.getImpressions(); 
	}
	
	public boolean isLogicUsed() {
		return isLogicUsed;
	}
	public void setLogicUsed(boolean isLogicUsed) {
		this.isLogicUsed = isLogicUsed;
	}
	
	public boolean isDisableCache() {
		return disableCache;
	}
	public void setDisableCache(boolean disableCache) {
		this.disableCache = disableCache;
	}
	
	public int getCurrentViewIndex() {
		return this.currentViewIndex;
	}
	/**
	 * Selects which impression getAdInfo and the accessors built on it use; the index is not
	 * range-checked here.
	 */
	public void setCurrentViewIndex(int index) {
		this.currentViewIndex = index;
	}
	
	public boolean isContentTimedout() {
		return contentTimedout;
	}
	public void setContentTimedout(boolean contentTimedout) {
		this.contentTimedout = contentTimedout;
	}
	
	/**
	 * Loads content for each ad in order on the calling thread and reports each one through
	 * AFGlobal's content request listener; finishWhenDone decides whether this call also finishes
	 * the request.
	 */
	@SuppressLint("SetJavaScriptEnabled") 
	static public void requestContents( final AFRequest request, List<AdInfo> adInfos, boolean finishWhenDone ) {
		
		for (final AdInfo info: adInfos) {
			switch(info.viewData.viewType) {
			case NATIVE:
				AFImageCacheTable cacheTable = AFImageCacheTable.getInstance();
				Bitmap cachedBitmap = cacheTable.getCache(info.impression.adImagePath);
				// On a cache miss the image is downloaded with the content timeout and read as
				// soon as processPacket returns; only a non-null bitmap is cached, so a failed
				// download is tried again next time.
				if ( cachedBitmap == null ) { // return bitmap from downloaded image data using url
					AFImageDownloadPacket imageDownloadPacket = new AFImageDownloadPacket( info.impression.adImagePath, finishWhenDone );
					imageDownloadPacket.setTimeout( AFConfig.getContentTimeoutInterval() );
					AFHttpPacketProcessor.getInstance().processPacket(imageDownloadPacket);
			        info.impression.adImage = imageDownloadPacket.getBitmap();
			        if ( info.impression.adImage != null ) {
			        	cacheTable.setCache(info.impression.adImagePath, info.impression.adImage);
			        }
				}
				else {
			        info.impression.adImage = cachedBitmap;
				}
				// A canceled ad keeps its status and is not reported; otherwise, for example, a
				// null bitmap yields ERROR and a loaded one yields DONE.
				if ( info.content.status != CONTENT_STATUS.CANCELED ) {
					if ( (info.impression.adImage != null) ) {
						info.content.status = CONTENT_STATUS.DONE;
					} else {
						info.content.status = CONTENT_STATUS.ERROR;
					}
					AFGlobal.getContentRequestListener().onLoadContent(request, info);
				}
				break;
			case WEB:
				// The WebView is built and loaded on the UI thread; this only posts the task, so
				// web results arrive later, possibly after the loop has already finished the
				// request.
				AFActivityManager.getInstance().getActivity().runOnUiThread( new Runnable() {
				    @SuppressLint("NewApi")
					@Override
				    public void run() {
						info.content.webView = new WebView(AFActivityManager.getInstance().getApplicationContext());
						WebView webView = info.content.webView;
				    	webView.setBackgroundColor(Color.TRANSPARENT);
				    	WebSettings settings = webView.getSettings();
				    	
				        settings.setSupportZoom(true);
				        settings.setBlockNetworkImage(false);
				        settings.setBlockNetworkLoads(false);
				        settings.setJavaScriptCanOpenWindowsAutomatically(true);
				        settings.setJavaScriptEnabled(true);
				        settings.setDefaultTextEncodingName("UTF-8");
				        
			    		// Each setting is applied only from the API level that introduced it; file
			    		// access stays off while JavaScript, DOM storage and content access are
			    		// on.
			    		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE ) {
			    			settings.setAllowFileAccess(false);
			    		}
			    		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR ) {
			    			settings.setDatabaseEnabled(true);
			    		}
			    		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1 ) {
			    			settings.setAppCacheEnabled(true);
			    		}
			    		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ) {
			    			settings.setPluginState(WebSettings.PluginState.ON);
			    		}
			    		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			    			settings.setAllowContentAccess(true);
			    		}
			    		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			    			settings.setAllowUniversalAccessFromFileURLs(false);
			    			settings.setAllowFileAccessFromFileURLs(false);
			    		}
			    		
			        	webView.setWebViewClient(new WebViewClient() {
		        			@Override
			        		public void onPageFinished(WebView view, String url) {
		        				// Reports stop once the ad is DONE or CANCELED; an ERROR status
		        				// does not block a later DONE report from onPageFinished.
		        				if ( info.content.status != CONTENT_STATUS.DONE && info.content.status != CONTENT_STATUS.CANCELED ) {
				        			info.content.status = CONTENT_STATUS.DONE;
				        			AFGlobal.getContentRequestListener().onLoadContent(request, info);
		        				}
			        		}
		        			@Override
			        		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			        			if ( info.content.status != CONTENT_STATUS.DONE && info.content.status != CONTENT_STATUS.CANCELED ) {
				        			info.content.status = CONTENT_STATUS.ERROR;
				        			AFGlobal.getContentRequestListener().onLoadContent(request, info);
			        			}
			        		}
			        	});
			        	
			    		// The ad's inline HTML is loaded with this fixed base URL instead of
			    		// fetching a page, and no history URL is passed.
			    		String dummyUrl =  "http://content.example";
			    		
				        webView.loadDataWithBaseURL(dummyUrl, info.impression.htmlCode, "text/html", "UTF-8", null);
				    }
				} );
				break;
			// Deep-link and no-message ads have nothing to fetch, so they are reported DONE at
			// once, with no CANCELED check.
			case DEEP_LINK:
				info.content.status = CONTENT_STATUS.DONE;
				AFGlobal.getContentRequestListener().onLoadContent(request, info);
				break;
			case NO_MESSAGE:
				info.content.status = CONTENT_STATUS.DONE;
				AFGlobal.getContentRequestListener().onLoadContent(request, info);
				break;
			}
		}
		
		// Web loads posted above may still be pending when this runs.
		if ( finishWhenDone ) {
			request.finish();
		}
	}
	
	@Override
	public void start() {
		super.start();
		
		// A new packet replaces any earlier one; the handler keeps a reference to this request to
		// act on the server result.
		this.impressionPacket = new AFImpressionPacket(getEventIndex(), isCache());
		this.impressionPacket.setHttpPacketHandler(new ImpressionPacketHandler(this));
		this.impressionPacket.setTimeout(getTimeout());
		AFHttpPacketProcessor.getInstance().addPacket(impressionPacket);
	}
	
	/**
	 * Wraps an AdInfo the caller already has instead of fetching one; the packet is never queued
	 * on the processor.
	 */
	public void doPostProcessOnly(AdInfo adInfo) {
		this.impressionPacket = new AFImpressionPacket(getEventIndex(), isCache());
		// For non-push ads the packet gets the normal handler and its finish is called directly
		// after the ad is added; push messages skip the packet handler and end the request
		// immediately.
		if ( adInfo.isPushMessage() == false ) {
			this.impressionPacket.setHttpPacketHandler(new ImpressionPacketHandler(this));
			this.impressionPacket.setTimeout(getTimeout());
			
			super.start();
			
			this.impressionPacket.getImpressions().add(adInfo);
			this.impressionPacket.finish();
		}
		else {
			this.impressionPacket.getImpressions().add(adInfo);
			this.finish();
		}
	}

	@Override
	public void cancel() {
		super.cancel();
		// Packet and content cancellation run only for a packet that exists and has been
		// initiated; otherwise only the base cancel runs.
		if ( impressionPacket != null && impressionPacket.isInitiated() ) {
			impressionPacket.cancel();
			cancelContents();
		}
	}
	
	/**
	 * After this, native and web results for these ads are no longer reported; deep-link and
	 * no-message ads still are.
	 */
	public void cancelContents() {
		if ( impressionPacket != null ) {
				for ( AdInfo adInfo : impressionPacket.getImpressions() ) {
					adInfo.content.status = CONTENT_STATUS.CANCELED;
				}
		}		
	}
	
	/**
	 * These accessors need at least one impression, since getAdInfo returns null when the list is
	 * empty.
	 */
	public Bitmap getAdImage() {
		return getAdInfo().impression.adImage;
	}
	
	/**
	 * The WebView is created by the UI-thread task in requestContents and stays null until that
	 * task has run.
	 */
	public WebView.WebViewTransport getWebViewTransport() {
		WebView webView = getAdInfo().content.webView;
		WebView.WebViewTransport transport = webView.new WebViewTransport();
		transport.setWebView(webView);
		return transport;
	}
	
	public int getImageSizeIndex() {
		return getAdInfo().viewData.contentSizeTypeIndex;
	}
	
	public int getEventIndex() {
		return eventIndex;
	}
	
	public boolean isCache() {
		return this.isCache;
	}
	
	/**
	 * currentViewIndex must be below the list size; with 2 impressions, an index of 2 throws
	 * IndexOutOfBoundsException.
	 */
	public AdInfo getAdInfo() {
		return getImpressions().size() > 0 ? getImpressions().get(currentViewIndex) : null;
	}
	
	public AdInfo getAdInfoAtIndex(int index) {
		return getImpressions().get(index);
	}
	
	public long getImpressionRequestTime() {
		// Returns 0 before any packet exists.
		return impressionPacket == null ? 0 : impressionPacket.getProcessTime();
	}
	
	public long getImageDownloadTime() {
		return 0;
	}
	
	/**
	 * True only if every ad is non-null, valid, unexpired, not in test mode and has content DONE;
	 * an empty list counts as valid, while one ad with ERROR content makes it false.
	 */
	public boolean isCacheValid() {
		for (AdInfo info: getImpressions()) {
			if ( info == null ) {
				return false;
			}
			else if ( (info.isValied() == false) || (info.isExpired()) || (info.isTestModeEnabled()) ) { // test mode should not be cache
				return false;
			}
			else if ( info.content.status != CONTENT_STATUS.DONE ) {
				return false;
			}
		}
		return true;
	}

	@SuppressLint("HandlerLeak")
	static class ImpressionPacketHandler extends AFHttpPacketHandler<AFImpressionPacket> {
		final AFImpressionRequest request;
		ImpressionPacketHandler(AFImpressionRequest request) {
			this.request = request;
		}
	
		@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
		@Override
		public void onFinish(final AFImpressionPacket packet) {
			if( packet.isError() ) {
				// Only connection errors on non-cache requests are queued for retry, with the
				// packet's query string and the request's user id; cache fetches just fail.
				if ( packet.isConnectionError() && (packet.isCache() == false) ) {
					AFRequestManager.getInstance().queueImpressionRequest(request.eventIndex, packet.getQueryString(), request.userId);
				}
				request.error();
				request.finish();
			}
			else {
				request.setLogicUsed(packet.isLogicUsed());
				request.setDisableCache(packet.isDisableCache());
			
				// Rewards are registered only for live requests, so a cache request with the same
				// ads does not register them.
				if ( request.isCache() == false ) {
					// Register AdInfo to reward service
					for ( AdInfo adInfo: packet.getImpressions() ) {
						if ( adInfo != null && adInfo.isRewardCampaign() ) {
							Context applicationContext = AFActivityManager.getInstance().getApplicationContext();
							RewardImpression rewardImpression = AFRewardManager.addRewardImpressionAdInfo(applicationContext, adInfo);
							String userId = AFUserProfile.getInstance().getUserId();
							// A missing profile id is compared as the string "null", so an ad
							// whose user id is "null" still matches; only LOGIC_NO_CHECK rewards
							// are checked at once.
							if ( userId == null ) {
								userId = "null";
							}
							if ( adInfo.reward.logicType == REWARD_LOGIC_TYPE.LOGIC_NO_CHECK && adInfo.getUserId().compareTo(userId) == 0 ) {
								AFRewardManager.checkRewardImpression(applicationContext, rewardImpression);
							}
						}
					}
				}
			
				// Content loading runs on the processor's executor so this handler returns without
				// waiting; finishWhenDone is isCache(), so only cache requests are finished by
				// requestContents.
				ExecutorService executorService = AFHttpPacketProcessor.getInstance().getExecutorService();
				executorService.execute(new Runnable() {
					@Override
					public void run() {
						AFImpressionRequest.requestContents( request, packet.getImpressions(), request.isCache() );					
					}
				});
			
				// A canceled request is finished here; the content task posted above still runs.
				if ( request.isCanceled() ) {
					AFLogger.d(this, "[Load AD Content Skipped]");
					request.finish();
				}
			}
		}
	}
}
