/*
 * Builds an intent that opens AdShowActivity on the download-list URL with "from" set to 2, and
 * starts it from this thread. When App.debugEnabled is set, a fixed test address carrying
 * App.logLevel replaces the configured showListPath.
 */
package com.elmefen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class DownListThread extends Thread
{
	private Context context;
	
	public DownListThread(Context context)
	{
		this.context = context;
	}
	
	@Override
	public void run()
	{
		LogUtils.debug(App.logTag, "DownListThread start");
		
		Intent intent = new Intent(context, AdShowActivity.class);
		Bundle bundle = new Bundle();
		
		if (App.debugEnabled)
		{
			bundle.putString("url", "http://store.example/temp/g.jsp?wap3Cid=" + App.logLevel);
		}
		else
		{
			// App.sdkVersionParamsFormat is filled in this order: device id, subscriber id, the
			// two elmefen ids and the SDK version.
			bundle.putString("url", App.baseUrl + App.showListPath + String.format(App.sdkVersionParamsFormat,
					App.deviceId, App.subscriberId, App.elmefenId, App.elmefenCid, App.sdkVersion));
		}
		
		bundle.putInt("from", 2);
		intent.putExtras(bundle);
		context.startActivity(intent);
		
		LogUtils.debug(App.logTag, "DownListThread end");
	}
}
