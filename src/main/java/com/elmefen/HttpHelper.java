package com.elmefen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpHelper {

	private static final String tag = "HttpManager";

	/**
	 * The request URL is baseUrl + path. The body is returned whatever the status code, so an
	 * error page comes back as text; null means an exception was thrown.
	 */
	public static String fetchText(String baseUrl, String path) {
		String body = null;
		try {
			String requestURL = baseUrl + path;
			LogUtils.debug(App.logTag, "requestURL: " + requestURL);
			HttpResponse response = null;
			HttpParams basicHttpParams = new BasicHttpParams();
			// 120000 ms is 120 seconds, for both connecting and waiting on the socket.
			HttpConnectionParams.setConnectionTimeout(basicHttpParams, 120000);
			HttpConnectionParams.setSoTimeout(basicHttpParams, 120000);
			DefaultHttpClient httpClient = new DefaultHttpClient(basicHttpParams);
			
			if (App.networkType == 3) {
				String domain = "";
				String requestPath = "";
				
				int schemeIndex = requestURL.indexOf("http://");
				if (schemeIndex >= 0) {
					String hostAndPath = requestURL.substring(schemeIndex + 7);
					int slashIndex = hostAndPath.indexOf("/");
					if (slashIndex > 0) {
						domain = hostAndPath.substring(0, slashIndex);
						requestPath = hostAndPath.substring(slashIndex);
					} else {
						domain = hostAndPath;
						requestPath = "/";
					}
				}
				
				LogUtils.debug(App.logTag, "domain:" + domain + " | path:" + requestPath);
				
				HttpHost proxyHost = new HttpHost("10.0.0.172", 80, "http");
				// The target is always port 80 over http. A port written in the URL stays part of
				// the domain string.
				HttpHost targetHost = new HttpHost(domain, 80, "http");
				
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyHost);
				
				HttpGet httpGet = new HttpGet(requestPath);
				
				// Sends only the path to the target host, with the route going through the proxy
				// set above.
				response = httpClient.execute(targetHost, httpGet);
			} else {
				HttpGet httpGet = new HttpGet(requestURL);
				response = httpClient.execute(httpGet);
			}

			HttpEntity entity = response.getEntity();
			// Headers are dumped only when logging is on at DEBUG level.
			if (LogUtils.isEnabled() == true && LogUtils.getLevel() == Log.DEBUG) {
				LogUtils.debug(App.logTag, "----------------------------------------");
				Header[] headers = response.getAllHeaders();
				for (int i = 0; i < headers.length; i++) {
					LogUtils.debug(App.logTag, headers[i].getName() + ":" + headers[i].getValue());
				}
				LogUtils.debug(App.logTag, "----------------------------------------");
			}
			
			// The body must be read before shutdown, because shutting down closes the connection
			// the entity streams from.
			body = EntityUtils.toString(entity);
			httpClient.getConnectionManager().shutdown();

			// The status is only logged after the body is read; it never changes the result.
			LogUtils.info(App.logTag, "http response status: " + response.getStatusLine().getStatusCode());

			LogUtils.debug(App.logTag, body);
		} catch (Exception e) {
			LogUtils.error(App.logTag, "Exception: " + e.toString());
		}
		return body;
	}
	
	/**
	 * BitmapFactory.decodeStream returns null for data it cannot decode, so a non-image body also
	 * gives null. Uses the same proxy split as fetchText when networkType is 3.
	 */
	public static Bitmap fetchBitmap(String url) {
		LogUtils.debug(App.logTag, url);
        Bitmap bitmap = null;
        HttpGet httpRequest = null;
        HttpParams basicHttpParams = new BasicHttpParams();
        // 设置连接超时和 Socket 超时
        HttpConnectionParams.setConnectionTimeout(basicHttpParams, 120 * 1000);
        HttpConnectionParams.setSoTimeout(basicHttpParams, 120 * 1000);
        HttpClient httpclient = new DefaultHttpClient(basicHttpParams);
        
        try {
        	if (App.networkType == 3) {
				String domain = "";
				String requestPath = "";
				
				int schemeIndex = url.indexOf("http://");
				if (schemeIndex >= 0) {
					String hostAndPath = url.substring(schemeIndex + 7);
					int slashIndex = hostAndPath.indexOf("/");
					if (slashIndex > 0) {
						domain = hostAndPath.substring(0, slashIndex);
						requestPath = hostAndPath.substring(slashIndex);
					} else {
						domain = hostAndPath;
						requestPath = "/";
					}
				}
				
				LogUtils.debug(App.logTag, "domain:" + domain + " | path:" + requestPath);
				
				HttpHost proxyHost = new HttpHost("10.0.0.172", 80, "http");
				HttpHost targetHost = new HttpHost(domain, 80, "http");
				
				httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyHost);
				
				httpRequest = new HttpGet(requestPath);
				
				HttpResponse response = httpclient.execute(targetHost, httpRequest);
		        // Any status other than 200 returns null at once; the finally block below still
		        // shuts the client down.
		        if (response.getStatusLine().getStatusCode() != 200) {
		            LogUtils.debug(App.logTag, response.getStatusLine().getStatusCode() + "");
		            return null;
		        }
		        
		        HttpEntity entity = response.getEntity();
		        if (entity == null) {
		            return null;
		        }
		        // The stream is closed and the entity consumed even if decoding throws.
		        InputStream is = null;
		        try {
		            is = entity.getContent();
		            bitmap = BitmapFactory.decodeStream(is);
		        } finally {
		            // 关闭输入流并释放实体
		            if (is != null) {
		                is.close();
		            }
		            entity.consumeContent();
		        }
        	} else {
		        httpRequest = new HttpGet(url);
		        HttpResponse response = httpclient.execute(httpRequest);
		        if (response.getStatusLine().getStatusCode() != 200) {
		            LogUtils.debug(App.logTag, response.getStatusLine().getStatusCode() + "");
		            return null;
		        }
		        
		        HttpEntity entity = response.getEntity();
		        if (entity == null) {
		            return bitmap;
		        }
		        InputStream is = null;
		        try {
		            is = entity.getContent();
		            bitmap = BitmapFactory.decodeStream(is);
		        } finally {
		            // 关闭输入流并释放实体
		            if (is != null) {
		                is.close();
		            }
		            entity.consumeContent();
		        }
        	}
        } catch (Exception e) {
        	LogUtils.error(App.logTag, e.getMessage());
            if (httpRequest != null) {
                // Aborting releases the connection held by a request that failed mid-way.
                httpRequest.abort();
            }
            bitmap = null;
        } finally {
        	// Frees the connection on every path, a non-200 reply included.
        	httpclient.getConnectionManager().shutdown();
        }
        return bitmap;
	}
}
