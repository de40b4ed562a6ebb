/*
 * A small game activity that drives the SDK: onCreate calls Init with appid 1001 and then the ad
 * statistics call, and the public login, buy, payOver and logout methods each make one SDK call.
 * Every callback answer is printed and also queued in received, so a caller can wait for the
 * answers one at a time, in the order they came.
 */
package com.dorvafen.example;

import android.app.Activity;
import android.os.Bundle;

import com.dorvafen.sdk.DorvaFen;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** A small game that uses the SDK; it prints each step and what its callbacks receive. */
public class GameActivity extends Activity {
	public final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

	private void say(String what) {
		System.out.println("game: " + what);
	}

	/**
	 * Prints the answer and queues it; the queue is unbounded, so add never blocks the callback.
	 */
	private void got(String what) {
		say(what);
		received.add(what);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		say("Init with appid 1001");
		DorvaFen.Init(this, "1001");
		say("ad statistics");
		DorvaFen.parameterAdStatistic(this, "fb-app-1", "af-secret", parameter -> got("ad parameters " + parameter));
	}

	public void login() {
		say("login");
		DorvaFen.startLogin(this, json -> got("logged in " + json));
	}

	public void buy(String productId, String productName, String price) {
		say("buy " + productName + " for " + price);
		DorvaFen.startPay(this, productId, productName, price, "level-3", json -> got("pay result " + json));
	}

	public void payOver() {
		say("pay-over page");
		DorvaFen.threepartPayover(this);
	}

	public void logout() {
		say("logout");
		DorvaFen.Logout(this, () -> got("logged out"));
	}
}
