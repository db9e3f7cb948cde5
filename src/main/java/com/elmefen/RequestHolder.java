/*
 * Carries one request's URL and, once the request is done, its response body and a loaded flag.
 * body and loaded are volatile, so a write on one thread is seen by reads on another.
 */
package com.elmefen;

/**
 * 请求实体
 */
public class RequestHolder {

	/** Url */
	private String url = "";
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	/** 响应内容 */
	private volatile String body = "";
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	
	/** 加载标记 */
	private volatile boolean loaded = false;
	public boolean getLoaded() {
		return loaded;
	}
	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
}
