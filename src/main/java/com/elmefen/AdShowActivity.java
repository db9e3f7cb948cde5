/*
 * Shows an ad page in a full-screen WebView. onCreate builds the WebView with caching off and a
 * spinner dialog, and asks for the score with no callback. onResume refreshes App.networkType,
 * then loads the intent's "url" extra, or failing that the last URL kept in currentUrl. When
 * App.networkType is 3, empty proxy credentials are set on the WebView at creation, platform
 * notifications are turned on in onResume and they are turned off again in onStop.
 */
package com.elmefen;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 以WebView展示广告页面
 */
public class AdShowActivity extends Activity {
	
	private WebView webView;
	/**
	 * Last URL loaded. onResume reuses it when the intent carries no "url" extra, so returning to
	 * the activity reloads the same page; while it is null or empty nothing is loaded.
	 */
	private String currentUrl;
	private final int unsetValue = -1;
	private final int requestTimeoutMs = 10000;
	int fromSource = 2;
	ProgressDialog loadingDialog;
	AppInstallReceiver installReceiver;
	IntentFilter intentFilter ;
	int nextNotificationId = 100;
	NotificationManager notificationManager;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.debug(App.logTag, "AdShow => onCreate");
        super.onCreate(savedInstanceState);
        
        // 获取积分
        ScoreGetter.getScore(null);
        
        webView = new WebView(this);
    	
        webView.setWebViewClient(new AdWebViewClient(AdShowActivity.this));
        
        // 设置WebView的属性
        WebSettings settings = webView.getSettings();
        // 设置缓存模式
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        
        // CMWAP下设置代理的验证信息
        if (App.networkType == 3) {
        	webView.setHttpAuthUsernamePassword("10.0.0.172", "", "", "");
        }
        setContentView(webView);
        
        LogUtils.debug(App.logTag, "AdShow => use relativeLayout height:" + App.screenHeight + " / width:" + App.screenWidth);
        
        // 创建进度条Dialog
        loadingDialog = new ProgressDialog(this);  
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条  
        loadingDialog.setMessage("载入中，请稍候...");  
        loadingDialog.setCancelable(false);// 设置是否可以通过点击Back键取消  
    }

	@Override
	protected void onResume() {
		LogUtils.debug(App.logTag, "AdShow => onResume");
		
		// Refreshed on every resume so the networkType checks here and in onStop see the current
		// connection. A value of 2 or 3 stays until another match replaces it.
		App.updateNetworkType(App.appContext);

		LogUtils.debug(App.logTag, "AdShow => App.score : " + App.score);
		
		// CMWAP下打开平台通知
		if (App.networkType == 3) {
			WebView.enablePlatformNotifications();
		}
		
		super.onResume();
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String urlString = bundle.getString("url");
			LogUtils.debug(App.logTag, "AdShow => bundle is not null, url is " + urlString + " / current is " + currentUrl);
			
			if (urlString != null) {
					// The extra wins over currentUrl. Since getIntent() returns the same intent on
					// each resume, every resume reloads this URL.
					webView.loadUrl(urlString);
					currentUrl = urlString;
					LogUtils.debug(App.logTag, "AdShow => set current to " + urlString);
			} else if (StringUtils.isNotEmpty(currentUrl)) {
				webView.loadUrl(currentUrl);
			}
			
			// A missing "from" counts as 2. Only 2 sets the title, and any other value keeps the
			// activity's default title.
			fromSource = bundle.getInt("from", 2);
			if (fromSource == 2) {
				// 广告列表
				setTitle("热门应用");
			}
		} else {
			// No extras at all: reload the last page if there is one, otherwise leave the WebView
			// blank.
			LogUtils.info(App.logTag, "AdShow => bundle is null, current is " + currentUrl);
			// 如果没有上次Url，就不load任何东西
			if (StringUtils.isNotEmpty(currentUrl)) {
				webView.loadUrl(currentUrl);
			}
		}
	}
	
	@Override
	protected void onPause() {
		LogUtils.debug(App.logTag, "AdShow => onPause");
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		LogUtils.debug(App.logTag, "AdShow => onStop");
		
		// CMWAP下关闭平台通知
		if (App.networkType == 3) {
			// Paired with the enable call in onResume. Both depend on networkType, so a network
			// change between the two can leave them unmatched.
			WebView.disablePlatformNotifications();
		}
		
		super.onStop();
	}
}
