package com.elmefen;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class BannerAdHandler extends Handler {
	
	private Handler callbackHandler;
	private AdQueue listener;
	private AdLoader loader;
	private RequestHolder response;
	
	public BannerAdHandler(Handler handler, AdQueue adListener, AdLoader adLoader, RequestHolder resp) {
		super(Looper.getMainLooper());
		callbackHandler = handler;
		listener = adListener;
		loader = adLoader;
		response = resp;
	}
	
	@Override
	public void handleMessage(Message msg) {
		LogUtils.info(App.logTag, "获得广告列表 => " + response.getLabel());
		loader.load(callbackHandler, listener, response.getLabel());
	}
	
	public void setListener(AdQueue listener) {
		this.listener = listener;
	}
	
	public void setLoader(AdLoader loader) {
		this.loader = loader;
	}
	
	public void setHandler(Handler handler) {
		this.callbackHandler = handler;
	}
	
	public void setResponse(RequestHolder response) {
		this.response = response;
	}
}
