/*
 * Opens the clicked ad's target URL in AdShowActivity with a "from" value of 1. It then builds a
 * click-log request from the ad's id and App's shared device fields and hands the request to
 * HttpRequestTask.
 */
package com.elmefen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class AdClickListener implements OnClickListener
{
	final private AdInfo ad;
	final BannerUiHandler uiHandler;

	AdClickListener(BannerUiHandler uiHandler, AdInfo ad)
	{
		this.uiHandler = uiHandler;
		this.ad = ad;

	}

	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent(uiHandler.banner.context, AdShowActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", ad.getToUrl());
		bundle.putInt("from", 1);
		intent.putExtras(bundle);
		uiHandler.banner.context.startActivity(intent);

		RequestHolder request = new RequestHolder();

		try
		{
			// Only the device model and location go through URLEncoder, because those two may hold
			// spaces or other characters a query string cannot carry. If encoding throws, setUrl
			// is skipped but the request is still executed.
			request.setUrl(App.baseUrl + App.logAdClickPath + String.format(App.fromAdDeviceParamsFormat, 1, ad.getAdId(), App.deviceId, App.subscriberId, App.elmefenId, App.elmefenCid, App.platform, URLEncoder.encode(App.deviceModel, "utf-8"), App.deviceResolution, App.osVersion, App.countryCode, App.language, App.appVersion, App.sdkVersion, URLEncoder.encode(App.location, "utf-8")));
		}
		catch (UnsupportedEncodingException e)
		{

		}
		new HttpRequestTask(request).execute();
	}
}
