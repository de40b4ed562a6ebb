/*
 * Pulls the resultStatus value out of a semicolon-separated pay result.
 */
package com.dorvafen.threepart.util;

public class PayResult {
	private String resultStatus;

	// rawResult: resultStatus={...};memo={...};result={...}
	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		// For "resultStatus={ok};memo={}" the status is "ok"; without such a part, or for null
		// input, it stays null.
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus={") && part.endsWith("}")) {
				resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
