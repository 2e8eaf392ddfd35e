/*
 * Splits a raw result string of the form key={value};key={value} into its status and result
 * values. A null input leaves both values null.
 */
package com.edu.eduguidequalification.view;

/**
 * 支付结果：解析 resultStatus={...};memo={...};result={...}
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	/**
	 * 取 key={value} 中的value：到下一个 "};键={" 为止，最后一项到最后一个 "}"
	 */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		// A value ends at the next known "};key={" marker after it, or else at the last closing
		// brace. For resultStatus={1};memo={x};result={a}, resultStatus gives 1 and result gives
		// a.
		int end = content.lastIndexOf("}");
		String[] keys = { "resultStatus", "memo", "result" };
		for (int i = 0; i < keys.length; i++) {
			int next = content.indexOf("};" + keys[i] + "={", start);
			if (next >= 0 && next < end) {
				end = next;
			}
		}
		// A missing key returns null. end falls before start when no closing brace follows the
		// value, and that also gives null.
		return end < start ? null : content.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
