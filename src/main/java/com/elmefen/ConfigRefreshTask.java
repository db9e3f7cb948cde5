/*
 * Runnable that refetches configuration through ConfigFetcher.fetchConfig, giving it the banner's
 * timer handler and false.
 */
package com.elmefen;

class ConfigRefreshTask implements Runnable {
    
    final BannerAd banner;
    
    ConfigRefreshTask(BannerAd banner) {
        this.banner = banner;
    }
    
    public void run() {
        LogUtils.debug(App.logTag, "run get config");
        ConfigFetcher.fetchConfig(banner.timerHandler, false);
        LogUtils.debug(App.logTag, "run get config end");
    }

}
