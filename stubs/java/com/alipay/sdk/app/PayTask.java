// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not served here): answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	/** Status a test has asked for; null means the unpaid answer. */
	private static String testResultStatus;
	/** The real SDK shows its pay screen over this activity; the stand-in shows none. */
	public PayTask(Activity activity) {
	}

	/** For tests only: the resultStatus the next pay calls answer (null = unpaid again). */
	public static void setResultStatusForTest(String status) {
		testResultStatus = status;
	}

	/** Answers in the SDK's form; without a test status the payment is cancelled (6001). */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		// This returns at once, where PayTask blocks while the user pays.
		String status = testResultStatus;
		if (status == null) {
			return "resultStatus={6001};memo={用户中途取消};result={}";
		}
		return "resultStatus={" + status + "};memo={};result={" + orderInfo + "}";
	}
}
