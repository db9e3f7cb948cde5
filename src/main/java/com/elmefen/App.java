/*
 * Global static state for the ad SDK, plus its setup. init stores the context and fills the device
 * and user fields through loadDeviceInfo. It then looks up notification resources by name, starts
 * a config fetch and sends an open-statistics request built from adRequestParamsFormat. Other
 * classes read these static fields to build request URLs, and networkType (1 by default, 2 or 3
 * after updateNetworkType) decides whether requests go through a proxy. init must run before
 * anything that reads appContext, connectivityManager or the device fields.
 */
package com.elmefen;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

public class App {

	// =============== App全局变量
	public static String logTag = "AndroidAdApi";
	
	/** 是否日志和Show出来 */
	public static boolean debugEnabled = false;
	
	/** 日志级别 */
	public static int logLevel = 0;
	
	/*
	 * 用户信息
	 */
	public static String deviceId = "";
	/**
	 * Filled from manifest metadata as a decimal string. Bundle.getInt returns 0 for a missing or
	 * non-integer key, so that case gives "0".
	 */
	public static String elmefenId = "";
	public static String elmefenCid = "";
	public static String subscriberId = "";
	/**
	 * Last known score. getScore() returns it as is, without a network call.
	 */
	public static int score = 0;
	
	/** 基础URL路径 */
	public static String baseUrl = "https://www.adservice.example/sdk/";
	
	/** 获取配置信息的URL */
	public static String getConfigPath = "getconfig.jsp";
	
	/** 获取广告信息的URL */
	public static String getAdListPath = "getadlist.jsp";
	
	/** 广告展示统计 */
	public static String logAdShowPath = "logadshow.jsp";
	
	/** 点击广告通知服务器 */
	public static String logAdClickPath = "logadclick.jsp";
	
	/** 下载广告通知服务器 */
	public static String logAdDownPath = "logaddown.jsp";
	
	/** 打开统计 */
	public static String logOpenPath = "logopen.jsp";
	
	/** 推荐体系 */
	public static String logSuggestPath = "logsuggest.jsp";
	
	/** 获取广告开关状态 */
	public static String getOpenStatusPath = "getopenstatus.jsp";
	
	/** 获取所有广告 */
	public static String showListPath = "showlist.jsp";
	
	/** 获取用户积分 */
	public static String getScorePath = "getscore.jsp";
	
	/** 用户消费 */
	public static String spendScorePath = "spendscore.jsp";
	
	/** Open && download list */
	public static String logOpenDownloadListPath = "logopendownloadlist.jsp";
	
	/** 请求参数格式 */
	public static String userParamsFormat = "?uid=%s&imsi=%s&yeahyoo_id=%s&yeahyoo_cid=%s";
	/**
	 * The placeholders must be filled in the order shown: 13 strings, from uid through location.
	 */
	public static String locatedParamsFormat = "?uid=%s&imsi=%s&yeahyoo_id=%s&yeahyoo_cid=%s&device_type=%s&device_name=%s&device_resolution=%s&os_version=%s&country_code=%s&language=%s&app_version=%s&sdk_version=%s&location=%s";
	/**
	 * 14 values: adid as an integer, then the same 13 strings as locatedParamsFormat.
	 */
	public static String adDeviceParamsFormat = "?adid=%d&uid=%s&imsi=%s&yeahyoo_id=%s&yeahyoo_cid=%s&device_type=%s&device_name=%s&device_resolution=%s&os_version=%s&country_code=%s&language=%s&app_version=%s&sdk_version=%s&location=%s";
	/**
	 * 15 values: from and adid as integers, then the 13 strings.
	 */
	public static String fromAdDeviceParamsFormat = "?from=%d&adid=%d&uid=%s&imsi=%s&yeahyoo_id=%s&yeahyoo_cid=%s&device_type=%s&device_name=%s&device_resolution=%s&os_version=%s&country_code=%s&language=%s&app_version=%s&sdk_version=%s&location=%s";
	public static String fromAdDeviceParamsFormatAlt = "?from=%d&adid=%d&uid=%s&imsi=%s&yeahyoo_id=%s&yeahyoo_cid=%s&device_type=%s&device_name=%s&device_resolution=%s&os_version=%s&country_code=%s&language=%s&app_version=%s&sdk_version=%s&location=%s";
	public static String adRequestParamsFormat = "?uid=%s&imsi=%s&yeahyoo_id=%s&yeahyoo_cid=%s&device_type=%s&device_name=%s&device_resolution=%s&os_version=%s&country_code=%s&language=%s&app_version=%s&sdk_version=%s&location=%s";
	public static String adClickParamsFormat = "?uid=%s&imsi=%s&yeahyoo_id=%s&yeahyoo_cid=%s&device_type=%s&device_name=%s&device_resolution=%s&os_version=%s&country_code=%s&language=%s&app_version=%s&sdk_version=%s&location=%s";
	/**
	 * Three integers (from, adid, type) followed by four strings.
	 */
	public static String typedAdParamsFormat = "?from=%d&adid=%d&type=%d&uid=%s&imsi=%s&yeahyoo_id=%s&yeahyoo_cid=%s";
	public static String basicParamsFormat = "?uid=%s&imsi=%s&yeahyoo_id=%s&yeahyoo_cid=%s";
	public static String sdkVersionParamsFormat = "?uid=%s&imsi=%s&yeahyoo_id=%s&yeahyoo_cid=%s&sdk_version=%s";
	public static String idParamsFormat = "?uid=%s&imsi=%s&yeahyoo_id=%s&yeahyoo_cid=%s";
	/**
	 * The four ID strings, then the amount spent as an integer.
	 */
	public static String spendParamsFormat = "?uid=%s&imsi=%s&yeahyoo_id=%s&yeahyoo_cid=%s&spend=%d";
	
