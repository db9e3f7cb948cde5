package com.elmefen;

import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BannerAdGetter {
	
	private static String TAG = "AdGetter";
	private static BannerAdHandler bannerHandler = null;
	
	public static void getBannerAd(Handler handler, AdQueue adQueue) {
		LogUtils.debug(App.logTag, "in getBannerAd");
		AdLoader loader = new AdListLoader();
		RequestHolder request = new RequestHolder();
		StringBuffer url = new StringBuffer();
		try {
			url.append(App.baseUrl).append(App.getAdListPath)
			   .append(String.format(App.locatedParamsFormat, App.deviceId, App.subscriberId, 
					   App.elmefenId, App.elmefenCid, 
					   App.platform, URLEncoder.encode(App.deviceModel, "utf-8"), 
					   App.deviceResolution, App.osVersion, App.countryCode, 
					   App.language, App.appVersion, App.sdkVersion, App.location));
			request.setUrl(url.toString());
		} catch (UnsupportedEncodingException e) {
		}
		if(bannerHandler == null) {
			bannerHandler = new BannerAdHandler(handler, adQueue, loader, request);
		} else {
			bannerHandler.setHandler(handler);
			bannerHandler.setListener(adQueue);
			bannerHandler.setLoader(loader);
			bannerHandler.setResponse(request);
		}
		LogUtils.debug(App.logTag, "in getBannerAd -> new AsyncHttpGetter");
		new HttpRequestTask(request).execute();
		new DownloadDoneNotifier(bannerHandler, request).start();
	}
}
