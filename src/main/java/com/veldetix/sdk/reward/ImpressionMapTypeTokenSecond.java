/*
 * Gson TypeToken for a map from String keys to RewardImpression values.
 */
package com.veldetix.sdk.reward;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class ImpressionMapTypeTokenSecond extends TypeToken<Map<String,AFRewardManager.RewardImpression>>
{}
