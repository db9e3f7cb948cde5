/*
 * Runnable that refreshes the banner's ads by passing its timer handler and ad queue to
 * BannerAdGetter.getBannerAd.
 */
package com.elmefen;

class AdListRefreshTask implements Runnable {
    
    final BannerAd banner;
    
    AdListRefreshTask(BannerAd banner) {
        this.banner = banner;
    }
    
    public void run() {
        LogUtils.debug(App.logTag, "run get ad list");
        
        BannerAdGetter.getBannerAd(banner.timerHandler, banner.adQueue);
        LogUtils.debug(App.logTag, "run get ad list end");
    }

}
