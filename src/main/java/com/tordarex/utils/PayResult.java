/*
 * Parses a raw payment result string into its resultStatus and result values; memo is matched but
 * not kept.
 */
package com.tordarex.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果，格式为 resultStatus={...};memo={...};result={...}
 */
public class PayResult {

	/**
	 * A value ends only at a } followed by ;key= or by the end, so braces inside it survive:
	 * result={a}b} gives a}b.
	 */
	private static final Pattern FIELD = Pattern
			.compile("(resultStatus|memo|result)=\\{(.*?)\\}(?=;(?:resultStatus|memo|result)=|$)");

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		// Empty or null input leaves both fields null, as does a missing key, and a repeated key
		// keeps its last value.
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		Matcher matcher = FIELD.matcher(rawResult);
		while (matcher.find()) {
			if ("resultStatus".equals(matcher.group(1))) {
				resultStatus = matcher.group(2);
			} else if ("result".equals(matcher.group(1))) {
				result = matcher.group(2);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
