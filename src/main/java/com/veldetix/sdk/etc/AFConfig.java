/*
 * Keeps SDK settings and user counters in one lazily created singleton, backed by shared
 * preferences. A server config, stored as JSON, supplies timeouts, animation durations and a list
 * of stickiness keys. Built-in defaults apply while that config is absent or a field is zero.
 * Custom parameters live in a key-to-value map, and each numeric change is also added to a per-day
 * bucket for stickiness tracking. Changes are written to preferences at once, or queued when no
 * application context exists and replayed by the restore methods. A timer saves again after
 * changes, and the purchase count follows the same save-or-flag pattern.
 */
package com.veldetix.sdk.etc;

import android.annotation.SuppressLint;
import android.content.Context;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.sdk.packet.AFSessionPacket;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.util.AFSharedPreference;
import com.veldetix.sdk.util.AFTimer;
import com.veldetix.sdk.view.AFActivityManager;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimerTask;

/**
 * The suppression covers the HashMap<Integer, Long> day buckets below, which Lint would otherwise
 * flag for SparseArray.
 */
@SuppressLint("UseSparseArrays")
public class AFConfig {
    /**
     * Preference keys. The two parameter maps are stored per user through the WithUser helpers,
     * while the config, the purchase count and the restore flag use the plain helpers.
     */
    private static final String CUSTOM_PARAM_KEY = "custom_parameters";
    private static final String STICKINESS_CUSTOM_PARAM_KEY = "stickiness_custom_parameters";
    private static final String CONFIG_KEY = "fresca_config";
    private static final String PURCHASE_COUNT_KEY = "purchase_count";
    private static final String NEED_RESTORE_FLAG_KEY = "restore_flag";

    // below (default) values are used as fallback values when config is not ready yet
    private static final long kDefaultConnectionTimeoutInterval = (long)11000.0;
    /**
     * All defaults are milliseconds, matching the *_milliseconds config fields they stand in for;
     * the (long) casts turn the double literals into whole numbers.
     */
    private static final long kDefaultMessageTimeoutInterval = (long)10000.0;
    private static final long kDefaultContentTimeoutInterval = (long)5000.0;
    private static final long kDefaultCustomParamsTimerInterval = (long)10000.0;
    private static final long kDefaultDelayAnimationDuration = (long)250.0;
    private static final long kDefaultShowAnimationDuration = (long)300.0;
    private static final long kDefaultCloseAnimationDuration = (long)300.0;

    private static AFConfig instance = null;
    private AFConfig() { }

    /**
     * Created on first use; every static accessor below reads and writes this one instance, so all
     * callers share the same state.
     */
    public static AFConfig getInstance() {
        if(instance == null) {
            instance = new AFConfig();
        }
        return instance;
    }

    private String apiKey = null;
    private boolean needRestore = false;
    /**
     * Readers accept only Long or Integer for numbers and Boolean for flags; any other stored type
     * reads as 0 or false.
     */
    private Map<String, Object> customParameters  = new HashMap<String, Object>();
    /**
     * At most one save timer runs at a time: setCustomParameterObject starts it only when idle,
     * and its task stops it after saving.
     */
    AFTimer customParameterTimer = new AFTimer();

    // recover for customparams
    private Map<String, Object> changedCustomParameters  = new HashMap<String, Object>();

    /**
     * For Stickiness custom prams
     * @key String key
     * @value Hashmap values : Key is yyMMdd, value is sticky value
     */
    private Map<String, HashMap<Integer, Long>> stickinessCustomParameters  = new HashMap<String, HashMap<Integer, Long>>();
    /**
     * Null until restoreConfig or updateConfig succeeds, and reset to null on a parse or save
     * error; every getter checks it before reading fields.
     */
    private AFSessionPacket.SessionJson.Config config = null;

    //Purchase
    private int inAppPurchaseCount = 0;
    /**
     * Raised when the count changed while no application context existed, so
     * restoreInAppPurchaseCount writes the in-memory count instead of loading the stored one.
     */
    private boolean changedInAppPurchaseCountFlag = false;
    @Deprecated
    private boolean isInAppPurchasedUser = false;

