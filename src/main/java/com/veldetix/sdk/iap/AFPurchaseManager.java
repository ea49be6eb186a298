/*
 * Records in-app purchases and delivers them to the server one at a time, in the order they were
 * logged. logPurchase validates a purchase and attaches any pending action token and test token to
 * it. It then appends the purchase to the persistent AFPurchaseQueue and calls startRequest.
 * startRequest fetches device data on the UI thread, then hands an AFPurchaseWorker to a
 * one-thread executor. The worker gets a purchase index from the server if none is stored, then
 * sends each queued purchase with that index plus one. Any error schedules startRequestAfter,
 * which counts retries against a limit that resetRetry clears.
 */
package com.veldetix.sdk.iap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.veldetix.ads.DeviceInfo;
import com.veldetix.sdk.AFException;
import com.veldetix.sdk.etc.AFConfig;
import com.veldetix.sdk.etc.AFExceptionCode;
import com.veldetix.sdk.packet.AFImpressionPacket.ImpressionJson;
import com.veldetix.sdk.request.AFPurchaseIndexRequest;
import com.veldetix.sdk.request.AFPurchaseRequest;
import com.veldetix.sdk.request.AFRequestManager;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.util.AFTimer;
import com.veldetix.sdk.view.AFActivityManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 인앱 결제 매니저 클래스.
 * <p>
 * {@link #getInstance()}로 인스턴스를 얻어서 {@link #logPurchase(AFPurchase, AFPurchaseExceptionListener)}를 사용하면 서버로 인앱결제 결과가 전송됩니다.
 * </p>
 */
@SuppressLint("SimpleDateFormat")
public class AFPurchaseManager {

	private static AFPurchaseManager instance = null;
	/**
	 * Has one thread, so submitted workers run one after another and never drain the queue
	 * concurrently.
	 */
	ExecutorService executorService = null;
	/**
	 * Stopped at the start of both startRequest and startRequestAfter before anything new is
	 * started or scheduled.
	 */
	private AFTimer retryTimer = new AFTimer();
	/**
	 * Incremented only by startRequestAfter and set back to zero only by resetRetry, which the
	 * worker calls after emptying the queue.
	 */
	private int retryCount = 0;
	private final int maxRetryCount = 5;
	
	/**
	 * Maps an item id to an action token; logPurchase attaches the token to the next purchase of
	 * that item and then removes it, so each token is used at most once.
	 */
	private HashMap<String, String> actionTrackingMap = new HashMap<String, String>();
	
	/**
	 * 인앱결제 매니저 클래스를 반환합니다.
	 */
	public static AFPurchaseManager getInstance() {
		if (instance == null) {
			instance = new AFPurchaseManager();
		}
		return instance;
	}
	
	private AFPurchaseManager() {
		executorService = Executors.newFixedThreadPool(1);
	}
	
    /**
     * 프로모션 결제 데이터 만들어줍니다.
     * Impression의 Action이 Promotion 관련이 아니면 null을 반환합니다.
     */
	public AFPurchase generatePromotionPurchase(ImpressionJson.Impression impression) {
        AFPurchase purchase = null;
        // "actual_item_promotion" yields a HARD_ITEM with only id and name,
        // "virtual_item_promotion" yields a priced SOFT_ITEM, and any other action type returns
        // null.
        if (impression.action_data.action_type.equals("actual_item_promotion")) {
            purchase = new AFPurchase.Builder(AFPurchase.Type.HARD_ITEM)
                    .setItemId(impression.action_data.action_target_purchase.unique_value)
                    .setItemName(impression.action_data.action_target_purchase.name)
                    .build();
        } else if (impression.action_data.action_type.equals("virtual_item_promotion")) {
            // discount_value goes to the price for a price discount and to the rate for a rate
            // discount; for example, a rate discount of 30 gives price 0 and rate 30, and any
            // other discount type leaves both at 0.
            AFPurchase.DiscountType type = AFPurchase.DiscountType.fromInteger(impression.action_data.action_target_purchase.discount_type_id);
            double discountedValue = 0;
            double discountedRate = 0;

            if (type == AFPurchase.DiscountType.DISCOUNTED_TYPE_PRICE) {
                discountedValue = impression.action_data.action_target_purchase.discount_value;
            } else if (type == AFPurchase.DiscountType.DISCOUNT_TYPE_RATE) {
                discountedRate = impression.action_data.action_target_purchase.discount_value;
            }

            purchase = new AFPurchase.Builder(AFPurchase.Type.SOFT_ITEM)
                    .setItemId(impression.action_data.action_target_purchase.unique_value)
                    .setItemName(impression.action_data.action_target_purchase.name)
                    .setPrice(discountedValue)
                    .setCurrencyCode(impression.action_data.action_target_purchase.currency_code)
                    .build();
            // Discount type and rate are set on the built purchase rather than through the
            // Builder.
            purchase.setDiscountType(type);
            purchase.setDiscountRate(discountedRate);
        }

        return purchase;
    }

	/**
	 * 서버에 인앱결제 정보를 전송합니다.
	 * 
	 * @param afpurchase 구매 정보
	 * @param purchaseExceptionListener 예외 입력 리스너. 예외 발생 시 해당 리스너가 호출됩니다.
	 */
	public void logPurchase(AFPurchase afpurchase, AFPurchaseExceptionListener purchaseExceptionListener) {
		try {
			validatePurchase(afpurchase);
		} catch (AFException e) {
			AFLogger.d("[AFPurchaseWorker] validatePurchase.Error :: " + e);
			// With a listener, the exception goes to it; without one, it is logged only in test
			// mode. Either way the invalid purchase is never queued.
			if (purchaseExceptionListener != null) {
				purchaseExceptionListener.onException(afpurchase, e);
				return;
			} else {
				if (AFConfig.isTestMode()) {
					AFLogger.e_ex("logPurchase() Error with reason = " + e.getMessage() + ", purchase = " + afpurchase);
				}
				return;
			}
		}
		
		// Holding the class lock makes attaching a token and removing it one step, so two
		// purchases of the same item cannot both pick up the same token.
		synchronized (AFPurchaseManager.class) {
			if (actionTrackingMap.containsKey(afpurchase.getItemId())) {
				afpurchase.setActionToken(actionTrackingMap.get(afpurchase.getItemId()));
				actionTrackingMap.remove(afpurchase.getItemId());
			}
			
			// An in-memory type 2 entry takes precedence, and the stored type 1 entry is consulted
			// only when there is none.
			Map<String,String> testGroupInfo = AFTestPurchaseQueue.getInstance().get(afpurchase.getItemId(), 2);
			if (testGroupInfo != null) {
				afpurchase.setTestToken(testGroupInfo.get("testToken"));
				AFTestPurchaseQueue.getInstance().remove(afpurchase.getItemId(), 2);
			} else {
				Map<String,String> testInfo = AFTestPurchaseQueue.getInstance().get(afpurchase.getItemId(), 1);
				if (testInfo != null) {
					// Parsed with the same pattern AFTestPurchaseQueue.add writes. A missing or
					// unparseable date is treated as never expiring.
					String expireDateString = testInfo.get("expireDate");
					Date expireDate = null;
					try {
						if (expireDateString != null) {
							expireDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(expireDateString);
						}
					} catch (Exception e) {
						expireDate = null;
					}

					// An expired entry is removed without attaching its token; otherwise the token
					// is attached and the entry removed. Either way, the entry is consumed once.
					if (expireDate != null && expireDate.before(new Date())) { // expired !
						AFTestPurchaseQueue.getInstance().remove(afpurchase.getItemId(), 1);
					} else {
						afpurchase.setTestToken(testInfo.get("testToken"));
						AFTestPurchaseQueue.getInstance().remove(afpurchase.getItemId(), 1);
					}
				}
			}
		}
		
		if (AFConfig.isTestMode()) {
			AFLogger.i_ex("logPurchase() with " + afpurchase.toString());
		} else {
			AFLogger.d("[AFPurchaseManager.logPurchase] :: " + afpurchase.toString());
		}
		
		// add to queue
		Context app = AFActivityManager.getInstance().getApplicationContext();
		// Without an application context, the purchase is neither queued nor sent.
		if (app != null) {
			AFPurchaseQueue.getInstance(app).add(afpurchase);
			startRequest();
		}
	}
    
	/**
	 * 대기중인 인앱결제가 있는지 여부를 반환합니다.
	 * @return 대기중인 인앱결제가 없으면 true를 반환합니다.
	 */
    public boolean isEmpty() {
		// With no application context, the queue cannot be read, so it is reported as empty.
		Context app = AFActivityManager.getInstance().getApplicationContext();
		if (app == null) return true;
		
		return AFPurchaseQueue.getInstance(app).size() == 0;
    }
    
    /**
     * Checks run in order, and the first failure throws INVALID_AFPURCHASE. The price must be
     * strictly positive, so 0.0 is rejected.
     */
    private void validatePurchase(AFPurchase purchase) throws AFException {
    	if (purchase == null) throw new AFException(AFExceptionCode.INVALID_AFPURCHASE, "purchase is null");
        if (purchase.getCurrencyType() == null)
        	throw new AFException(AFExceptionCode.INVALID_AFPURCHASE, "AFPurchase.Type is null");
        if (purchase.getItemId() == null || purchase.getItemId().length() == 0)
        	throw new AFException(AFExceptionCode.INVALID_AFPURCHASE, "ItemId is null or empty");
        if (purchase.getCurrencyCode() == null || purchase.getCurrencyCode().length() == 0)
        	throw new AFException(AFExceptionCode.INVALID_AFPURCHASE, "CurrencyCode is null");
        if (purchase.getPrice() <= 0)
            throw new AFException(AFExceptionCode.INVALID_AFPURCHASE, "Price must be greater than zero");
    }

	/**
	 * A second token for the same item id replaces the first.
	 */
	public void addActionTrackingItemId(String itemId, String action_token) {
		actionTrackingMap.put(itemId, action_token);
	}
	
	public void removeActionTrackingItemId(String itemId) {
		if (actionTrackingMap.containsKey(itemId)) {
			actionTrackingMap.remove(itemId);
		}
	}
	
	/**
	 * Clears only in-memory state: action tokens and type 2 test tokens. Stored type 1 test tokens
	 * are kept.
	 */
	public void clearActionTracking() {
		AFLogger.d("[AFPurchase] clearActionTracking :: ");
		actionTrackingMap.clear();
		AFTestPurchaseQueue.getInstance().clearTestGroupMap();
	}
	
	public void startRequest() {
		retryTimer.stop();
		
		// Once retryCount has reached the limit, this call does nothing, even for newly logged
		// purchases, until resetRetry sets the count back to zero.
		if (this.checkRetry()) {
			Activity activity = AFActivityManager.getInstance().getActivity();
			// Without a current activity, nothing is sent and no retry is scheduled.
			if (activity == null) return;
			
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Context applicationContext = AFActivityManager.getInstance().getApplicationContext();
					if (applicationContext != null) {
						try {
							// Device data is fetched on the UI thread before the worker starts. If
							// the fetch throws, the worker is not submitted and no retry is
							// scheduled.
							DeviceInfo.sharedDevice().fetchData(applicationContext);
						} catch (Exception e) {
							return;
						}
						executorService.execute(new AFPurchaseWorker(AFPurchaseManager.this));
					}
				}
			});
		}
	}
	
	final void startRequestAfter(long after/*milliseconds*/) {
		retryTimer.stop();
		
		// A delay below 1 ms means the server asked for no retry.
		if (after < 1) {
			AFLogger.d("[AFPurchaseManager.startAfter] DO NOT RETRY :: " + after);
			return;
		}
		
		// With a limit of 5, the fifth failure raises the count to 5. When that timer fires,
		// startRequest sees 5 and sends nothing, so at most four timed resends follow the first
		// attempt.
		if (this.checkRetry()) {
			retryCount++;
			
			AFLogger.d("[AFPurchaseManager.startAfter] :: after = " + after + "ms, retryCount = " + retryCount);
			retryTimer.start(after, new TimerTask() {
				
				@Override
				public void run() {
					// Goes back through startRequest, so the retry passes the limit check and the
					// UI-thread device fetch again.
					startRequest();
				}
			});
		}
	}
	
	private boolean checkRetry() {
		if (retryCount >= maxRetryCount) {
			AFLogger.d("[AFPurchaseManager.start] Max retryCount reached :: " + maxRetryCount);
			return false;
		}
		
		return true;
	}
	
	public void resetRetry() {
		retryCount = 0;
	}

	/**
	 * Runs on the executor thread and keeps the manager only to schedule retries and reset the
	 * retry count.
	 */
	static class AFPurchaseWorker implements Runnable {
		
		final AFPurchaseManager manager;
		public AFPurchaseWorker(AFPurchaseManager manager) {
			this.manager = manager;
		}

		@Override
		public void run() {
			Context app = AFActivityManager.getInstance().getApplicationContext();
			if (app != null) {
				AFPurchaseQueue purchaseQueue = AFPurchaseQueue.getInstance(app);
				int purchaseIndex = purchaseQueue.getPurchaseIndex();
				
				AFLogger.d("[AFPurchaseWorker] current purchaseIndex :: " + purchaseIndex);
				
				// PURCHASE_DEFAULT_INDEX (-1) means no index is known, so the server is asked for
				// one before any purchase is sent.
				if (purchaseIndex == AFPurchaseQueue.PURCHASE_DEFAULT_INDEX) {
					AFPurchaseIndexRequest purchaseIndexRequest = AFRequestManager.getInstance().requestPurchaseIndex();
					if (purchaseIndexRequest.isError()) {
						AFLogger.d("[AFPurchaseWorker] AFPurchaseIndexRequest.Error :: purchaseIndex = " + purchaseIndex + ", getRetryTimerMilliseconds = " + purchaseIndexRequest.getRetryTimerMilliseconds());
						
						// A negative retry value ends the run without retry; 0 retries after
						// RETRY_DEFAULT_TIMER; a positive value retries after that many ms. The
						// queue is left unchanged.
						if (purchaseIndexRequest.getRetryTimerMilliseconds() == AFPurchaseQueue.RETRY_TIMER_NONE || purchaseIndexRequest.getRetryTimerMilliseconds() < AFPurchaseQueue.RETRY_TIMER_NULL) {
							return;
						} else if (purchaseIndexRequest.getRetryTimerMilliseconds() == AFPurchaseQueue.RETRY_TIMER_NULL) {
							manager.startRequestAfter(AFPurchaseQueue.RETRY_DEFAULT_TIMER);
							return;
						} else {
							manager.startRequestAfter(purchaseIndexRequest.getRetryTimerMilliseconds());
							return;
						}
					} else {
						AFLogger.d("[AFPurchaseWorker] AFPurchaseIndexRequest.OK getPurchaseIndex :: " + purchaseIndexRequest.getPurchaseIndex());
						purchaseIndex = purchaseIndexRequest.getPurchaseIndex();
						purchaseQueue.setPurchaseIndex(purchaseIndex);
					}
				}

				AFLogger.d("[AFPurchaseWorker] purchaseQueue.size :: " + purchaseQueue.size());
				
				// Always sends the head of the queue, so the first error stops the loop and later
				// purchases wait for the next run.
				while(purchaseQueue.size() > 0) {
					AFPurchase afpurchase = purchaseQueue.getFirst();
					
					long delayOffset = 0;
					Date validPurchasedDate = null;
					// A user-set date is sent as is with offset 0. Otherwise, the age in whole
					// seconds is sent instead; for example, a purchase recorded 90,500 ms ago
					// gives 90.
					if (afpurchase.isUserSetPurchaseTime) { // user set PurchaseDate
						validPurchasedDate = afpurchase.getPurchaseDate();
					} else {
						// send offset delay in seconds
						delayOffset = (new Date().getTime() - afpurchase.getPurchaseDate().getTime()) / 1000;
					}
					
					AFLogger.d("[AFPurchaseWorker] current AFPurchase :: " + afpurchase.toString() + " :: purchaseIndex+1 = " + purchaseIndex + "1" + ", validPurchasedDate = " + validPurchasedDate + ", delayOffset = " + delayOffset);
					
					// The request carries the stored index plus one, for example 41 becomes 42.
					// The index the server returns then becomes the stored value for the next
					// purchase.
					AFPurchaseRequest request = AFRequestManager.getInstance().requestPurchase(afpurchase, purchaseIndex+1, validPurchasedDate, delayOffset);
					if (request.isError()) {
						AFLogger.d("[AFPurchaseWorker] AFPurchaseRequest.Error :: purchaseIndex = " + purchaseIndex + ", getRetryTimerMilliseconds = " + request.getRetryTimerMilliseconds());
						
						// Any negative value counts here, including RETRY_TIMER_NONE. Setting the
						// index to -1 makes the next run fetch a fresh index from the server.
						if (request.getRetryTimerMilliseconds() == AFPurchaseQueue.RETRY_TIMER_NONE || request.getRetryTimerMilliseconds() < AFPurchaseQueue.RETRY_TIMER_NULL) {
							// drop this purchase from the queue and reset the index
							purchaseQueue.setPurchaseIndex(AFPurchaseQueue.PURCHASE_DEFAULT_INDEX);
							purchaseQueue.remove(afpurchase);

							// retry the rest after 10 seconds
							manager.startRequestAfter(AFPurchaseQueue.RETRY_DEFAULT_TIMER);
							return;
						} else if (request.getRetryTimerMilliseconds() == AFPurchaseQueue.RETRY_TIMER_NULL) {
							// retry after the default delay
							manager.startRequestAfter(AFPurchaseQueue.RETRY_DEFAULT_TIMER);
							return;
						} else {
							manager.startRequestAfter(request.getRetryTimerMilliseconds());
							return;
						}
					} else {
						AFLogger.d("[AFPurchaseWorker] AFPurchaseRequest.OK getPurchaseIndex :: " + request.getPurchaseIndex());
						
						// The new index is persisted before the purchase is removed from the
						// queue.
						purchaseIndex = request.getPurchaseIndex();
						purchaseQueue.setPurchaseIndex(purchaseIndex);
						purchaseQueue.remove(afpurchase);
					}
				}
				
				// Reached only when the queue has been emptied without an error.
				manager.resetRetry();
				
				AFLogger.d("[AFPurchaseWorker] is DONE w/o errors!");
				
			} else {
				// do retry after 10 seconds
				manager.startRequestAfter(AFPurchaseQueue.RETRY_DEFAULT_TIMER);
			}
		}
	}
}
