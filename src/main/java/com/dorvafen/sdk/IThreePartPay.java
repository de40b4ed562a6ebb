/*
 * Starts a third-party payment from an activity for the chosen bank type.
 */
package com.dorvafen.sdk;

import android.app.Activity;

public interface IThreePartPay {
	void onCallThreeParty(Activity context, String bankTypeBack);
}
