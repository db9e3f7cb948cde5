/*
 * Holds one ad image: the downloaded bitmap, the ImageView that shows it, its source URL and
 * whether loading succeeded. The class has only getters and setters; url starts as "" and loaded
 * starts as false.
 */
package com.elmefen;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 广告图片项
 */
public class AdImageItem {

	/** Image */
	private Bitmap bitmap;
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	/** 显示用的ImageView */
	private ImageView imageView;
	public ImageView getImageView() {
		return imageView;
	}
	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}
	
	/** 图片URL */
	private String url = "";
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	/** 是否加载成功 */
	private boolean loaded = false;
	public boolean getLoaded() {
		return loaded;
	}
	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
}
