/*
 * Waits for one target package to be installed on behalf of one ad. On a package-added broadcast
 * naming that package, it launches the app. Unless App.debugEnabled is set, it also sends two
 * tracking requests for the same source and ad, with action codes 1 and 2. The reply to the second
 * request is watched by UserActiveThread and UserActiveHandler, which report points through
 * App.userActiveFeedback. The receiver then unregisters itself and drops its entry from
 * App.installReceiverMap, so it fires once.
 */
package com.elmefen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class AppInstallReceiver extends BroadcastReceiver {

	/**
	 * Stays empty when the given name is null or empty, and onReceive also requires a non-empty
	 * installed name, so such a receiver never matches.
	 */
	private String targetPackage = "";
	/**
	 * Used as the source code in both reports when the two-argument constructor is used.
	 */
	private int fromSource = 2;
	private int adId = 0;
	
	public AppInstallReceiver(String packageName, int id) {
		if(StringUtils.isNotEmpty(packageName)) {
			targetPackage = packageName;
		}
		adId = id;
	}
	
	public AppInstallReceiver(String packageName, int fromSource, int id) {
		if(StringUtils.isNotEmpty(packageName)) {
			targetPackage = packageName;
		}
		this.fromSource = fromSource;
		adId = id;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.debug(App.logTag, "receive broadcast intent=" + intent.getAction());
        // Other actions are ignored. The name is cut after the 8-character prefix, so
        // "package:com.a" gives "com.a".
        if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {  
        	// data string is "package:<name>"
        	String packageName = intent.getDataString().substring(8);
        	LogUtils.debug(App.logTag, packageName + " installed");
        	if(StringUtils.isNotEmpty(packageName) && targetPackage.equals(packageName)) {
				PackageManager packageManager = context.getPackageManager();
				Intent launchIntent = 
					packageManager.getLaunchIntentForPackage(packageName);
				// getLaunchIntentForPackage gives null for an app with no launcher activity; the
				// app is then not started, but reporting still goes ahead.
				if (launchIntent != null) {
					context.startActivity(launchIntent);
				}
				LogUtils.info(App.logTag, "开始运行 => " + packageName);
				if(! App.debugEnabled) {
					RequestHolder request = new RequestHolder();
					StringBuffer url = new StringBuffer();
					url.append(App.baseUrl)
					.append(App.logSuggestPath)
					.append(String.format(App.typedAdParamsFormat, fromSource, adId, 
							1, App.deviceId, App.subscriberId, 
							App.elmefenId, App.elmefenCid));
					request.setUrl(url.toString());
					new HttpRequestTask(request).execute();
					LogUtils.info(App.logTag, "安装完成 => " + packageName);
					// A fresh holder is needed because the second report's reply is the one
					// UserActiveThread waits on and UserActiveHandler reads.
					request = new RequestHolder();
					url = new StringBuffer();
					url.append(App.baseUrl)
					.append(App.logSuggestPath)
					.append(String.format(App.typedAdParamsFormat, fromSource, adId, 
							2, App.deviceId, App.subscriberId, 
							App.elmefenId, App.elmefenCid));
					request.setUrl(url.toString());
					new HttpRequestTask(request).execute();
					UserActiveHandler activeHandler = new UserActiveHandler(request);
					new UserActiveThread(activeHandler, request).start();
				}
				LogUtils.info(App.logTag, "开始运行 => " + packageName);
				// Unregistering happens even in debug mode, while broadcasts for other packages
				// leave the receiver registered.
				context.unregisterReceiver(this);
				App.installReceiverMap.remove(packageName);
        	} else {
        		LogUtils.debug(App.logTag, packageName + " not equal " + targetPackage);
        	}
        	
        }
	}
}
