/*
 * Callback that hands the game a pay result as JSON text.
 */
package com.dorvafen.sdk;

public interface IDorvaFenPay {
	void onDorvafenPay(String json);
}
