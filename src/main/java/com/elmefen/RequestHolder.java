package com.elmefen;

/**
 * 请求实体
 */
public class RequestHolder {

	/** Url */
	private String url = "";
	/**
	 * The URL fetched by HttpRequestTask. An empty value means no URL was built.
	 */
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	/** 标签 */
	private volatile String label = "";
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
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
