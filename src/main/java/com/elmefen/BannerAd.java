/*
 * Banner ad view that drives periodic work on three single-thread scheduled executors. The first
 * show() builds a BannerTimerHandler, fetches the config and the banner ads once, then schedules
 * config and ad-list refreshes at App's intervals. hide() cancels the scheduled futures, and a
 * later show() restarts work by sending messages 1, 3 and 4 to that handler. destroy() marks the
 * banner destroyed, cancels the futures, shuts down all executors and clears App's soft caches.
 * adQueue is handed to BannerAdGetter to fill.
 */
package com.elmefen;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.lang.ref.SoftReference;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 可用作横幅广告的组件
 */
public class BannerAd extends LinearLayout {
	
	final Context context;
	Handler timerHandler;
	Handler updateHandler;
	/**
	 * Each executor has its own single thread, so one slow refresh does not delay the others.
	 */
	ScheduledExecutorService configExecutor, adExecutor, turnExecutor;
	Future configFuture, adFuture, turnFuture;
	/**
	 * startTasks checks it before each step, so destroying the banner partway through skips the
	 * steps that remain.
	 */
	boolean destroyed = false;
	AdQueue adQueue = new AdQueue();
	private boolean visible = true;
	/**
	 * True until the first show(). It decides between starting the tasks and only waking the
	 * handler.
	 */
	private boolean firstShow = true;

	/** 构造器 */
	public BannerAd(Context context) {
	super(context);
	this.context = context;
	initExecutors();
}
	
	
	/** 静态xml构造器 */
	public BannerAd(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initExecutors();
	}

	
	/** 销毁 */
	public void destroy() {
		destroyed = true;
		// Futures are cancelled with interruption first; shutdownNow then stops the threads.
		cancelFutures();
		// The executors' threads end here; a destroyed banner schedules nothing again.
		configExecutor.shutdownNow();
		adExecutor.shutdownNow();
		turnExecutor.shutdownNow();
		App.softConfigRef = new SoftReference(null);
		App.softAdRef = new SoftReference(null);
	}


	/** 取消定时任务 */
	private void cancelFutures() {
		// A null future means that task was never scheduled. cancel(true) also interrupts a run in
		// progress.
		if (configFuture != null) configFuture.cancel(true);
		if (adFuture != null) adFuture.cancel(true);
		if (turnFuture != null) turnFuture.cancel(true);
	}

	
	/** 开始任务 */
	private void startTasks() {
		TurnAdTask turnAdTask = new TurnAdTask(this);
		ConfigRefreshTask configRefreshTask = new ConfigRefreshTask(this);
		AdListRefreshTask adListRefreshTask = new AdListRefreshTask(this);

		// Created once. On later calls the handler keeps the tasks it was built with, and the new
		// ones made above are used only for scheduling.
		if (timerHandler == null) {
			timerHandler = new BannerTimerHandler(this, turnAdTask, configRefreshTask, adListRefreshTask);
		} 

		if (!destroyed) ConfigFetcher.fetchConfig(timerHandler, true);
		if (!destroyed) BannerAdGetter.getBannerAd(timerHandler, adQueue);

		// The first refresh runs one interval after start, for example 300 s, then every 300 s;
		// the immediate fetches above cover startup. The interval is read now, so later changes to
		// App's fields do not alter this schedule.
		if (!destroyed) configFuture = configExecutor.scheduleAtFixedRate(
				configRefreshTask, App.getConfigIntervalSeconds, App.getConfigIntervalSeconds,
				TimeUnit.SECONDS); 
		else LogUtils.debug(App.logTag, "isDestroyed, get config will not start");

		if (!destroyed) adFuture = adExecutor.scheduleAtFixedRate(
				adListRefreshTask, App.getAdIntervalSeconds, App.getAdIntervalSeconds,
				TimeUnit.SECONDS); 
		else LogUtils.debug(App.logTag, "isDestroyed, get ad will not start");
	}

	
	/** 初始化线程实例 */
	private void initExecutors() {
		// Both constructors call this, so every banner gets its own executors and UI handler. The
		// background is fully transparent (alpha 0).
		updateHandler = new BannerUiHandler(this);
		configExecutor = Executors.newScheduledThreadPool(1);
		adExecutor = Executors.newScheduledThreadPool(1);
		turnExecutor = Executors.newScheduledThreadPool(1);

		this.setGravity(Gravity.CENTER);
		this.setBackgroundColor(Color.argb(0, 0, 0, 0));
	}

	
	/** 隐藏 */
	public void hide() {
		// Repeated calls do nothing. Only the scheduled futures are cancelled; the executors stay
		// alive for a later show().
		if (visible) {
			this.setVisibility(INVISIBLE);
			cancelFutures();
			visible = false;
		}
	}
	
	
	/** 显示 */
	public void show() {
		// Clears any earlier feedback. show(feedback) sets it again only after this returns.
		App.userActiveFeedback = null;
		
		if (firstShow == true) {
			// The first call starts the tasks, and undoes a hide() that came before it.
			if (!visible) {
				this.setVisibility(VISIBLE);
				visible = true;
			}
			startTasks();
			firstShow = false;
		} else {
			// When already visible, a later show() does nothing.
			if (!visible) {
				this.setVisibility(VISIBLE);
				// Messages 1, 3 and 4 are sent to timerHandler to restart its work after hide().
				// timerHandler exists only if startTasks already ran.
				App.sendHandlerMessage(timerHandler, 1, null);
				App.sendHandlerMessage(timerHandler, 3, null);
				App.sendHandlerMessage(timerHandler, 4, null);
				
				visible = true;
			}
		}
	}
	
	public void show(UserActiveAdFeedback userActiveAdFeedback) {
		this.show();
		// Set after show() because show() clears it first.
		App.userActiveFeedback = userActiveAdFeedback;
	}
	
	public void showDownList(UserActiveAdFeedback userActiveAdFeedback) {
		DownListAd.show(context, userActiveAdFeedback);
	}
	
	public void showDownList() {
		DownListAd.show(context);
	}
}