    public static void setApiKey(String key) {
        AFConfig.getInstance().apiKey = key;
    }

    public static String getApiKey() {
        return AFConfig.getInstance().apiKey;
    }

    private boolean isTestMode = false;
    /**
     * Within this class it only gates the i_ex logging in the parameter setters.
     */
    public static boolean isTestMode() {
        return AFConfig.getInstance().isTestMode;
    }

    public static void setTestMode(boolean isTest) {
        AFConfig.getInstance().isTestMode = isTest;
    }

    /**
     * Replaces both in-memory maps with the current user's stored maps; a null map from
     * preferences leaves that map empty. Unlike restoreCustomParameters(Context), it neither
     * replays queued changes nor sets needRestore.
     */
    public static void initializeCustomParameters() {
        Context context = AFActivityManager.getInstance().getApplicationContext();
        AFConfig.getInstance().customParameters.clear();
        Map<String, Object> map = AFSharedPreference.getMapWithUser(context, CUSTOM_PARAM_KEY);
        if (map != null) {
            AFConfig.getInstance().customParameters.putAll(map);
        }

        AFConfig.getInstance().stickinessCustomParameters.clear();
        Map<String, HashMap<Integer, Long>> stickinessMap = AFSharedPreference.get2DepthMapWithUser(context, STICKINESS_CUSTOM_PARAM_KEY);
        if (stickinessMap != null) {
            AFConfig.getInstance().stickinessCustomParameters.putAll(stickinessMap);
        }
    }

    public static boolean needRestore() {
        return AFConfig.getInstance().needRestore;
    }

    /**
     * The flag is persisted only when a context exists; restoreCustomParameters(Context) reads it
     * back and ORs it with the absence of a stored parameter map.
     */
    public static void setNeedRestore(boolean needRestore) {
        AFConfig.getInstance().needRestore = needRestore;
        Context context = AFActivityManager.getInstance().getApplicationContext();
        if (context != null) {
            AFSharedPreference.putBoolean(context, NEED_RESTORE_FLAG_KEY, needRestore);
        }
    }

    /**
     * Missing or unparsable JSON leaves config null, so every getter falls back to its default
     * instead of failing.
     */
    public static void restoreConfig(Context context) {
        try {
            String json = AFSharedPreference.getString(context, CONFIG_KEY);
            if (json != null) {
                AFConfig.getInstance().config = new Gson().fromJson(json, AFSessionPacket.SessionJson.Config.class);
            } else {
                AFConfig.getInstance().config = null;
            }

        } catch (Exception e) {
            AFConfig.getInstance().config = null;
        }
    }

    /**
     * The JSON is written before the field is swapped, so stored and live configs agree, and
     * stickiness pruning then runs against the new key list. Any exception clears config, which
     * sends every getter back to its defaults.
     */
    public synchronized static void updateConfig(Context context, AFSessionPacket.SessionJson.Config config) {
        try {
            String json = new Gson().toJson(config);
            AFSharedPreference.putString(context, CONFIG_KEY, json);
            AFConfig.getInstance().config = config;
            AFConfig.checkStickinessCustomParameters();
        } catch (Exception e) {
            AFConfig.getInstance().config = null;
        }
    }

    /**
     * A zero field counts as unset: with no config, or connection_timeout_milliseconds of 0, the
     * result is 11000; a server value of 15000 is returned as is.
     */
    public static long getConnectionTimeoutInterval() {
        if ((AFConfig.getInstance().config == null) ||
                AFConfig.getInstance().config.request_data.connection_timeout_milliseconds == 0)
            return AFConfig.kDefaultConnectionTimeoutInterval;
        return AFConfig.getInstance().config.request_data.connection_timeout_milliseconds;
    }

    public static long getMessageTimeoutInterval() {
        if ((AFConfig.getInstance().config == null) ||
                AFConfig.getInstance().config.request_data.message_timeout_milliseconds == 0)
            return AFConfig.kDefaultMessageTimeoutInterval;
        return AFConfig.getInstance().config.request_data.message_timeout_milliseconds;
    }

