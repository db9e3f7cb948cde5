/*
 * WebView client for the ad display activity that shows its loading dialog while a page loads and
 * intercepts every navigation. A URL containing ".apk" becomes a DownloadInfo filled from the
 * URL's file name and its adid and appname query values, which DownloadInitThread and
 * DownloadHandler then download. Any other URL loads in the same WebView. Outside debug mode, a
 * download started when fromSource is 2 also sends a click report.
 */
package com.elmefen;

import android.graphics.Bitmap;
import android.os.Environment;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

class AdWebViewClient extends WebViewClient {
    
    final AdShowActivity activity;
    
    AdWebViewClient(AdShowActivity activity) {
        this.activity = activity;
    }
        
    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        LogUtils.debug(App.logTag, "正在载入 => url="+url);
    }
    
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        LogUtils.info(App.logTag, "载入开始 => url="+url);
        activity.loadingDialog.show();
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        LogUtils.info(App.logTag, "载入完成 => url="+url);
        activity.loadingDialog.hide();
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtils.debug(App.logTag, "shouldOverrideUrlLoading => url="+url);
        // The match ignores case and finds ".apk" anywhere in the URL, including inside the query
        // string.
        if (url != null && url.toLowerCase().indexOf(".apk") >= 0) {
            final DownloadInfo di = new DownloadInfo();
            di.setUrlString(url);
            int endPos = url.lastIndexOf("?");
            if (endPos >= 0) {
                di.setFileName(url.substring(url.lastIndexOf("/", endPos)+1, endPos));
            }
            else {
                di.setFileName(url.substring(url.lastIndexOf("/")+1));
            }
            if (url.indexOf("adid=") >= 0) {
                // The 5 skips the "adid=" prefix, and the value runs to the next '&'; if the value
                // is not a number, setAdId is never called.
                String adId = url.substring(url.indexOf("adid=")+5);
                endPos = adId.indexOf("&");
                if (endPos > 0) {
                    adId = adId.substring(0, endPos);
                }
                try {
                    di.setAdId(Integer.parseInt(adId));
                } catch (NumberFormatException e) {
                    // ignore
                }
                LogUtils.debug(App.logTag, "adid="+adId);
            }
            if (url.indexOf("appname=") >= 0) {
                String appName = url.substring(url.indexOf("appname=")+8);
                endPos = appName.indexOf("&");
                if (endPos > 0) {
                    appName = appName.substring(0, endPos);
                }
                // appname is URL-decoded with the platform default charset and becomes the
                // download title.
                di.setTitle(URLDecoder.decode(appName));
                LogUtils.debug(App.logTag, "appName="+URLDecoder.decode(appName));
            }
            
            try {
                // Files go to an adsdk folder on external storage; if the canonical path can't be
                // resolved, no save dir is set.
                di.setSaveDir(Environment.getExternalStorageDirectory().getCanonicalPath()+"/adsdk/");
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            // The handler is created on this thread, so messages from the init thread are handled
            // here, where the notification and the actual download start.
            final DownloadHandler jobHandler = new DownloadHandler(activity, di);
            new DownloadInitThread(activity, jobHandler, di).start();
            LogUtils.info(App.logTag, "开始下载 => "+di.getUrlString());
            Toast.makeText(activity, "正在下载，请稍后...", Toast.LENGTH_SHORT).show();
            
            // report
            if (!App.debugEnabled && activity.fromSource == 2) {
                // The click report runs asynchronously, and its response is not read here.
                RequestHolder requestReport = new RequestHolder();
                try {
                    requestReport.setUrl(App.baseUrl+App.logAdClickPath+
                            String.format(App.fromAdDeviceParamsFormat,
                                    2, di.getAdId(), App.deviceId,
                                    App.subscriberId, App.elmefenId, App.elmefenCid, App.platform,
                                    URLEncoder.encode(App.deviceModel, "utf-8"),
                                    App.deviceResolution, App.osVersion, App.countryCode, App.language,
                                    App.appVersion, App.sdkVersion, URLEncoder.encode(App.location, "utf-8")));
                }
                catch (UnsupportedEncodingException e) {
                    // won't happen
                }
                new HttpRequestTask(requestReport).execute();
            }
        }
        else {
            // Returning true below marks the navigation as handled, so every non-APK link loads in
            // this view.
            view.loadUrl(url);
        }
        return true;
    }
}
