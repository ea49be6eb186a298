/*
 * Stores strings, ints, booleans and JSON-encoded maps in one private SharedPreferences file,
 * "fresca_document". Each *WithUser method passes its key through
 * AFUserProfile.getInstance().getUserKey and then calls the plain method with the result. Reads
 * and writes lock on the AFSharedPreference class, and writes use commit(), so a put has reached
 * storage before it returns. Errors are logged at debug level and become a default result instead
 * of being thrown.
 */
package com.veldetix.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.veldetix.ads.AFUserProfile;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class AFSharedPreference {

    public static final String DOCUMENT_KEY = "fresca_document";

    private static SharedPreferences getSharedPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app; every method goes through this one file name.
        return context.getSharedPreferences(DOCUMENT_KEY, Context.MODE_PRIVATE);
    }

    static public boolean hasKeyWithUser(Context context, String key) {
        key = AFUserProfile.getInstance().getUserKey(key);
        return hasKey(context, key);
    }

    static public boolean hasKey(Context context, String key) {
        return getSharedPreferences(context).contains(key);
    }

    static public String getStringWithUser(Context context, String key) {
        key = AFUserProfile.getInstance().getUserKey(key);
        return getString(context, key);
    }

    /**
     * A missing key gives null.
     */
    static public String getString(Context context, String key) {
        return getString(context, key, null);
    }

    static public String getString(Context context, String key, String defValue) {
        String ret = null;
        try {
            synchronized (AFSharedPreference.class) {
                // If the read throws, for example because key holds a non-string value, ret stays
                // null rather than defValue.
                ret = getSharedPreferences(context).getString(key, defValue);
            }
        } catch (Exception e) {
            AFLogger.d("getString() Error: " + e.toString());
        }
        return ret;
    }

    
    static public boolean putStringWithUser(Context context, String key, String value) {
        key = AFUserProfile.getInstance().getUserKey(key);
        return putString(context, key, value);
    }

    
    static public boolean putString(Context context, String key, String value) {
        boolean bReturn = false;
        try {
            synchronized (AFSharedPreference.class) {
                // commit() writes synchronously, but its own boolean result is not consulted, so
                // true only means no exception was thrown.
                getSharedPreferences(context).edit().putString(key, value).commit();
                bReturn = true;
            }
        } catch (Exception e) {
            AFLogger.d("putString() Error: " + e.toString());
        }
        // Logs the key whether or not the write succeeded.
        AFLogger.d("putString(): " + key);
        return bReturn;
    }

    
    static public int getIntWithUser(Context context, String key, int defValue) {
        key = AFUserProfile.getInstance().getUserKey(key);
        return getInt(context, key, defValue);
    }

    
    static public int getInt(Context context, String key) {
        // A missing key reads as 0.
        return getInt(context, key, 0);
    }

    
    static public int getInt(Context context, String key, int defValue) {
        // On an exception, such as a non-int value under key, defValue is returned.
        int ret = defValue;
        try {
            synchronized (AFSharedPreference.class) {
                ret = getSharedPreferences(context).getInt(key, defValue);
                AFLogger.d("getInt key = "+key+", values = "+ ret);
            }
        } catch (Exception e) {
            AFLogger.d("getInt() Error: " + e.toString());
        }
        return ret;
    }

    
    static public boolean putIntWithUser(Context context, String key, int value) {
        key = AFUserProfile.getInstance().getUserKey(key);
        return putInt(context, key, value);
    }

    
    static public boolean putInt(Context context, String key, int value) {
        boolean bReturn = false;
        try {
            synchronized (AFSharedPreference.class) {
                AFLogger.d("putInt key = "+key+", values = "+ value);
                getSharedPreferences(context).edit().putInt(key, value).commit();
                bReturn = true;
            }
        } catch (Exception e) {
            AFLogger.d("putInt() Error: " + e.toString());
        }
        return bReturn;
    }

    
    static public boolean getBooleanWithUser(Context context, String key) {
        key = AFUserProfile.getInstance().getUserKey(key);
        return getBoolean(context, key);
    }

    
    static public boolean getBoolean(Context context, String key) {
        // A missing key reads as false.
        return getBoolean(context, key, false);
    }

    
    static public boolean getBoolean(Context context, String key, boolean defValue) {
        // defValue is also the result when the read throws.
        boolean ret = defValue;
        try {
            synchronized (AFSharedPreference.class) {
                ret = getSharedPreferences(context).getBoolean(key, defValue);
                AFLogger.d("getBoolean key = "+key+", values = "+ ret);
            }
        } catch (Exception e) {
            AFLogger.d(e.toString());
        }
        return ret;
    }

    
    static public boolean putBooleanWithUser(Context context, String key, boolean value) {
        key = AFUserProfile.getInstance().getUserKey(key);
        return putBoolean(context, key, value);
    }

    
    static public boolean putBoolean(Context context, String key, boolean value) {
        boolean bReturn = false;
        try {
            synchronized (AFSharedPreference.class) {
                AFLogger.d("putBoolean key = "+key+", values = "+ value);
                getSharedPreferences(context).edit().putBoolean(key, value).commit();
                bReturn = true;
            }
        } catch (Exception e) {
            AFLogger.d("putBoolean() Error: " + e.toString());
        }
        return bReturn;
    }

    
    static public boolean putMapWithUser(Context context, String key, Map<String, Object> map) {
        key = AFUserProfile.getInstance().getUserKey(key);
        return putMap(context, key, map);
    }

    
    static public boolean putMap(Context context, String key, Map<String, Object> map) {
        String jsonString;
        try {
            // If serialization throws, "{}" is stored instead, so a later getMap yields an empty
            // map.
            jsonString = new Gson().toJson(map);
            AFLogger.d("putMap key = "+key+", values = " + jsonString);
        } catch (Exception e) {
            jsonString = "{}";
        }
        return putString(context, key, jsonString);
    }

    
    static public boolean put2DepthMapWithUser(Context context, String key, Map<String, HashMap<Integer, Long>> map) {
        key = AFUserProfile.getInstance().getUserKey(key);
        return put2DepthMap(context, key, map);
    }

    
    static public boolean put2DepthMap(Context context, String key, Map<String, HashMap<Integer, Long>> map) {
        String jsonString;
        try {
            // Uses the same fallback to "{}" as putMap when serialization fails.
            jsonString = new Gson().toJson(map);
            AFLogger.d("put2DepthMap key = "+key+", values = " + jsonString);
        } catch (Exception e) {
            jsonString = "{}";
        }
        return putString(context, key, jsonString);
    }

    
    static public Map<String, Object> getMapWithUser(Context context, String key) {
        key = AFUserProfile.getInstance().getUserKey(key);
        return getMap(context, key);
    }

    
    @SuppressLint("UseSparseArrays")
	static public Map<String, Object> getMap(Context context, String key) {
        Map<String, Object> ret = new HashMap<>();
        // The class lock is held across both read and parse. getString takes the same lock again,
        // which Java's reentrant monitors allow.
        synchronized (AFSharedPreference.class) {
            try {
                // A missing key reads as "{}" and therefore gives an empty map.
                String jsonString = getString(context, key, "{}");
                AFLogger.d("getMap key = " + key + ", values = " + jsonString);
                Type type = new StringObjectMapTypeToken().getType();
                ret = new Gson().fromJson(jsonString, type);
                // Gson reads numbers as floating point; store them back as Long
                for (Map.Entry<String, Object> entry : ret.entrySet()) {
                    Object value = entry.getValue();
                    if (value instanceof Double) {
                        // Math.round(Double) returns a long: a stored 3 comes back as Double 3.0
                        // and is put back as Long 3, and 2.6 would become 3.
                        Long changeVal = Math.round((Double) value);
                        ret.put(entry.getKey(), changeVal);
                    }
                    if (value instanceof Float) {
                        // Math.round(Float) gives an int, which is widened to long before boxing.
                        Long changeVal = (long) Math.round((Float) value);
                        ret.put(entry.getKey(), changeVal);
                    }
                }
            } catch (Exception e) {
                AFLogger.d("getMap() Error: " + e.toString());
            }
            // If fromJson throws, ret is still the empty HashMap made above.
            return ret;
        }
    }

    
    static public Map<String, HashMap<Integer, Long>> get2DepthMapWithUser(Context context, String key) {
        key = AFUserProfile.getInstance().getUserKey(key);
        return get2DepthMap(context, key);
    }

    @SuppressLint("UseSparseArrays")
    static public Map<String, HashMap<Integer, Long>> get2DepthMap(Context context, String key) {
        Map<String, HashMap<Integer, Long>> ret = new HashMap<String, HashMap<Integer, Long>>();
        synchronized (AFSharedPreference.class) {
            try {
                String jsonString = getString(context, key, "{}");
                AFLogger.d("get2DepthMap key = " + key + ", values = " + jsonString);
                Type type = new NestedLongMapTypeToken().getType();
                // The TypeToken makes Gson turn JSON object keys back into Integer and values into
                // Long, so {"a":{"1":5}} becomes "a" mapped to {1=5}.
                ret = new Gson().fromJson(jsonString, type);
            } catch (Exception e) {
                AFLogger.d("get2DepthMap() Error: " + e.toString());
            }
            // If reading or parsing throws, the empty map made above is returned.
            return ret;
        }
    }

}
