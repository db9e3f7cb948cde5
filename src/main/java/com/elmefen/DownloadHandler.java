/*
 * Handler for one APK download that reacts to two message codes. Code 1 starts the download if
 * DownloadInfo allows it: it posts a progress notification whose tap reopens AdShowActivity on a
 * list page, then starts DownloadThread with this handler. Code 3 finishes the download: it
 * removes the notification, registers one install receiver per package, sends a download report
 * and opens the system installer on the file. Notification ids come from the activity's
 * nextNotificationId counter, which all downloads share.
 */
package com.elmefen;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class DownloadHandler extends Handler {
    
    final AdShowActivity activity;
    
    private DownloadInfo downloadInfo;
    
    public DownloadHandler(AdShowActivity activity, DownloadInfo downloadInfo) {
        this.activity = activity;
        this.downloadInfo = downloadInfo;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            // When startDownload() returns false, nothing is started, so no notification or thread
            // is created.
            if (!downloadInfo.startDownload()) {
                break;
            }
            downloadInfo.setStartId(2);
            LogUtils.debug(App.logTag, "fileDownloadJob.start!!");
            if (activity.notificationManager == null) {
                // The manager is fetched lazily and kept on the activity for later downloads.
                activity.notificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            Notification notification = new Notification(App.notificationDrawableId,
                    "正在下载，请稍后...", System.currentTimeMillis());
            notification.contentView = new RemoteViews(App.appContext.getPackageName(), App.notificationLayoutId);
            // The bar's maximum is 10000, and it starts empty with the text 0%.
            notification.contentView.setProgressBar(App.notificationProgressId, 10000,
                    0, false);
            notification.contentView.setTextViewText(App.notificationPercentId, "0%");
            
            notification.contentView.setTextViewText(App.notificationAppNameId,
                    StringUtils.isNotEmpty(downloadInfo.getTitle()) ? downloadInfo.getTitle() : "下载中...");
            notification.contentView.setImageViewResource(App.notificationIconId, App.notificationDrawableId);
            
            Intent listIntent = new Intent(activity, AdShowActivity.class);
            Bundle listExtras = new Bundle();
            if (App.debugEnabled) {
                // In debug mode, a tap opens a fixed test page keyed by the log level instead of
                // the real list URL.
                listExtras.putString("url", "http://store.example/temp/g.jsp?wap3Cid=" + App.logLevel);
            }
            else {
                listExtras.putString("url", App.baseUrl+App.showListPath+
                        String.format(App.sdkVersionParamsFormat, App.deviceId,
                                App.subscriberId, App.elmefenId, App.elmefenCid, App.sdkVersion));
            }
            listIntent.putExtras(listExtras);
            PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, listIntent, 0);
            notification.contentIntent = contentIntent;
            // AUTO_CANCEL removes the notification when it is tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            downloadInfo.setNotification(notification);
            
            // The id is stored on the DownloadInfo so this download's notification can be found
            // again, and the counter then moves on so the next download gets its own id.
            downloadInfo.setNotificationId(activity.nextNotificationId);
            activity.notificationManager.notify(activity.nextNotificationId, notification);
            activity.nextNotificationId++;
            new DownloadThread(activity, this, downloadInfo).start();
            break;
        case 3:
            LogUtils.debug(App.logTag, "fileDownloadJob.end!!");
            LogUtils.info(App.logTag, "下载完成 => "+downloadInfo.getUrlString());
            
            String packageName = "";
            int adId = 0;
            int notificationId = 0;
            // Keys missing from the bundle give a null package name and 0 for both ids.
            Bundle bundle = msg.getData();
            if (bundle != null) {
                packageName = bundle.getString("packageName");
                adId = bundle.getInt("adId");
                notificationId = bundle.getInt("notificationId");
            }
            LogUtils.debug(App.logTag, "download packageName : " + packageName);
            if (activity.notificationManager == null) {
                activity.notificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // Cancels the progress notification by the id the message carries.
            activity.notificationManager.cancel(notificationId);
            
            if (StringUtils.isNotEmpty(packageName)) {
                // App.installReceiverMap keeps one receiver per package, so downloading the same
                // package again registers no second receiver and sends no second report.
                if (!App.installReceiverMap.containsKey(packageName)) {
                    LogUtils.debug(App.logTag, "App.installReceiverMap has not key : " + packageName);
                    activity.installReceiver = new AppInstallReceiver(packageName, activity.fromSource, adId);
                    activity.intentFilter = new IntentFilter();
                    activity.intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                    activity.intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
                    // The package data scheme is needed to receive PACKAGE_ADDED broadcasts, whose
                    // data is a package: URI.
                    activity.intentFilter.addDataScheme("package");
                    // The receiver is registered on the Application context, so its registration
                    // is not tied to this activity.
                    activity.getApplication().registerReceiver(activity.installReceiver,
                            activity.intentFilter);
                    LogUtils.debug(App.logTag, "register myBroadcastReceiver");
                    App.installReceiverMap.put(packageName, activity.installReceiver);
                                        
                    if (!App.debugEnabled) {
                        RequestHolder requestReport = new RequestHolder();
                        try {
                            // The download report uses the activity's fromSource, while the click
                            // report is sent only for source 2.
                            requestReport.setUrl(App.baseUrl+App.logAdDownPath+
                                    String.format(App.fromAdDeviceParamsFormatAlt,
                                            activity.fromSource, downloadInfo.getAdId(), App.deviceId,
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
                    
                    LogUtils.info(App.logTag, "开始安装 => "+packageName);
                }
            }
            
            // The installer opens on the downloaded file whether or not a package name was
            // reported.
            Uri uri = Uri.fromFile(downloadInfo.getFile());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            activity.startActivity(intent);
            
            break;
        }
    }
}
