/*
 * Gson TypeToken for Map<String, Object>, used by getMap.
 */
package com.veldetix.sdk.util;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class StringObjectMapTypeToken extends TypeToken<Map<String, Object>>
{}
