/*
 * Callback with no arguments, made once the player is logged out.
 */
package com.dorvafen.sdk;

public interface ILogout {
	void onLogout();
}
