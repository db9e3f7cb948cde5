/*
 * Opens the download-list ad. It starts a DownListThread for the context, stores the feedback
 * where UserActiveHandler later reads it, and fires a tracking request built from the device
 * fields in App.
 */
package com.elmefen;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DownListAd {

	public static void show(Context context, UserActiveAdFeedback feedback) {
		DownListThread downListThread = new DownListThread(context);
		downListThread.start();
		// This is a single global slot, so each show call replaces the previous feedback, and
		// show(context) clears it to null.
		App.userActiveFeedback = feedback;
		RequestHolder request = new RequestHolder();
		try {
			StringBuffer url = new StringBuffer();
			url.append(App.baseUrl)
			.append(App.logOpenDownloadListPath)
			.append(String.format(App.adClickParamsFormat, App.deviceId, 
					App.subscriberId, App.elmefenId, App.elmefenCid, 
					App.platform, URLEncoder.encode(App.deviceModel, "utf-8"), 
					App.deviceResolution, App.osVersion, App.countryCode,
					App.language, App.appVersion, App.sdkVersion, URLEncoder.encode(App.location, "utf-8")));
			request.setUrl(url.toString());
		} catch (UnsupportedEncodingException e) {
		}
		new HttpRequestTask(request).execute();
	}
	
	public static void show(Context context) {
		show(context, null);
	}
}
