/*
 * Runnable that posts an empty message to the banner's update handler, so ad rotation runs on that
 * handler's thread.
 */
package com.elmefen;

class TurnAdTask implements Runnable {
    
    final BannerAd banner;
    
    TurnAdTask(BannerAd banner) {
        this.banner = banner;
    }
    
    public void run() {
        LogUtils.debug(App.logTag, "run turn ad");
        banner.updateHandler.sendMessage(banner.updateHandler.obtainMessage());
    }

}
