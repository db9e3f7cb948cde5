/*
 * Runs on its own thread. It waits until every item in bitmapMap reports loaded, attaches each
 * bitmap to its AdInfo, and repeats each ad in a list as many times as its weight divided by
 * weightUnit, rounded. It then shuffles that list, replaces adQueue's contents with it and sends
 * message 1 to handler. An image ad without a loaded image is left out of the queue; ads of the
 * other types are queued with or without their pictures.
 */
package com.elmefen;

import android.os.Handler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 广告调度器
 * 设置位图，整理广告选择队列
 */
class AdScheduleThread extends Thread
{
	private HashMap adMap;

	private HashMap bitmapMap;

	/**
	 * An ad appears here once per turn, so picking from the shuffled list favours ads in
	 * proportion to their weight.
	 */
	private List adTurnList = new LinkedList();

	private Handler handler;
	
	private int weightUnit;
	
	private AdQueue adQueue;
	
	/**
	 * 构造函数
	 * @param handler 消息处理
	 * @param adMap 广告列表
	 * @param bitmapMap 位图列表
	 * @param adQueue 广告选择队列
	 * @param weightUnit 最小权重
	 */
	public AdScheduleThread(Handler handler, HashMap adMap, HashMap bitmapMap, AdQueue adQueue, int weightUnit)
	{
		this.adMap = adMap;
		this.bitmapMap = bitmapMap;
		this.handler = handler;
		this.adQueue = adQueue;
		this.weightUnit = weightUnit;
	}

	/**
	 * 检查位图是否都已下载完毕
	 * @param bitmapMap 位图列表
	 * @return 是否全部下载完毕
	 */
	private boolean allBitmapsLoaded(HashMap bitmapMap)
	{
		// Starts true, so an empty map counts as loaded and run does not wait at all; the loop
		// stops at the first unfinished item.
		boolean isLoaded = true;
		
		// 检查位图是否都已下载完毕
		for (Iterator iterator = bitmapMap.keySet().iterator(); iterator.hasNext();)
		{
			String key = (String) iterator.next();
			AdImageItem adImageItem = (AdImageItem) bitmapMap.get(key);
			if (!adImageItem.getLoaded())
			{
				isLoaded = false;
				break;
			}
		}
		
		return isLoaded;
	}
	
	/**
	 * The wait below has no time limit: while any item is not loaded, it polls every 100 ms. An
	 * interrupt is only logged and the poll continues.
	 */
	public void run()
	{
		// 检查位图是否都已下载完毕
		while (!allBitmapsLoaded(bitmapMap))
		{
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				LogUtils.error(App.logTag, e.getMessage());
			}
		}

		// 设置位图，并生成广告选择队列
		for (Iterator iterator = adMap.keySet().iterator(); iterator.hasNext();)
		{
			String key = (String) iterator.next();
			
			// 获取广告信息
			AdInfo adInfo = (AdInfo) adMap.get(key);
			
			LogUtils.debug(App.logTag, "set bitmap for Ad : " + adInfo.getAdId());
			
			// An image ad whose image is missing hits continue, which also skips the turn count
			// below, so it gets no place in the queue.
			if(adInfo.getAdType() == AdInfo.TYPE_IMAGE) // 大图广告
			{
				// 设置广告项位图
				AdImageItem imageItem = (AdImageItem) bitmapMap.get(key + "_img");
				if (imageItem == null || imageItem.getBitmap() == null)
				{
					LogUtils.debug(App.logTag, "Ad : " + adInfo.getAdId() + "'s img bitmap is null");
					continue;
				}
				else
				{
					adInfo.setImage(imageItem.getBitmap());
				}
			}
			else if(adInfo.getAdType() == AdInfo.TYPE_TEXT) // 无图广告
			{
				// 设置广告图标位图
				AdImageItem iconItem = (AdImageItem) bitmapMap.get(key + "_icon");
				// A missing icon, logo or background only leaves that bitmap unset; the ad is
				// still queued.
				if (iconItem == null || iconItem.getBitmap() == null)
				{
				}
				else
				{
					adInfo.setIconBitmap(iconItem.getBitmap());
				}
			}
			else if(adInfo.getAdType() == AdInfo.TYPE_APP) // 双图下载广告
			{
				// 设置广告logo位图
				AdImageItem logoItem = (AdImageItem) bitmapMap.get(key + "_logo1");
				if (logoItem == null || logoItem.getBitmap() == null)
				{
				}
				else
				{
					adInfo.setLogoBitmap(logoItem.getBitmap());
				}
				
				// 设置广告logo位图
				AdImageItem logoItem2 = (AdImageItem) bitmapMap.get(key + "_logo2");
				if (logoItem2 == null || logoItem2.getBitmap() == null)
				{
				}
				else
				{
					adInfo.setLogo2Bitmap(logoItem2.getBitmap());
				}
			}
			

			// 设置广告背景位图
			AdImageItem bgImageItem = (AdImageItem) bitmapMap.get(key + "_bgImg");
			if (bgImageItem == null || bgImageItem.getBitmap() == null)
			{
			}
			else
			{
				adInfo.setBgBitmap(bgImageItem.getBitmap());
			}
			
			// 计算按权重选择的次数
			int count = (int) Math.round(adInfo.getWeight() / (double) weightUnit);
			
			LogUtils.debug(App.logTag, "ad : " + adInfo.getAdId() + " / weight : " + adInfo.getWeight() + " / scale : " + count);
			
			// 根据权重设置保存次数，添加广告选择队列
			for (int i = 0; i < count; i++)
			{
				adTurnList.add(adInfo);
				LogUtils.debug(App.logTag, "totalAdList add ad : " + adInfo.getAdId());
			}
		}

		LogUtils.debug(App.logTag, "total ad num : " + adTurnList.size());

		// 打乱广告选择队列顺序
		Collections.shuffle(adTurnList);
		
		// Cleared only after the new list is complete, so the queue ends up holding exactly this
		// list and none of the previous ads.
		adQueue.clear();
		
		// 将广告选择队列加入广告队列
		for (Iterator iterator = adTurnList.iterator(); iterator.hasNext();)
		{
			AdInfo adInfo = (AdInfo) iterator.next();
			LogUtils.debug(App.logTag, "adTurn add ad : " + adInfo.getAdId());
			adQueue.add(adInfo);
		}

		LogUtils.debug(App.logTag, "adTurn size:" + adQueue.size());
		
		// 通知更新广告位
		App.sendHandlerMessage(handler, 1, null);
	}
}
