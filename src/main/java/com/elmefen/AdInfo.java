/*
 * Holds one advertisement. It has the fields a server sends as JSON: id, type, weight, image, icon
 * and logo URLs with their captions, font and background colors, a background image URL and a
 * target URL. It also has runtime objects the display side attaches later, such as decoded
 * bitmaps, a background drawable, the owning layout, a click listener and an animation. parseList
 * turns a JSON array into ads by running parse on a fresh instance per element and skipping
 * elements that fail. The public prev and next links let ads be chained directly, and parse never
 * sets them. Fields parse does not reach keep their initial values, such as black text on opaque
 * white.
 */
package com.elmefen;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告
 */
public class AdInfo {

    /** 图文广告 */
    public static final int TYPE_IMAGE = 1;
    /** 纯文字广告 */
    public static final int TYPE_TEXT = 2;
    /** 下载广告 */
    public static final int TYPE_APP = 3;
    
    /** 打开网页行为 */
    public static final int ACTION_OPEN_URL = 1;
    
    /** 下载行为 */
    public static final int ACTION_DOWNLOAD = 2;

    /** 广告ID */
    private int adId = 0;
    /** 广告类型，1图片，2文字，3下载 */
    private int adType = TYPE_IMAGE;
    /** 权重 */
    private int weight = 0;

    /** 广告图片URL */
    private String imageUrl = "";
    /** 图标URL */
    private String iconUrl = "";
    /** 图标文字 */
    private String iconWord = "";

    /** 标志1图片 */
    private String logoUrl = "";
    /** 标志1文字 */
    private String logoWord = "";
    /** 标志2图片 */
    private String logo2Url = "";

    /** 广告图片 */
    private Bitmap image = null;
    /** 图标 */
    private Bitmap iconBitmap = null;
    /** 标志1图片 */
    private Bitmap logoBitmap = null;
    /** 标志2图片 */
    private Bitmap logo2Bitmap = null;

    /** 目标链接 */
    private String toUrl = "";

    /** 字体颜色 */
    private int fontColor = Color.rgb(0, 0, 0);
    /** 背景类型 */
    private int bgType = 1;
    /** 背景色 */
    private int bgColor = Color.argb(255, 255, 255, 255);
    /** 背景图 */
    private String bgImageUrl = "";
    /** 背景图 */
    private Bitmap bgBitmap = null;
    /** 背景图 */
    private BitmapDrawable bgDrawable = null;
    /**下一条*/
    public AdInfo next;
    /**上一条*/
    public AdInfo prev;

    /** 关联控件 */
    private RelativeLayout layout;
    /** 点击事件 */
    private OnClickListener clickListener;

    /** 动画 */
    private Animation animation;

    /**
     * Returns a raw List whose elements are AdInfo, in array order. An element that is not an
     * object, or that lacks a required key, throws inside the loop. The error is logged and only
     * that element is dropped, so the list can be shorter than the array, and an empty array gives
     * an empty list.
     */
    public static List parseList(JSONArray array) {
    	List list = new LinkedList();
		for(int i = 0; i < array.length(); i++) {
			try {
				// Each element gets a new instance, and add comes after parse, so a half-filled ad
				// from a failed parse is never added.
				AdInfo ad = new AdInfo();
				ad.parse(array.getJSONObject(i));
				list.add(ad);
			} catch (JSONException e) {
				LogUtils.error(App.logTag, e.getMessage());
			}
		}
		return list;
    }
    