    public static long getContentTimeoutInterval() {
        if ((AFConfig.getInstance().config == null) ||
                AFConfig.getInstance().config.request_data.content_timeout_milliseconds == 0)
            return AFConfig.kDefaultContentTimeoutInterval;
        return AFConfig.getInstance().config.request_data.content_timeout_milliseconds;
    }

    /**
     * This value is the delay of the save timer started in setCustomParameterObject; with no
     * config it is 10000 ms.
     */
    public static long getCustomParamsTimerInterval() {
        if ((AFConfig.getInstance().config == null) ||
                AFConfig.getInstance().config.request_data.custom_params_timer_milliseconds == 0)
            return AFConfig.kDefaultCustomParamsTimerInterval;
        return AFConfig.getInstance().config.request_data.custom_params_timer_milliseconds;
    }

    /**
     * View timings follow the same zero-means-default rule but read view_data; with no config the
     * delay is 250 ms and show and close are 300 ms each.
     */
    public static long getDelayAnimationDuration() {
        if ((AFConfig.getInstance().config == null) ||
                AFConfig.getInstance().config.view_data.delay_animation_duration_milliseconds == 0)
            return AFConfig.kDefaultDelayAnimationDuration;
        return AFConfig.getInstance().config.view_data.delay_animation_duration_milliseconds;
    }

    public static long getShowAnimationDuration() {
        if ((AFConfig.getInstance().config == null) ||
                AFConfig.getInstance().config.view_data.show_animation_duration_milliseconds == 0)
            return AFConfig.kDefaultShowAnimationDuration;
        return AFConfig.getInstance().config.view_data.show_animation_duration_milliseconds;
    }

    public static long getCloseAnimationDuration() {
        if ((AFConfig.getInstance().config == null) ||
                AFConfig.getInstance().config.view_data.close_animation_duration_milliseconds == 0)
            return AFConfig.kDefaultCloseAnimationDuration;
        return AFConfig.getInstance().config.view_data.close_animation_duration_milliseconds;
    }

    /**
     * Null means the server sent no list. setCustomParameterObject then tracks every numeric key,
     * while checkStickinessCustomParameters skips pruning entirely.
     */
    public static List<String> getStickinessCustomParameters() {
        if ((AFConfig.getInstance().config == null) ||
                AFConfig.getInstance().config.stickiness_custom_parameters == null)
            return null;
        return AFConfig.getInstance().config.stickiness_custom_parameters;
    }

