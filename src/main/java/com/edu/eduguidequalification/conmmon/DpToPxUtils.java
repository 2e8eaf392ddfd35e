/*
 * Converts dp to pixels by screen density, adding 0.5 to round: 10 dp at density 1.5 gives 15.
 */
package com.edu.eduguidequalification.conmmon;

import android.content.Context;

/**
 * dp转px工具
 */
public class DpToPxUtils {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
