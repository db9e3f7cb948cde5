/*
 * Handler that reschedules the banner's three repeating jobs (turning ads, fetching config and
 * fetching the ad list) in response to message codes. Code 1 signals that ad data finished loading
 * and restarts turning after a one-second delay. Codes 2, 3 and 4 apply new intervals from App to
 * the turn, config and ad-list jobs, but only when that job already has a future. A new job is
 * never scheduled once the banner is destroyed.
 */
package com.elmefen;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

class BannerTimerHandler extends Handler {
    
    final BannerAd banner;
    
    private final Runnable turnRunnable;
    private final Runnable configRunnable;
    private final Runnable adListRunnable;
    
    BannerTimerHandler(BannerAd banner, Runnable turnRunnable, Runnable configRunnable, Runnable adListRunnable) {
        this.banner = banner;
        this.turnRunnable = turnRunnable;
        this.configRunnable = configRunnable;
        this.adListRunnable = adListRunnable;
    }
    
    @Override
    public void handleMessage(Message msg) {
        // Code 1 starts turning even when no turn job existed, so it is the case that launches
        // rotation for the first time.
        if (msg.what == 1) {
            LogUtils.debug(App.logTag, "data load finished");
            if (banner.turnFuture != null) {
                LogUtils.debug(App.logTag, "cancel turn ad");
                banner.turnFuture.cancel(false);
            }   
            if (!banner.destroyed) {
                LogUtils.debug(App.logTag, "begin new turn ad with interval:"+App.adTurnIntervalSeconds);
                // The one-second initial delay shows the first ad promptly, and later ads follow
                // every adTurnIntervalSeconds.
                banner.turnFuture = banner.turnExecutor.scheduleAtFixedRate(
                        turnRunnable, 1, App.adTurnIntervalSeconds, TimeUnit.SECONDS);
            }
            else {
                LogUtils.debug(App.logTag, "isDestroyed, turn ad will not start");
            }
        }
        else if (msg.what == 2) {
            LogUtils.debug(App.logTag, "new interval of ad turn on");
            // change to new interval of ad turn on
            if (banner.turnFuture != null) {
                // When there is no prior future, the new interval takes effect only when code 1
                // next starts turning.
                LogUtils.debug(App.logTag, "cancel turn ad");
                banner.turnFuture.cancel(false);
                
                if (!banner.destroyed) {
                    LogUtils.debug(App.logTag, "begin new turn ad with interval:"+App.adTurnIntervalSeconds);
                    // Here the first run waits a full interval, e.g. 30 seconds for an interval of
                    // 30, so the ad now showing is not replaced at once.
                    banner.turnFuture = banner.turnExecutor.scheduleAtFixedRate(
                            turnRunnable, App.adTurnIntervalSeconds, App.adTurnIntervalSeconds, TimeUnit.SECONDS);
                }
                else {
                    LogUtils.debug(App.logTag, "isDestroyed, turn ad will not start");
                }
            }
        }
        else if (msg.what == 3) {
            LogUtils.debug(App.logTag, "new interval of get config");
            // change to new interval of get config
            if (banner.configFuture != null) {
                // cancel(false) lets a config fetch already in progress finish and drops only the
                // runs still to come.
                banner.configFuture.cancel(false);
                if (!banner.destroyed) {
                    banner.configFuture = banner.configExecutor.scheduleAtFixedRate(
                            configRunnable, App.getConfigIntervalSeconds, App.getConfigIntervalSeconds, TimeUnit.SECONDS);
                }
                else {
                    LogUtils.debug(App.logTag, "isDestroyed, get config will not start");
                }
            }
        }
        else if (msg.what == 4) {
            LogUtils.debug(App.logTag, "new interval of get ad list");
            // change to new interval of get ad list
            if (banner.adFuture != null) {
                banner.adFuture.cancel(false);
                if (!banner.destroyed) {
                    // As with config, the new ad-list schedule waits a whole interval before its
                    // first fetch.
                    banner.adFuture = banner.adExecutor.scheduleAtFixedRate(
                            adListRunnable, App.getAdIntervalSeconds, App.getAdIntervalSeconds, TimeUnit.SECONDS);
                }
                else {
                    LogUtils.debug(App.logTag, "isDestroyed, get ad will not start");
                }
            }
        }
    }

}
