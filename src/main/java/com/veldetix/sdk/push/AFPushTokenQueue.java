/*
 * Keeps a persistent queue of push token JSON strings in shared preferences under one key. The
 * queue is stored as a JSON object mapping each push_notification_id to the token's full JSON
 * text. addToken and removeById each read the whole map, change one entry and write it back while
 * holding a lock on the class object, so these updates from different instances in the process do
 * not interleave. getTokenJSONs reads the stored text without that lock and returns "{}" when
 * nothing is stored. Parsing and storage errors are swallowed.
 */
package com.veldetix.sdk.push;

import android.content.Context;

import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.util.AFSharedPreference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * getInstance returns one shared instance, but the public constructor allows others; all of them
 * use the same preference key, so they share one queue.
 */
public class AFPushTokenQueue {

	//////////////////////////////////////////////////////////////
	///////////////////////////// Fields /////////////////////////
	/////////////////////////////////////////////////////////////

	private static final String TOKEN_QUEUE_KEY = "fresca_push_tokens";
	private Context context;
	private static AFPushTokenQueue instance = null;

	//////////////////////////////////////////////////////////////
	///////////////////////// Interface ////////////////////////
	/////////////////////////////////////////////////////////////

	public static AFPushTokenQueue getInstance(Context context) {
		// Each call replaces the stored context with the one passed in.
		if (instance == null) {
			instance = new AFPushTokenQueue(context);
		} else {
			instance.context = context;
		}

		return instance;
	}

	//////////////////////////////////////////////////////////////
	////////////////////////// Constructor ///////////////////////
	/////////////////////////////////////////////////////////////

	public AFPushTokenQueue(Context context) {
		this.context = context;
	}

	//////////////////////////////////////////////////////////////
	////////////////////// Public Methods ///////////////////////
	/////////////////////////////////////////////////////////////

	public void addToken(String tokenJson) {
		// try to fetch id from the token JSON
		AFPushManager.AFPushToken token = null;

		try {
			Gson gson = new Gson();
			token = gson.fromJson(tokenJson, AFPushManager.AFPushToken.class);
		} catch (Exception e) {
			// token stays null in this case
		}

		// only register tokens with a positive fc_id
		if (token == null || token.fc_id <= 0) {
			return;
		}

		synchronized (AFPushTokenQueue.class) {
			try {
				Map<String, String> map;
				String existingTokenJSON = AFSharedPreference
						.getString(context, TOKEN_QUEUE_KEY);

				Gson gson = new Gson();

				if (existingTokenJSON != null) {
					map = gson.fromJson(existingTokenJSON,
						new TypeToken<Map<String, String>>(){}.getType());
				} else {
					map = new HashMap<String, String>();
				}

				// Keyed by push_notification_id as text, so a second token with the same id
				// replaces the first; for example, id 42 is stored under "42".
				map.put(Integer.toString(token.push_notification_id), tokenJson);

				String newTokenJSON = gson.toJson(map);
				AFSharedPreference.putString(context, TOKEN_QUEUE_KEY, newTokenJSON);

				AFLogger.d("AFPushTokenQueue.addToken() = " + tokenJson);
			} catch (Exception e) {
				// failed to add
			}
		}
	}

	/**
	 * id must be the string form of push_notification_id that addToken used. An unknown id still
	 * rewrites the map, and when nothing is stored this writes "{}".
	 */
	public void removeById(String id) {
		synchronized (AFPushTokenQueue.class) {
			try {
				Map<String, String> map;
				String existingTokenJSON = AFSharedPreference
						.getString(context, TOKEN_QUEUE_KEY);

				Gson gson = new Gson();

				if (existingTokenJSON != null) {
					map = gson.fromJson(existingTokenJSON,
					new TypeToken<Map<String, String>>(){}.getType());
				} else {
					map = new HashMap<String, String>();
				}

				// remove
				map.remove(id);

				String newTokenJSON = gson.toJson(map);
				AFSharedPreference.putString(context, TOKEN_QUEUE_KEY, newTokenJSON);

				AFLogger.d("AFPushTokenQueue.removeById() = " + id);
			} catch (Exception e) {
				// failed to remove
			}
		}
	}

	/**
	 * Returns the stored map text unchanged, or "{}" when nothing is stored or reading fails.
	 */
	public String getTokenJSONs() {
		String retVal = null;

		try {
			retVal = AFSharedPreference.getString(context, TOKEN_QUEUE_KEY);
		} catch (Exception e) {
			// faild to read token json queue
		}

		if (retVal == null) {
			retVal = "{}";
		}

		AFLogger.d("AFPushTokenQueue.getTokenJSONs() = " + retVal);
		return retVal;
	}

}
