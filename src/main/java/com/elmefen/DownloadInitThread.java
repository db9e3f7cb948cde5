/*
 * Probes a download before it starts. It opens a GET connection to the file's URL, either directly
 * or, when App.networkType is 3, through a gateway host, and stores Content-Length in
 * DownloadInfo. It sends message 1 to the DownloadHandler only when that length is known and at
 * least 10000 bytes; errors and short or unknown lengths send nothing. Any connection that was
 * opened is closed in the finally block.
 */
package com.elmefen;

import android.os.Bundle;
import android.os.Message;

import java.net.HttpURLConnection;
import java.net.URL;

class DownloadInitThread extends Thread {

	private DownloadHandler handler;
	private DownloadInfo downloadInfo;
	final AdShowActivity activity;
	
	public DownloadInitThread(AdShowActivity activity, DownloadHandler handler, DownloadInfo downloadInfo) {
		this.activity = activity;
		this.handler = handler;
		this.downloadInfo = downloadInfo;
	}
	
	@Override
	public void run()  {
		LogUtils.debug(App.logTag, "download init thread start");
		HttpURLConnection conn = null;
		try {
			if(App.networkType == 3) {
				String domain = "";
				String path = "";
				String uri = downloadInfo.getUrlString();
				// split the url into domain and path, connect through the 10.0.0.172 gateway
				// and pass the original domain in X-Online-Host
				int prefixLen = "http://".length();
				int beginIndex = uri.indexOf("http://");
				if(beginIndex >= 0) {
					uri = uri.substring(beginIndex + prefixLen);
					beginIndex = uri.indexOf("/");
					if(beginIndex > 0) {
						domain = uri.substring(0,beginIndex);
						path = uri.substring(beginIndex);
					} else {
						domain = uri;
						path = "/";
					}
				}
				LogUtils.debug(App.logTag, "domain:" + domain + " | path:" + path);
				URL newUrl = new URL("http://" + "10.0.0.172" + path);
				conn = (HttpURLConnection) newUrl.openConnection();
				conn.setRequestProperty("X-Online-Host", domain);
			} else {
				URL url = new URL(downloadInfo.getUrlString());
				// Only this branch stores the parsed URL into downloadInfo.
				downloadInfo.setUrl(url);
				conn = (HttpURLConnection) url.openConnection();
			}
			conn.setConnectTimeout(60000);
			conn.setRequestMethod("GET");
			// getContentLength makes the request and returns -1 when the server sends no length.
			downloadInfo.setFileLength(conn.getContentLength());
			LogUtils.debug(App.logTag, "fileSize:" + downloadInfo.getFileLength());
			if(downloadInfo.getFileLength() == -1 ||
					downloadInfo.getFileLength() < 10000) {
				return;
			}
			sendMessage(1, null);
		} catch (Exception e) {
			LogUtils.error(App.logTag, e.getMessage());
		} finally {
			// Only the length was read, so the connection is let go.
			if (conn != null) conn.disconnect();
		}
		LogUtils.debug(App.logTag, "download init thread end");
	}
	
	private void sendMessage(int what, Bundle data) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