    public synchronized static void restoreCustomParameters(Context context) {
        // needRestore becomes true when this user has no stored parameter map yet or the persisted
        // restore flag is set.
        AFConfig.getInstance().needRestore = (!AFSharedPreference.hasKeyWithUser(context, CUSTOM_PARAM_KEY)) || AFSharedPreference.getBoolean(context, NEED_RESTORE_FLAG_KEY);
        AFConfig.getInstance().customParameters.clear();
        AFConfig.getInstance().stickinessCustomParameters.clear();
        // Stored values replace in-memory ones first, then changes queued while no context existed
        // are laid over them, so those edits win. Example: stored a=1 and queued a=4 give a=4.
        AFConfig.getInstance().customParameters.putAll(AFSharedPreference.getMapWithUser(context, CUSTOM_PARAM_KEY));
        AFConfig.getInstance().stickinessCustomParameters.putAll(AFSharedPreference.get2DepthMapWithUser(context, STICKINESS_CUSTOM_PARAM_KEY));

        if (AFConfig.getInstance().changedCustomParameters.size() > 0) {
            Iterator<Map.Entry<String, Object>> iter = AFConfig.getInstance().changedCustomParameters.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = iter.next();
                AFConfig.getInstance().customParameters.put((String)entry.getKey(), entry.getValue());
                AFLogger.d("recover - changedCustomParameters = " + entry.getKey() + " : " + entry.getValue());
                iter.remove();
            }
            AFConfig.getInstance().changedCustomParameters.clear();
        }
        // Saving writes the merged result back, so queued edits reach storage once and the queue
        // is left empty.
        saveCustomParameters(context);
    }

    public synchronized static void restoreCustomParameters(Map<String, Object> params) {
        // Server values fill only keys that are absent locally; a local value is never
        // overwritten. Example: local a=2 with server a=5.0 and b=3.0 leaves a=2 and adds b=3 as a
        // Long.
        if (params == null || params.size() == 0) {
            AFLogger.d("restoreCustomParameters : nothing to restore");
            return;
        }
        for (Map.Entry<String, Object> e : params.entrySet()) {
            String key = e.getKey();
            Object value = e.getValue();
            // Gson reads the server's numbers as Double; they are kept as Long like every local value
            if (value instanceof Double) value = Math.round((Double) value);
            if (AFConfig.getInstance().customParameters.get(key) == null) {
                AFConfig.getInstance().customParameters.put(key, value);
                AFLogger.d("restoreCustomParameters from server : key = " + key + ", value = " + value);
            }
        }
        // Saving needs a context; without one the merged values stay in memory only and are not
        // queued.
        Context context = AFActivityManager.getInstance().getApplicationContext();
        if (context != null) saveCustomParameters(context);
    }

    /**
     * Writes both maps together. A change made by putStickinessCustomParameter reaches storage
     * only when some caller runs this method.
     */
    public static void saveCustomParameters(Context context) {
        AFSharedPreference.putMapWithUser(context, CUSTOM_PARAM_KEY, AFConfig.getInstance().customParameters);
        AFSharedPreference.put2DepthMapWithUser(context, STICKINESS_CUSTOM_PARAM_KEY, AFConfig.getInstance().stickinessCustomParameters);
    }

    /**
     * Increase the value for specified key by value
     */
    public synchronized static void incrCustomParameter(String key, long value) {
        // A missing or non-numeric current value counts as 0, so incrementing a Boolean key
        // replaces it with the increment. Example: stored 5 plus 3 stores 8; stored true plus 3
        // stores 3.
        long currentValue = 0;
        Object prevObj = AFConfig.getInstance().customParameters.get(key);
        if ((prevObj != null) && (prevObj instanceof Long || prevObj instanceof Integer)) {
            currentValue = ((Number) AFConfig.getInstance().customParameters.get(key)).longValue();
        }
        currentValue += value;
        // Going through setCustomParameterObject makes the stickiness bucket receive the delta, 3
        // in the example, not the new total.
        AFConfig.setCustomParameterObject(key, currentValue);

        if (AFConfig.isTestMode()) {
            AFLogger.i_ex("incrCustomParameter(" + key + "," + value + "), currentValue = " + currentValue);
        }
    }

    public synchronized static void incrCustomParameter(int key, long value) {
        // The key becomes its decimal string, so int 7 and "7" name the same parameter.
        AFConfig.incrCustomParameter(Integer.toString(key), value);
    }

    /**
     * Set a value to a param
     */
    public static void setCustomParameter(String key, long value) {
        AFConfig.setCustomParameterObject(key, value);

        if (AFConfig.isTestMode()) {
            AFLogger.i_ex("setCustomParameter(" + key + "," + value + ")");
        }
    }

    public synchronized static void setCustomParameter(int key, long value) {
        String strKey = Integer.toString(key);
        AFConfig.setCustomParameterObject(strKey, value);

        if (AFConfig.isTestMode()) {
            AFLogger.i_ex("setCustomParameter(" + strKey + "," + value + ")");
        }
    }

    /**
     * Set a boolean value to a param
     */
    public static void setCustomParameter(String key, boolean value) {
        // Booleans are stored and saved but skip stickiness tracking, since only Long or Integer
        // values produce a delta there.
        AFConfig.setCustomParameterObject(key, value);

        if (AFConfig.isTestMode()) {
            AFLogger.i_ex("setCustomParameter(" + key + "," + value + ")");
        }
    }

    public static void setCustomParameter(int key, boolean value) {
        String strKey = Integer.toString(key);
        AFConfig.setCustomParameterObject(strKey, value);

        if (AFConfig.isTestMode()) {
            AFLogger.i_ex("setCustomParameter(" + strKey + "," + value + ")");
        }
    }

    /**
     * Central write path for every setter: it stores the value, records a numeric delta for
     * stickiness, persists or queues the change, calls AFGlobal.onLogicValueChanged and arms the
     * save timer.
     */
    public synchronized static void setCustomParameterObject(String key, Object value) {
        Object prevValue = null;
        if (AFConfig.getInstance().customParameters.get(key) != null) {
            prevValue = AFConfig.getInstance().customParameters.get(key);
            // The check compares references, so it returns early only when the identical object is
            // passed again; an equal but distinct object continues and is stored.
            if (prevValue == value) return;
        }
        AFConfig.getInstance().customParameters.put(key, value);

        if (value instanceof Long || value instanceof Integer) {
            // The delta is new minus previous, with a missing or non-numeric previous value
            // counted as 0. Example: 5 then 8 adds 3 to today's bucket, and 8 then 2 adds -6.
            Long prevLongValue = (prevValue != null && (prevValue instanceof Long || prevValue instanceof Integer)) ? ((Number)prevValue).longValue() : 0l;
            Long newLongValue = ((Number)value).longValue();
            long changedValue = (newLongValue - prevLongValue);
            List<String> stickinessKeys = getStickinessCustomParameters();
            // With no server key list every numeric key is tracked; with a list, only listed keys
            // are.
            if (stickinessKeys == null) {
                putStickinessCustomParameter(key, changedValue);
            } else if (stickinessKeys.contains(key)) {
                putStickinessCustomParameter(key, changedValue);
            }
        }

        // Without a context the value is queued in changedCustomParameters for
        // restoreCustomParameters(Context) to replay.
        Context context = AFActivityManager.getInstance().getApplicationContext();
        if (context != null) {
            saveCustomParameters(context);
        } else {
            AFConfig.getInstance().changedCustomParameters.put(key, value);
        }

        AFGlobal.onLogicValueChanged();

        AFLogger.d("customParameterTimer is " + (AFConfig.getInstance().customParameterTimer.isRunning() ?  "ignored" : "starting") + " :: " + AFUserProfile.getInstance().getDeviceMarketAppId());
        // Only an idle timer is started, so changes made while it runs rely on its one pending
        // save. The task saves only if AFUserProfile.isValid() holds, then stops the timer so the
        // next change can start it again.
        if (!AFConfig.getInstance().customParameterTimer.isRunning()) {
            AFConfig.getInstance().customParameterTimer.start(getCustomParamsTimerInterval(), new TimerTask() {
                public void run() {
                    if (AFUserProfile.isValid()) {
                        AFConfig.saveCustomParameters(AFActivityManager.getInstance().getApplicationContext());
                    }

                    AFLogger.d("customParameterTimer is stopped :: " + AFUserProfile.getInstance().getDeviceMarketAppId());
                    AFConfig.getInstance().customParameterTimer.stop();
                }
            });
        }
    }

    /**
     * Adds the delta to today's entry for the key, creating the day map and a 0 entry if absent;
     * it does not save. Example: a bucket of 4 plus a delta of 3 becomes 7.
     */
    public synchronized static void putStickinessCustomParameter(String key, long changedValue) {
        AFLogger.d("putStickinessCustomParameter: key = " + key + ", changedValue = " + changedValue);
        // The day key is today's date formatted yyMMdd and then parsed, so a leading zero in the
        // year is dropped. checkStickinessCustomParameters builds the same key, and the two must
        // match for today's bucket to survive pruning.
        Integer todayKey = Integer.parseInt(new SimpleDateFormat("yyMMdd", new Locale("en_US")).format(new Date()));

        HashMap<Integer, Long> dailyValues = AFConfig.getInstance().stickinessCustomParameters.get(key);
        if (dailyValues == null) dailyValues = new HashMap<Integer, Long>();
        long prevValue = 0;
        if (dailyValues.containsKey(todayKey)) prevValue = dailyValues.get(todayKey);

        dailyValues.put(todayKey, (prevValue + changedValue));
        AFConfig.getInstance().stickinessCustomParameters.put(key, dailyValues);
    }

    /**
     * Prunes stickiness data against the server list. For a listed key every bucket not dated
     * today is removed, leaving at most one; an unlisted key is removed whole. Storage is written
     * only if something was removed and a context exists.
     */
    public synchronized static void checkStickinessCustomParameters() {
        List<String> stickinessKeys = getStickinessCustomParameters();
        if (stickinessKeys == null) {
            AFLogger.d("checkStickinessCustomParameters skipped");
            return;
        }
        AFLogger.d("stickinessCustomParameters = " + stickinessKeys + ", size = " + stickinessKeys.size());
        boolean changed = false;

        Integer todayKey = Integer.parseInt(new SimpleDateFormat("yyMMdd", new Locale("en_US")).format(new Date()));
        AFLogger.d("checkStickinessCustomParameter Start : todayKey = " + todayKey + ", size = " + AFConfig.getInstance().stickinessCustomParameters.entrySet().size());

        Iterator<Map.Entry<String, HashMap<Integer, Long>>> iter = AFConfig.getInstance().stickinessCustomParameters.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = iter.next();
            String key = (String)entry.getKey();
            if (stickinessKeys.contains(key)) {
                HashMap<Integer, Long> dailyValues = AFConfig.getInstance().stickinessCustomParameters.get(key);
                if (dailyValues != null) {
                    Iterator<Map.Entry<Integer, Long>> dailyValueIter = dailyValues.entrySet().iterator();
                    while (dailyValueIter.hasNext()) {
                        Map.Entry dailyValueEntry = dailyValueIter.next();
                        Integer dateKey = (Integer)dailyValueEntry.getKey();
                        if (!dateKey.equals(todayKey)) {
                            // remove this daily value
                            AFLogger.d("Remove daily vlaue : key = " + key + " dateKey = " + dateKey);
                            // Removing through the iterators is what allows deleting entries
                            // during these loops without a ConcurrentModificationException.
                            dailyValueIter.remove();
                            changed = true;
                        }
                    }
                }
            } else {
                // remove key itself
                AFLogger.d("Remove key = " + key);
                iter.remove();
                changed = true;
            }
        }
        if (changed) {
            Context context = AFActivityManager.getInstance().getApplicationContext();
            if (context != null) {
                saveCustomParameters(context);
            }
        }
        AFLogger.d("checkStickinessCustomParameter Done : todayKey = " + todayKey + ", size = " + AFConfig.getInstance().stickinessCustomParameters.entrySet().size());
    }

    public static long getCustomParameter(String key) {
        return AFConfig.getLongCustomParameter(key);
    }

    /**
     * Returns 0 both for a missing key and for a value that is not Long or Integer, such as a
     * Boolean or Double, so hasCustomParameter is needed to tell absence from zero.
     */
    public static long getLongCustomParameter(String key) {
        long value = 0;
        if (AFConfig.getInstance().customParameters.get(key) != null
                && (AFConfig.getInstance().customParameters.get(key) instanceof Long
                || AFConfig.getInstance().customParameters.get(key) instanceof Integer)) {
            value = ((Number) AFConfig.getInstance().customParameters.get(key)).longValue();
        } else {
            return 0;
        }
        return value;
    }

    public static long getCustomParameter(int key) {
        return AFConfig.getCustomParameter(Integer.toString(key));
    }

    /**
     * Returns false for a missing key and for any non-Boolean value, including numbers.
     */
    public static boolean getBooleanCustomParameter(String key) {
        boolean value = false;
        if (AFConfig.getInstance().customParameters.get(key) != null
                && AFConfig.getInstance().customParameters.get(key) instanceof Boolean) {
            value = (Boolean) AFConfig.getInstance().customParameters.get(key);
        } else {
            return false;
        }
        return value;
    }


    public static boolean getBooleanCustomParameter(int key) {
        return AFConfig.getBooleanCustomParameter(Integer.toString(key));
    }

    public static boolean hasCustomParameter(String key) {
        // True for any non-null value of any type, so a key that getLongCustomParameter reads as 0
        // may still be present.
        return (AFConfig.getInstance().customParameters.get(key) != null);
    }

    public static boolean hasCustomParameter(int key) {
        return AFConfig.hasCustomParameter(Integer.toString(key));
    }

    public static Map<String, Object> getCustomParameterMap() {
        // Returns the internal map itself; changes made through it bypass saving, stickiness
        // tracking and the timer.
        return AFConfig.getInstance().customParameters;
    }

    public static Map<String, HashMap<Integer, Long>> getStickinessCustomParameterMap() {
        return AFConfig.getInstance().stickinessCustomParameters;
    }

    /**
     * Clears current values and the replay queue but leaves the stickiness day buckets; the save
     * then writes an empty parameter map and the unchanged stickiness map.
     */
    public static void resetCustomParameters(Context context) {
        AFConfig.getInstance().customParameters.clear();
        //for recover parameters
        AFConfig.getInstance().changedCustomParameters.clear();

        if (context != null) {
            AFConfig.saveCustomParameters(context);
        }

        AFGlobal.onLogicValueChanged();
    }

    public static void stopCustomParameterTimer() {
        AFLogger.d("customParameterTimer is stopped :: " + AFUserProfile.getInstance().getDeviceMarketAppId());
        AFConfig.getInstance().customParameterTimer.stop();
    }

    public synchronized static void restoreInAppPurchaseCount(Context context) {
        // A count set while no context existed wins and is written out; otherwise the stored count
        // replaces the in-memory one.
        if (AFConfig.getInstance().changedInAppPurchaseCountFlag) {
            AFLogger.d("recover - changedInAppPurchaseCountFlag = " + AFConfig.getInstance().inAppPurchaseCount);
            AFConfig.saveInAppPurchaseCount(context);
            AFConfig.getInstance().changedInAppPurchaseCountFlag = false;
        } else {
            AFConfig.getInstance().inAppPurchaseCount = AFSharedPreference.getInt(context, PURCHASE_COUNT_KEY);
        }
    }

    public static void saveInAppPurchaseCount(Context context) {
        AFSharedPreference.putInt(context, PURCHASE_COUNT_KEY, AFConfig.getInstance().inAppPurchaseCount);
    }

    public synchronized static void setInAppPurchaseCount(int count) {
        // A repeat of the current count is ignored, so no save or onLogicValueChanged call
        // happens. Without a context the flag is raised for restoreInAppPurchaseCount.
        if (AFConfig.getInAppPurchaseCount() != count) {
            AFConfig.getInstance().inAppPurchaseCount = count;
            Context context = AFActivityManager.getInstance().getApplicationContext();
            if (context != null) {
                AFConfig.saveInAppPurchaseCount(context);
            } else {
                AFConfig.getInstance().changedInAppPurchaseCountFlag = true;
            }
            AFGlobal.onLogicValueChanged();
        }
    }

    public static int getInAppPurchaseCount() {
        return AFConfig.getInstance().inAppPurchaseCount;
    }

    public static void resetInAppPurchaseCount(Context context) {
        AFConfig.getInstance().inAppPurchaseCount = 0;
        // Clearing the flag means a later restore loads the stored count instead of writing the
        // in-memory one.
        AFConfig.getInstance().changedInAppPurchaseCountFlag = false;

        if (context != null) {
            AFConfig.saveInAppPurchaseCount(context);
        }

        AFGlobal.onLogicValueChanged();
    }

    @Deprecated
    public static void setIsInAppPurchasedUser(boolean isPurchased) {
        // This flag lives only in memory and is never saved, unlike the purchase count.
        AFConfig.getInstance().isInAppPurchasedUser = isPurchased;
    }

    @Deprecated
    public static boolean isInAppPurchasedUser() {
        return AFConfig.getInstance().isInAppPurchasedUser;
    }
}
