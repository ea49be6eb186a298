package com.veldetix.sdk.util.converter;

import android.content.Context;
import android.util.TypedValue;

/**
 * converts DP unit to PX unit
 *
 */
public class DpToPx extends AFConverter<Float, Integer> {

	private static DpToPx instance = new DpToPx();
	private Context context = null;
	
	/**
	 * dp 값을 현재 화면의 px 값으로 변환한다.
	 * 
	 * @param dp (dp)
	 * @param context
	 * @return pixels (px)
	 */
	public static Integer convert(Float dp, Context context) {
		// The context is stored on the shared instance before converting. Concurrent calls with
		// different contexts can therefore read each other's context.
		instance.context = context;
		return instance.convertImpl(dp);
	}
	
	/**
	 * dp 에 scale 을 곱한 값을 현재 화면의 px 값으로 변환한다.
	 * 
	 * @param dp
	 * @param scale
	 * @param context
	 * @return pixels (px)
	 */
	public static Integer convert(Float dp, Float scale, Context context) {
		instance.context = context;
		return instance.convertImpl(dp * scale);
	}
	
	@Override
	protected Integer convertImpl(Float from) {
		// The result is truncated toward zero. For example, 1.5 dp at density 1.5 gives 2.25 px,
		// which becomes 2.
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, from, context
						.getResources().getDisplayMetrics());
	}
}
