/*
 * Starts one banner ad-list fetch. It builds the request URL from device and app fields in App,
 * runs the HTTP request, and starts a DownloadDoneNotifier that signals a BannerAdHandler. That
 * handler passes the reply to an AdListLoader along with the caller's handler and queue.
 */
package com.elmefen;

import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BannerAdGetter {
	
	private static String TAG = "AdGetter";
	
	public static void getBannerAd(Handler handler, AdQueue adQueue) {
		LogUtils.debug(App.logTag, "in getBannerAd");
		AdLoader loader = new AdListLoader();
		RequestHolder request = new RequestHolder();
		StringBuffer url = new StringBuffer();
		try {
			// Device model and location are URL-encoded because they are free text, and the
			// argument order must match App.locatedParamsFormat.
			url.append(App.baseUrl).append(App.getAdListPath)
			   .append(String.format(App.locatedParamsFormat, App.deviceId, App.subscriberId, 
					   App.elmefenId, App.elmefenCid, 
					   App.platform, URLEncoder.encode(App.deviceModel, "utf-8"), 
					   App.deviceResolution, App.osVersion, App.countryCode, 
					   App.language, App.appVersion, App.sdkVersion, URLEncoder.encode(App.location, "utf-8")));
			request.setUrl(url.toString());
		} catch (UnsupportedEncodingException e) {
		}
		// Each fetch has its own handler, so an earlier notifier still loads its own reply.
		BannerAdHandler bannerHandler = new BannerAdHandler(handler, adQueue, loader, request);
		LogUtils.debug(App.logTag, "in getBannerAd -> new AsyncHttpGetter");
		new HttpRequestTask(request).execute();
		new DownloadDoneNotifier(bannerHandler, request).start();
	}
}