	/** Config refresh 时间间隔（秒） */
	public static int getConfigIntervalSeconds = 300;
	
	/** 广告refresh 时间间隔（秒） */
	public static int getAdIntervalSeconds = 300;
	
	/** 广告轮换间隔（秒） */
	public static int adTurnIntervalSeconds = 15;
	
	/** Android平台 */
	public static String platform = "android";
	
	/** 机型 */
	public static String deviceModel = "";
	
	/** 屏幕分辨率 */
	public static String deviceResolution = "";
	
	/** Android系统版本 */
	public static String osVersion = "";
	
	/** 国家代码 */
	public static String countryCode = "";

	/** 语言 */
	public static String language = "";

	/** 应用程序版本 */
	public static String appVersion = "";
	
	/** 广告版本 */
	public static String sdkVersion = "2";
	
	/** 地理位置 */
	public static String location = "";
	
	/**
	 * Pixel size of the default display, set by loadDeviceInfo. It stays 0 until then, or if no
	 * WindowManager is found.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	
	public static int initialPage = 1;
	public static int pageCount = 1;
	public static int invalidId = -1;
	
	/*
	 * html常量
	 */
	public static String htmlHead = "<html><style>body{color:#FFFFFF;padding:0px;margin:0px;}</style><body>";
	public static String htmlTail = "</body></html>";
	
	// Prefs
	public static String prefsName = "ElmefenAdApiPrefrences";
	
	// PrefStrings
	public static String emulatorUidKey = "EMULATOR_UID";
	
	/* ============= 手机基本信息 =============*/
	/** Location管理器 */
	public static LocationManager locationManager;
	
	/**
	 * The handler must be non-null. The bundle may be null, as BannerAd.show passes it.
	 * obtainMessage reuses a pooled Message targeted at this handler.
	 */
	public static void sendHandlerMessage(Handler handler, int what, Bundle bundle) {
		Message message = handler.obtainMessage();
		message.what = what;
		message.setData(bundle);
		handler.sendMessage(message);
	}
	
	/*
	 * ==============Banner=================
	 */
	public static SoftReference softConfigRef = new SoftReference(null);
	/**
	 * Soft references let the cached config and ads be reclaimed under memory pressure.
	 * BannerAd.destroy replaces both with empty references.
	 */
	public static SoftReference softAdRef = new SoftReference(null);
	
	/** 用户主动行为的回调 */
	public static UserActiveAdFeedback userActiveFeedback = null;

	/** 安装监听，按包名 */
	public static HashMap installReceiverMap = new HashMap();
	
	/** 网络类型 */
	public static int networkType = 1;
	
	// ==== App注册API
	public static Context appContext;
	
	/*
	 * 通知栏用到的资源ID
	 */
	public static int notificationLayoutId = 0;
	/**
	 * All stay 0 until loadNotificationResources runs. getIdentifier also returns 0 when the host
	 * app lacks a resource with that name.
	 */
	public static int notificationDrawableId = 0;
	public static int notificationIconId = 0;
	public static int notificationProgressId = 0;
	public static int notificationPercentId = 0;
	public static int notificationAppNameId = 0;

