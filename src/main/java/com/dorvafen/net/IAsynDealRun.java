/*
 * The work of an asynchronous task; run returns its result object.
 */
package com.dorvafen.net;

public interface IAsynDealRun {
	Object run();
}
