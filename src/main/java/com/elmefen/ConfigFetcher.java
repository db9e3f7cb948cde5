/*
 * Starts a request for App.baseUrl plus App.getConfigPath, and a ConfigParseThread that waits on
 * the same RequestHolder and applies the body; isFixed is not read.
 */
package com.elmefen;

import android.os.Handler;

/**
 * 获取配置
 */
public class ConfigFetcher
{
	public static void fetchConfig(Handler handler, boolean isFixed)
	{
		// 获取配置数据
		RequestHolder request = new RequestHolder();

		request.setUrl(App.baseUrl + App.getConfigPath);

		new HttpRequestTask(request).execute();

		new ConfigParseThread(handler, request).start();
	}
}