	/**
	 * Returns at once on a null context and leaves every field as it was.
	 */
	public static void loadDeviceInfo(Context context) {
		if (context == null) return ;
		
		// Reset first so a 2 or 3 left by an earlier call is cleared before updateNetworkType
		// detects the network again; updateNetworkType never sets 1 itself.
		networkType = 1;

		// 获得PackageName
		String packageName = context.getPackageName();
		PackageManager packageManager = context.getPackageManager();
		// Only NameNotFoundException is caught. It skips the rest of the setup, and any other
		// exception thrown in this block reaches the caller with the remaining fields unset.
		try {
			// 获得ApplicationInfo
			ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);

			if (appInfo != null && appInfo.metaData != null) {
				Bundle bundle = appInfo.metaData;
				if (bundle != null) {
					App.elmefenId = String.valueOf(bundle.getInt("ELMEFEN_ID"));
					App.elmefenCid = String.valueOf(bundle.getInt("ELMEFEN_CID"));
					
					LogUtils.info(App.logTag, "获得ID => ELMEFEN_ID:" + App.elmefenId + " / ELMEFEN_CID:" + App.elmefenCid);
				}
			} else {
				LogUtils.error(App.logTag, "appInfo or appInfo.metaData is null -> appInfo:" + appInfo);
			}
			
			PackageInfo pinfo = packageManager.getPackageInfo(packageName, 0);
			if (pinfo != null) {
				// 获得应用程序版本
				appVersion = pinfo.versionName;
			} else {
				LogUtils.error(App.logTag, "packageInfo is null");
			}
			
			// 设置机型
			deviceModel = android.os.Build.MODEL;
			// 设置系统版本
			osVersion = android.os.Build.VERSION.RELEASE;
			// 
			countryCode = Locale.getDefault().getCountry();
			language = Locale.getDefault().getLanguage();

			context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				deviceId = telephonyManager.getDeviceId();
				subscriberId = telephonyManager.getSubscriberId();
				
				// String.format writes a null %s as "null", so a null ID becomes "" to keep that
				// text out of request URLs.
				if (deviceId == null) {
					deviceId = "";
				}
				
				// A subscriber ID that is null, empty or the literal "null" in any case counts as
				// absent and becomes "".
				if (subscriberId == null || subscriberId.length() == 0 || subscriberId.equalsIgnoreCase("null")) {
					subscriberId = "";
					LogUtils.error(App.logTag, "IMSI is null or empty.");
				}
			} else {
				LogUtils.error(App.logTag, "telephonyManager is null");
			}
			
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager windowsManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			if (windowsManager != null) {
				Display localDisplay = windowsManager.getDefaultDisplay();
				localDisplay.getMetrics(metrics);
				
				screenWidth = metrics.widthPixels;
				screenHeight = metrics.heightPixels;
				
				// For example, a 480 by 800 pixel display gives "480x800".
				App.deviceResolution = metrics.widthPixels + "x" + metrics.heightPixels;
			} else {
				LogUtils.error(App.logTag, "WindowManager is null");
			}
			
			// 获得上次网络定位位置
			locationManager = (LocationManager) context .getSystemService(Context.LOCATION_SERVICE);
			// Uses only the last network-provider fix, with no new request. Without one, location
			// keeps its previous value ("" at first).
			Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (loc != null)
				location = loc.toString();

