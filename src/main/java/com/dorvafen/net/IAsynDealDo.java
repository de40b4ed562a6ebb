/*
 * A callback handed the Object result of an asynchronous run.
 */
package com.dorvafen.net;

public interface IAsynDealDo {
	void dealDo(Object result);
}
