/*
 * Reports a running download's progress in its notification. Every 800 ms it reads the downloaded
 * total from DownloadInfo and redraws the progress bar and percent text, until DownloadInfo
 * reports all finished. If the total then equals the file length, it shows 100% with a done title
 * and sets start id 4. It then reads the package name from the saved APK and sends message 3 with
 * the package name, ad id and notification id to the DownloadHandler.
 */
package com.elmefen;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;

class DownloadThread extends Thread {
	
	private DownloadHandler handler;
	private boolean running = true;
	private DownloadInfo downloadInfo;
	final AdShowActivity activity;

	public DownloadThread(AdShowActivity activity, DownloadHandler handler, DownloadInfo downloadInfo) {
		this.activity = activity;
		this.handler = handler;
		this.downloadInfo = downloadInfo;
	}
	
	@Override
	public void run() {
		LogUtils.debug(App.logTag, "download thread start");
		// Created once and stored on the activity, so later threads of that activity reuse it.
		if(activity.notificationManager == null) {
			activity.notificationManager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		int count = 0;
		long sum = 0;
		while(running && !downloadInfo.isAllFinished()) {
			// The bar shows count from the previous pass, so the first update always shows 0.
			downloadInfo.getNotification().contentView
				.setProgressBar(App.notificationProgressId, 10000, count, false);
			downloadInfo.getNotification().contentView
				.setTextViewText(App.notificationPercentId, 
						count / 100 + "%");
			activity.notificationManager.notify(downloadInfo.getNotificationId(), downloadInfo.getNotification());
			// For example, 2500000 of 10000000 bytes gives 0.25 × 10000 = 2500 on the bar and the
			// text "25%", since count / 100 drops fractions of a percent.
			sum = downloadInfo.getTotalDownloaded();
			// percentage scaled by 100 to match the 10000 progress range
			count = (int) ((double) sum / downloadInfo.getFileLength() * 100 * 100);
			LogUtils.debug(App.logTag, sum + " / " + count / 100 + "%");
			try {
				sleep(800);
			} catch (Exception e) {
			}
			
		}
		// This is an exact equality check: if the loop ends short of the length, no completion is
		// shown and no message is sent.
		if(downloadInfo.getTotalDownloaded() == downloadInfo.getFileLength()) {
			downloadInfo.getNotification().contentView
				.setProgressBar(App.notificationProgressId, 10000, 10000, false);
			downloadInfo.getNotification().contentView.setTextViewText(App.notificationPercentId, "100%");
			downloadInfo.getNotification().contentView.setTextViewText(App.notificationAppNameId, 
					StringUtils.isNotEmpty(downloadInfo.getTitle()) 
					? downloadInfo.getTitle() + "下载完成！" 
							: "下载完成！");
			activity.notificationManager.notify(downloadInfo.getNotificationId(), downloadInfo.getNotification());
			downloadInfo.setStartId(4);			
			Bundle data = new Bundle();
			// The path is saveDir and fileName joined with nothing between them, so saveDir must
			// end with a separator. If the archive can't be read, the bundle stays empty but
			// message 3 is still sent.
			PackageInfo packageInfo = activity.getPackageManager().getPackageArchiveInfo(
					downloadInfo.getSaveDir() + downloadInfo.getFileName(), 
					PackageManager.GET_ACTIVITIES);
			if(packageInfo != null) {
				data.putString("packageName", packageInfo.applicationInfo.packageName);
				data.putInt("adId", downloadInfo.getAdId());
				data.putInt("notificationId", downloadInfo.getNotificationId());
			}
			sendMessage(3, data);
		}
		LogUtils.debug(App.logTag, "download thread end");		
	}
	
	private void sendMessage(int what, Bundle data) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