			// 更新网络信息
			updateNetworkType(context);
		} catch (NameNotFoundException e) {
			LogUtils.error(App.logTag, e.getMessage());
		}
	}
	
	public static String getElmefenId() {
		return elmefenId;
	}
	
	public static String getElmefenCid() {
		return elmefenCid;
	}
	
	public static void setElmefenId(String id) {
		App.elmefenId = id;
	}
	
	public static void setElmefenCid(String cid) {
		App.elmefenCid = cid;
	}
	
	//====================================== 以下开始是给外面调用的方法 ======================================//
	/**
	 * 获得积分
	 */
	public static int getScore() {
		return score;
	}
	
	/**
	 * 获得积分
	 * @param feedback
	 */
	public static void getScore(GetScoreFeedback feedback) {
		ScoreGetter.getScore(feedback);
	}
	
	/**
	 * 积分消费
	 * @param feedback
	 * @param spend
	 */
	public static void spendScore(SpendScoreFeedback feedback, int spend) {
		ScoreSpender.spendScore(feedback, spend);
	}

	/**
	 * 在外面注册一次，流程上就等于已经开启了
	 * @param context
	 */
	public static void init(Context context) {
		
		// 设置日志级别
		LogUtils.setLevel(Log.INFO);
		
		// 加数据
		App.appContext = context;
		// Must come before the format below, which reads the device fields this fills.
		loadDeviceInfo(context);
		
		// 加载资源
		loadNotificationResources(context);
		
		// 拉取配置项目
		ConfigFetcher.fetchConfig(null, true);
		
		// 发送打开统计
		RequestHolder holder = new RequestHolder();
		// If encoding throws, the holder keeps its default empty URL and the request below is
		// still executed.
		String urlParams = null;
		try {
			// The 13 arguments fill adRequestParamsFormat in order. Only deviceModel and location
			// are URL-encoded; the other values go in raw.
			urlParams = String.format(App.adRequestParamsFormat, 
					deviceId, subscriberId, App.elmefenId, App.elmefenCid,
					platform, URLEncoder.encode(deviceModel, "utf-8"), deviceResolution, 
					osVersion, countryCode, language, 
					appVersion, sdkVersion, URLEncoder.encode(location, "utf-8"));
			// For example, baseUrl + "logopen.jsp" + "?uid=...&location=..." gives the full
			// open-statistics URL.
			holder.setUrl(App.baseUrl + App.logOpenPath + urlParams);
		} catch (UnsupportedEncodingException e) {
		}
		new HttpRequestTask(holder).execute();
	}
	
	/**
	 * 对外的销毁接口，目前为空
	 */
	public static void destroy() {
	}
	// ====================================== 以上结束是给外面调用的方法 ======================================//
	
	private static void loadNotificationResources(Context context) {
		// Each resource is looked up by name in the host app's package. Any that is missing yields
		// 0, and the log line below prints all six IDs so that case can be seen.
		notificationDrawableId = context.getResources().getIdentifier(
				"androidadapi_notification_down", "drawable",
				context.getPackageName());

		notificationIconId = context.getResources().getIdentifier(
				"androidadapi_notification_icon", "id",
				context.getPackageName());

		notificationLayoutId = context.getResources().getIdentifier(
				"androidadapi_notification_down", "layout",
				context.getPackageName());

		notificationProgressId = context.getResources().getIdentifier(
				"androidadapi_notification_pb", "id",
				context.getPackageName());

		notificationPercentId = context.getResources().getIdentifier(
				"androidadapi_notification_percentTv", "id",
				context.getPackageName());
		
		notificationAppNameId = context.getResources().getIdentifier(
				"androidadapi_notification_appName", "id",
				context.getPackageName());

		LogUtils.debug(App.logTag, notificationLayoutId + "/" + notificationIconId
				+ "/" + notificationDrawableId + "/" + notificationProgressId
				+ "/" + notificationPercentId + "/" + notificationAppNameId);
	}
	
	/**
	 * Cached by the first updateNetworkType call and reused after that.
	 */
	public static ConnectivityManager connectivityManager;

	/**
	 * 给网络类型赋值
	 */
	public static void updateNetworkType(Context context) {
		// Only the first call needs a usable context. Later calls ignore it and reuse the cached
		// manager.
		if (connectivityManager == null) {
			connectivityManager = (ConnectivityManager) context .getSystemService(Context.CONNECTIVITY_SERVICE);
		}

		NetworkInfo net = connectivityManager.getActiveNetworkInfo();
		// Type "mobile" with APN extra cmnet or 3gnet gives 2, and cmwap or 3gwap gives 3, all
		// case-insensitive; for example "MOBILE" with "CMWAP" gives 3. Any other network, or none,
		// leaves networkType unchanged.
		if (net != null && net.getTypeName() != null
				&& net.getTypeName().equalsIgnoreCase("mobile")
				&& ("cmnet".equalsIgnoreCase(net.getExtraInfo()) || "3gnet"
						.equalsIgnoreCase(net.getExtraInfo()))) {
			networkType = 2;
		} else if (net != null && net.getTypeName() != null
				&& net.getTypeName().equalsIgnoreCase("mobile")
				&& ("cmwap".equalsIgnoreCase(net.getExtraInfo()) || "3gwap"
						.equalsIgnoreCase(net.getExtraInfo()))) {
			networkType = 3;
		}
		
		LogUtils.debug(App.logTag, "network is " + networkType);
	}
	
    /**
     * Only stores the flag; nothing in this class reads debugEnabled or logLevel.
     */
    public static void setDebugEnabled(boolean enabled) {  
        debugEnabled = enabled;  
    }  
    
    public static void setLogLevel(int level) {  
    	logLevel = level;  
    }  
}
