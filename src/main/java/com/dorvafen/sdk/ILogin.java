/*
 * Callback that hands the game the login result as JSON text.
 */
package com.dorvafen.sdk;

public interface ILogin {
	void onLoginSuccess(String json);
}
