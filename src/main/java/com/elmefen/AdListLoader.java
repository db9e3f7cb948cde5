/*
 * Turns an ad-list JSON response into the ad selection queue. An empty response, or one equal to
 * the text cached in App.softAdRef, is ignored. Otherwise each ad is stored in adMap, and one
 * BitmapLoadTask is started per image URL, with its AdImageItem kept in bitmapMap under the ad id
 * plus a suffix. AdScheduleThread then waits for those items and fills adQueue. Both maps are
 * fields, so entries from earlier loads on the same loader stay in them.
 */
package com.elmefen;

import android.os.Handler;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

/**
 * 解析广告列表数据，生成广告选择队列
 */
public class AdListLoader implements AdLoader
{
	private static String adAssemblerTag = "BannerAdAssembler";

	/**
	 * Keyed by the ad id as a string; a later ad with the same id replaces the earlier one.
	 */
	private HashMap adMap = new HashMap();

	/**
	 * Keys are the ad id plus "_img", "_icon", "_logo1", "_logo2" or "_bgImg". AdScheduleThread
	 * looks bitmaps up with the same suffixes, so the two must change together.
	 */
	private HashMap bitmapMap = new HashMap();

	/**
	 * 加载广告列表
	 */
	@Override
	public void load(Handler handler, AdQueue adQueue, String result)
	{
		// 解析json，获取广告列表
		if (StringUtils.isEmpty(result))
		{
			return;
		}
		else
		{
			String lastAdList = (String) App.softAdRef.get();

			// An identical response returns here, so no bitmap is fetched again and the queue is
			// not rebuilt.
			if (StringUtils.isNotEmpty(lastAdList) && lastAdList.equals(result))
			{
				LogUtils.debug(App.logTag, "adlist.json is same");
				return;
			}

			// fill result
			App.softAdRef = new SoftReference(result);

			// Starts at 100 and drops to the smallest positive ad weight, which becomes the unit for
			// turn counts in AdScheduleThread; an ad of weight 0 gets no turns.
			int weightUnit = 100;

			// If parsing throws below, this empty list is kept, so no new ads are added but
			// AdScheduleThread still runs over whatever adMap already holds.
			List adList = new LinkedList();

			try
			{
				// convert to ad list
				adList = AdInfo.parseList(new JSONArray(result));
			}
			catch (Exception e)
			{
				LogUtils.error(App.logTag, e.getMessage());
			}

			for (Iterator iterator = adList.iterator(); iterator.hasNext();)
			{
				AdInfo adInfo = (AdInfo) iterator.next();

				// Weights of 100 or more never lower the unit. For example, weights 30, 50 and 150
				// give a unit of 30.
				if (adInfo.getWeight() > 0 && adInfo.getWeight() < weightUnit)
				{
					weightUnit = adInfo.getWeight();
				}

				adMap.put(adInfo.getAdId() + "", adInfo);
				
				if(adInfo.getAdType() == AdInfo.TYPE_IMAGE)
				{
					// set 大图位图加载线程
					if (StringUtils.isNotEmpty(adInfo.getImageUrl()))
					{
						AdImageItem imageItem = new AdImageItem();
						imageItem.setUrl(adInfo.getImageUrl());
						bitmapMap.put(adInfo.getAdId() + "_img", imageItem);

						// AdScheduleThread polls each AdImageItem's loaded flag, so every item put
						// in bitmapMap must eventually report loaded.
						new BitmapLoadTask(imageItem).execute();
					}
				}
				else if(adInfo.getAdType() == AdInfo.TYPE_TEXT)
				{
					// set 图标位图加载线程
					if (StringUtils.isNotEmpty(adInfo.getIconUrl()))
					{
						AdImageItem imageItem = new AdImageItem();
						imageItem.setUrl(adInfo.getIconUrl());
						bitmapMap.put(adInfo.getAdId() + "_icon", imageItem);

						new BitmapLoadTask(imageItem).execute();
					}
				}
				else if(adInfo.getAdType() == AdInfo.TYPE_APP)
				{
					// set logo位图加载线程
					if (StringUtils.isNotEmpty(adInfo.getLogoUrl()))
					{
						AdImageItem imageItem = new AdImageItem();
						imageItem.setUrl(adInfo.getLogoUrl());
						bitmapMap.put(adInfo.getAdId() + "_logo1", imageItem);

						new BitmapLoadTask(imageItem).execute();
					}
					
					// set logo2位图加载线程
					if (StringUtils.isNotEmpty(adInfo.getLogo2Url()))
					{
						AdImageItem imageItem = new AdImageItem();
						imageItem.setUrl(adInfo.getLogo2Url());
						bitmapMap.put(adInfo.getAdId() + "_logo2", imageItem);

						new BitmapLoadTask(imageItem).execute();
					}
				}

				// set 背景位图加载线程
				if (StringUtils.isNotEmpty(adInfo.getBgImageUrl()))
				{
					AdImageItem imageItem = new AdImageItem();
					imageItem.setUrl(adInfo.getBgImageUrl());
					bitmapMap.put(adInfo.getAdId() + "_bgImg", imageItem);

					new BitmapLoadTask(imageItem).execute();
				}
			}

			// 设置位图，并生产队列
			new AdScheduleThread(handler, adMap, bitmapMap, adQueue, weightUnit).start();
		}
	}
}
