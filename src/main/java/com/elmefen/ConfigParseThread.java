/*
 * Polls a RequestHolder every 100 ms until it reports loaded. If the body is non-empty and differs
 * from the text cached in App.softConfigRef, it parses the body with AdConfig and writes the
 * results into App's static fields. Each changed interval is stored and signalled to handler with
 * its own message code: 2, 3 or 4. Each non-empty endpoint path replaces the matching App path, so
 * requests built after this use the new endpoints.
 */
package com.elmefen;

import android.os.Handler;

import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置解析线程
 *
 */
class ConfigParseThread extends Thread
{
	private Handler handler;
	
	private RequestHolder request;

	public ConfigParseThread(Handler handler, RequestHolder request)
	{
		this.handler = handler;
		this.request = request;
	}

	public void run()
	{
		boolean isLoaded = false;

		// No time limit: if the request never reports loaded, this loop keeps polling. An
		// interrupt just restarts the poll.
		while (!isLoaded)
		{
			isLoaded = request.getLoaded();
			if (isLoaded)
				break;

			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				continue;
			}
		}

		String lastConfig = "";
		// An empty body leaves every App setting unchanged.
		if (StringUtils.isNotEmpty(request.getBody()))
		{
			// 缓存
			lastConfig = (String) App.softConfigRef.get();
			boolean needSync = false;

			// needSync is true when nothing is cached or the cached text differs; identical text
			// skips parsing.
			if (StringUtils.isEmpty(lastConfig))
			{
				needSync = true;
			}
			else if (StringUtils.isNotEmpty(lastConfig) && !lastConfig.equals(request.getBody()))
			{
				needSync = true;
			}

			// 更新设置
			if (needSync)
			{
				LogUtils.debug(App.logTag, "config.json is not same");

				// 在缓存中记录本次配置内容
				App.softConfigRef = new SoftReference(request.getBody());

				// 解析配置信息
				AdConfig config = new AdConfig();
				try
				{
					// Every App update follows this call, so a JSONException from a missing
					// required key reaches the catch below before any App field has been changed.
					config.parseConfig(new JSONObject(request.getBody()));

					// Comparing first means a message is sent only on a real change; a server that
					// repeats the same value triggers no message 2.
					if (config.getIntervalAdTakeTurn() != App.adTurnIntervalSeconds)
					{
						App.adTurnIntervalSeconds = config.getIntervalAdTakeTurn();
						if (handler != null)
							App.sendHandlerMessage(handler, 2, null);
					}

					if (config.getIntervalGetConfig() != App.getConfigIntervalSeconds)
					{
						App.getConfigIntervalSeconds = config.getIntervalGetConfig();
						if (handler != null)
							App.sendHandlerMessage(handler, 3, null);
					}

					if (config.getIntervalGetAdList() != App.getAdIntervalSeconds)
					{
						App.getAdIntervalSeconds = config.getIntervalGetAdList();
						if (handler != null)
							App.sendHandlerMessage(handler, 4, null);
					}

					// An empty path, such as one from an absent optional key, keeps the current
					// App value rather than blanking it.
					if (StringUtils.isNotEmpty(config.getConfigUri()))
						App.getConfigPath = config.getConfigUri();

					if (StringUtils.isNotEmpty(config.getAdListUri()))
						App.getAdListPath = config.getAdListUri();
					
					if (StringUtils.isNotEmpty(config.getOpenLogUri()))
						App.logOpenPath = config.getOpenLogUri();

					if (StringUtils.isNotEmpty(config.getAdClickLogUri()))
						App.logAdClickPath = config.getAdClickLogUri();

					if (StringUtils.isNotEmpty(config.getAdShowLogUri()))
						App.logAdShowPath = config.getAdShowLogUri();
					
					if (StringUtils.isNotEmpty(config.getAdDownLogUri()))
						App.logAdDownPath = config.getAdDownLogUri();
					
					if (StringUtils.isNotEmpty(config.getLogSuggestUri()))
						App.logSuggestPath = config.getLogSuggestUri();
					
					if (StringUtils.isNotEmpty(config.getDownloadListUri()))
						App.showListPath = config.getDownloadListUri();

					if (StringUtils.isNotEmpty(config.getOpenStatusUri()))
						App.getOpenStatusPath = config.getOpenStatusUri();
					
					if (StringUtils.isNotEmpty(config.getScoreUri()))
						App.getScorePath = config.getScoreUri();
					
					if (StringUtils.isNotEmpty(config.getSpendScoreUri()))
						App.spendScorePath = config.getSpendScoreUri();

					if (StringUtils.isNotEmpty(config.getOpenDownloadListLogUri()))
						App.logOpenDownloadListPath = config.getOpenDownloadListLogUri();
					
				}
				catch (JSONException e)
				{
					LogUtils.error(App.logTag, e.getMessage());
				}
			}
		}
	}
}
