/*
 * Receives the ad parameter string, such as "fb-1|af-secret" in the tests.
 */
package com.dorvafen.sdk;

public interface IAdSts {
	void onAdSParam(String parameter);
}
