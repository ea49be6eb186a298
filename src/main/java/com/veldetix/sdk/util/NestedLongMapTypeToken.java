/*
 * Gson TypeToken for Map<String, HashMap<Integer, Long>>, used by get2DepthMap.
 */
package com.veldetix.sdk.util;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

class NestedLongMapTypeToken extends TypeToken<Map<String, HashMap<Integer, Long>>>
{}