    /**
     * Reads keys in order with getInt and getString, which throw JSONException when a key is
     * missing or has the wrong type. A throw leaves the fields set before it changed and the rest
     * untouched. Every key here is required except the two colors, which have their own try blocks
     * so a bad color never aborts the parse.
     */
    public void parse(JSONObject json) throws JSONException {
    	this.setAdId(json.getInt("id"));
		this.setAdType(json.getInt("type"));
		this.setWeight(json.getInt("weight"));
		// Weight is capped at 100 with no lower bound: 150 becomes 100, while -5 is kept.
		if(this.getWeight() > 100) {
			this.setWeight(100);
		}
		this.setImageUrl(json.getString("img_url"));
		this.setIconUrl(json.getString("icon_url"));
		this.setIconWord(json.getString("icon_word"));
		this.setLogoUrl(json.getString("logo1_url"));
		this.setLogoWord(json.getString("logo_word"));
		this.setLogo2Url(json.getString("logo2_url"));
		// font_color is read as six hex digits in RRGGBB order, so "FF8000" gives red 255, green
		// 128, blue 0. Any other length is ignored, and a missing key or a non-hex digit is caught
		// and logged. In all these cases fontColor keeps its previous value.
		try {
			String color = json.getString("font_color");
			if(StringUtils.isNotEmpty(color) && color.length() == 6) {
				int red = Integer.parseInt(color.substring(0, 2), 16);
				int green = Integer.parseInt(color.substring(2, 4), 16);
				int blue = Integer.parseInt(color.substring(4, 6), 16);
				this.setFontColor(Color.rgb(red, green, blue));
			}
		} catch (Exception e1) {
			LogUtils.error(App.logTag, e1.getMessage());
		}
		// bg_type sits outside any try, so a missing or non-integer value aborts parse here.
		this.setBgType(json.getInt("bg_type"));
		// bg_color is read as eight hex digits in AARRGGBB order, alpha first, so "80FFFFFF" gives
		// white at alpha 128. Other lengths, a missing key or bad digits leave bgColor as it was.
		try {
			String color = json.getString("bg_color");
			if(StringUtils.isNotEmpty(color) && color.length() == 8) {
				int alpha = Integer.parseInt(color.substring(0, 2), 16);
				int red = Integer.parseInt(color.substring(2, 4), 16);
				int green = Integer.parseInt(color.substring(4, 6), 16);
				int blue = Integer.parseInt(color.substring(6), 16);
				this.setBgColor(Color.argb(alpha, red, green, blue));
			}
		} catch (Exception e1) {
			LogUtils.error(App.logTag, e1.getMessage());
		}
		// Both URLs are required and are read after the colors, so a bad color never stops them
		// being read.
		this.setBgImageUrl(json.getString("bg_img_url"));
		this.setToUrl(json.getString("to_url"));
    }
    
    public Animation getAnimation() {
        return animation;
    }

    public int getBgColor() {
        return bgColor;
    }

    public Bitmap getBgBitmap() {
        return bgBitmap;
    }

    public BitmapDrawable getBgDrawable() {
        return bgDrawable;
    }

    public String getBgImageUrl() {
        return bgImageUrl;
    }

    public int getBgType() {
        return bgType;
    }

    public int getFontColor() {
        return fontColor;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIconWord() {
        return iconWord;
    }

    public int getAdId() {
        return adId;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Bitmap getLogoBitmap() {
        return logoBitmap;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public Bitmap getLogo2Bitmap() {
        return logo2Bitmap;
    }

    public String getLogo2Url() {
        return logo2Url;
    }

    public String getLogoWord() {
        return logoWord;
    }

    public OnClickListener getClickListener() {
        return clickListener;
    }

    public RelativeLayout getLayout() {
        return layout;
    }

    public String getToUrl() {
        return toUrl;
    }

    public int getAdType() {
        return adType;
    }

    /**
     * parse caps this at 100, but setWeight stores any value as given.
     */
    public int getWeight() {
        return weight;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setBgBitmap(Bitmap bgBitmap) {
        this.bgBitmap = bgBitmap;
    }

    public void setBgDrawable(BitmapDrawable bgDrawable) {
        this.bgDrawable = bgDrawable;
    }

    public void setBgImageUrl(String bgImageUrl) {
        this.bgImageUrl = bgImageUrl;
    }

    public void setBgType(int bgType) {
        this.bgType = bgType;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setIconWord(String iconWord) {
        this.iconWord = iconWord;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLogoBitmap(Bitmap logoBitmap) {
        this.logoBitmap = logoBitmap;
    }

    public void setLogo2Bitmap(Bitmap logo2Bitmap) {
        this.logo2Bitmap = logo2Bitmap;
    }

    public void setLogo2Url(String logo2Url) {
        this.logo2Url = logo2Url;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setLogoWord(String logoWord) {
        this.logoWord = logoWord;
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLayout(RelativeLayout layout) {
        this.layout = layout;
    }

    public void setToUrl(String toUrl) {
        this.toUrl = toUrl;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
