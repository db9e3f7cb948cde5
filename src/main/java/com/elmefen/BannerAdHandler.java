/*
 * Main-thread handler for one banner fetch: each message hands the request's body, the caller's
 * handler and the ad queue to the loader, which does the parsing.
 */
package com.elmefen;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class BannerAdHandler extends Handler {
	
	private Handler callbackHandler;
	private AdQueue adQueue;
	private AdLoader loader;
	private RequestHolder response;
	
	public BannerAdHandler(Handler handler, AdQueue adQueue, AdLoader adLoader, RequestHolder resp) {
		// Bound to the main looper, so loading runs on the UI thread whatever thread created the
		// handler.
		super(Looper.getMainLooper());
		callbackHandler = handler;
		this.adQueue = adQueue;
		loader = adLoader;
		response = resp;
	}
	
	@Override
	public void handleMessage(Message msg) {
		LogUtils.info(App.logTag, "获得广告列表 => " + response.getBody());
		loader.load(callbackHandler, adQueue, response.getBody());
	}
}
