/*
 * Holds the server-side settings: endpoint paths and three refresh intervals, all copied from one
 * JSON object by parseConfig. Domain, config, ad-list, show-log and click-log paths and the three
 * intervals are required, so a missing one throws JSONException out of parseConfig. Every other
 * path is read inside its own try block and keeps its "" default when absent. ConfigParseThread
 * reads the getters afterwards and pushes non-empty paths and changed intervals into App.
 */
package com.elmefen;

import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig
{
	/**
	 * Empty-string defaults let readers test a path with StringUtils.isNotEmpty, and an absent
	 * optional key leaves exactly that empty value.
	 */
	private String domain = "";

	private String configUri = "";

	private String adListUri = "";

	private String adShowLogUri = "";

	private String adClickLogUri = "";

	private String openLogUri = "";

	private String adDownLogUri = "";

	private String logSuggestUri = "";

	private String openStatusUri = "";

	private String downloadListUri = "";

	private String openDownloadListLogUri = "";

	/**
	 * The three intervals stay 0 until parseConfig reads them.
	 */
	private int intervalGetConfig = 0;

	private int intervalGetAdList = 0;

	private int intervalAdTakeTurn = 0;

	private String scoreUri = "";

	private String spendScoreUri = "";

	/**
	 * Keys are read in a fixed order. A throw on a required key leaves the fields read before it
	 * set and all later fields at their defaults, and the exception reaches the caller.
	 */
	public void parseConfig(JSONObject jsonObject) throws JSONException
	{
		setDomain(jsonObject.getString("domain"));
		setConfigUri(jsonObject.getString("get_config_uri"));
		setAdListUri(jsonObject.getString("get_ad_list_uri"));
		setAdShowLogUri(jsonObject.getString("ad_show_log_uri"));
		setAdClickLogUri(jsonObject.getString("ad_click_log_uri"));

		// getString throws when the key is absent; the empty catch keeps the "" default. The same
		// pattern is used for every optional path below.
		try
		{
			setOpenLogUri(jsonObject.getString("open_log_uri"));
		}
		catch (Exception e)
		{

		}

		try
		{
			setAdDownLogUri(jsonObject.getString("ad_down_log_uri"));
		}
		catch (Exception e)
		{

		}
		
		try
		{
			setLogSuggestUri(jsonObject.getString("log_suggest_uri"));
		}
		catch (Exception e)
		{

		}

		try
		{
			setOpenStatusUri(jsonObject.getString("get_openstatus_uri"));
		}
		catch (Exception e)
		{

		}

		try
		{
			setDownloadListUri(jsonObject.getString("get_downloadlist_uri"));
		}
		catch (Exception e)
		{

		}

		// getInt also throws when the value cannot be read as an int, and these three calls are
		// not guarded. A bad interval therefore aborts parsing and leaves the score, spend-score
		// and download-list-log paths, read after this point, empty.
		setIntervalGetConfig(jsonObject.getInt("interval_get_config"));
		setIntervalGetAdList(jsonObject.getInt("interval_get_ad_list"));
		setIntervalAdTakeTurn(jsonObject.getInt("interval_ad_take_turn"));

		try
		{
			setScoreUri(jsonObject.getString("get_score_uri"));
		}
		catch (Exception e)
		{

		}

		try
		{
			setSpendScoreUri(jsonObject.getString("spend_score_uri"));
		}
		catch (Exception e)
		{

		}

		try
		{
			setOpenDownloadListLogUri(jsonObject.getString("open_downloadlist_log_uri"));
		}
		catch (Exception e)
		{

		}

	}

	public String getAdClickLogUri()
	{
		return adClickLogUri;
	}

	public String getAdShowLogUri()
	{
		return adShowLogUri;
	}

	public String getDomain()
	{
		return domain;
	}

	public String getAdListUri()
	{
		return adListUri;
	}

	public String getConfigUri()
	{
		return configUri;
	}

	public int getIntervalAdTakeTurn()
	{
		return intervalAdTakeTurn;
	}

	public int getIntervalGetAdList()
	{
		return intervalGetAdList;
	}

	public int getIntervalGetConfig()
	{
		return intervalGetConfig;
	}

	public void setAdClickLogUri(String adClickLogUri)
	{
		this.adClickLogUri = adClickLogUri;
	}

	public void setAdShowLogUri(String adShowLogUri)
	{
		this.adShowLogUri = adShowLogUri;
	}

	public void setDomain(String domain)
	{
		this.domain = domain;
	}

	public void setAdListUri(String adListUri)
	{
		this.adListUri = adListUri;
	}

	public void setConfigUri(String configUri)
	{
		this.configUri = configUri;
	}

	public void setIntervalAdTakeTurn(int intervalAdTakeTurn)
	{
		this.intervalAdTakeTurn = intervalAdTakeTurn;
	}

	public void setIntervalGetAdList(int intervalGetAdList)
	{
		this.intervalGetAdList = intervalGetAdList;
	}

	public void setIntervalGetConfig(int intervalGetConfig)
	{
		this.intervalGetConfig = intervalGetConfig;
	}

	public String getOpenStatusUri()
	{
		return openStatusUri;
	}

	public void setOpenStatusUri(String openStatusUri)
	{
		this.openStatusUri = openStatusUri;
	}

	public String getDownloadListUri()
	{
		return downloadListUri;
	}

	public void setDownloadListUri(String downloadListUri)
	{
		this.downloadListUri = downloadListUri;
	}

	public String getLogSuggestUri()
	{
		return logSuggestUri;
	}

	public void setLogSuggestUri(String logSuggestUri)
	{
		this.logSuggestUri = logSuggestUri;
	}

	public String getScoreUri()
	{
		return scoreUri;
	}

	public void setScoreUri(String scoreUri)
	{
		this.scoreUri = scoreUri;
	}

	public String getSpendScoreUri()
	{
		return spendScoreUri;
	}

	public void setSpendScoreUri(String spendScoreUri)
	{
		this.spendScoreUri = spendScoreUri;
	}

	public String getOpenLogUri()
	{
		return openLogUri;
	}

	public void setOpenLogUri(String openLogUri)
	{
		this.openLogUri = openLogUri;
	}

	public String getAdDownLogUri()
	{
		return adDownLogUri;
	}

	public void setAdDownLogUri(String adDownLogUri)
	{
		this.adDownLogUri = adDownLogUri;
	}

	public String getOpenDownloadListLogUri()
	{
		return openDownloadListLogUri;
	}

	public void setOpenDownloadListLogUri(String openDownloadListLogUri)
	{
		this.openDownloadListLogUri = openDownloadListLogUri;
	}
}
