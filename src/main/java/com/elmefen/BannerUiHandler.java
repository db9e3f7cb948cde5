/*
 * Handler that shows the next ad from the banner's queue each time it gets a message. It wires the
 * click listener, sets the background, builds or reuses the ad's content layout, slides the layout
 * in and sends a show report. The layout, background drawable and animation are built once per
 * AdInfo and cached on it, so later rotations reuse them. An empty queue leaves the banner
 * unchanged.
 */
package com.elmefen;

import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class BannerUiHandler extends Handler {
    
    final BannerAd banner;
    
    BannerUiHandler(BannerAd banner) {
        this.banner = banner;
    }
    
    @Override
    public void handleMessage(Message msg) {
        LogUtils.debug(App.logTag, "get update ui message");
        // next() cycles through the queue, so each message moves on to the following ad and wraps
        // after the last one.
        AdInfo ad = banner.adQueue.next();
        if (ad == null)
            return;
        LogUtils.debug(App.logTag, "ad.id:"+ad.getAdId()+" / ad.type:"+ad.getAdType()+" / ad.bgColor:"+ad.getBgColor());
        // A listener is created lazily, only for ads that have a target URL, and is kept on the
        // ad.
        if (ad.getClickListener() == null && StringUtils.isNotEmpty(ad.getToUrl())) {
            ad.setClickListener(new AdClickListener(this, ad));
        }
        
        // set onclicklistener
        if (ad.getClickListener() != null) {
            // Without a listener, the banner keeps whatever click listener it already had.
            banner.setOnClickListener(ad.getClickListener());
        }
        
        // set background: 1 = color, 2 = image
        if (ad.getBgType() == 1) {
            // Background type 1 is a solid color and type 2 is an image; any other value leaves
            // the background as it was.
            banner.setBackgroundColor(ad.getBgColor());
        }
        else if (ad.getBgType() == 2) {
            if (ad.getBgDrawable() != null) {
                banner.setBackgroundDrawable(ad.getBgDrawable());
            }
            else if (ad.getBgBitmap() != null) {
                // The bitmap is tiled horizontally to fill the banner width, and the drawable is
                // cached so later showings skip this step.
                BitmapDrawable bd = new BitmapDrawable(ad.getBgBitmap());
                bd.setTileModeX(Shader.TileMode.REPEAT);
                banner.setBackgroundDrawable(bd);
                ad.setBgDrawable(bd);
            }
        }

        // set content: type 1 = image, type 2 = icon with text
        RelativeLayout layout = ad.getLayout();
        if (layout == null) {
            // The layout is built only the first time this ad is shown; an image ad with no bitmap
            // gets an empty layout that is still cached.
            layout = new RelativeLayout(banner.context);
            if (ad.getAdType() == AdInfo.TYPE_IMAGE) {
                if (ad.getImage() != null) {
                    LogUtils.debug(App.logTag, "img bitmap is not null");
                    ImageView iv = new ImageView(banner.context);
                    iv.setImageBitmap(ad.getImage());
                    layout.addView(iv);
                }
            }
            else if (ad.getAdType() == AdInfo.TYPE_TEXT) {
                if (ad.getIconBitmap() != null) {
                    LogUtils.debug(App.logTag, "icon bitmap is not null");
                    ImageView iv = new ImageView(banner.context);
                    // The icon needs an id so the text view can be placed RIGHT_OF it.
                    iv.setId(0x01);
                    iv.setImageBitmap(ad.getIconBitmap());
                    RelativeLayout.LayoutParams params1 =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params1.addRule(RelativeLayout.CENTER_VERTICAL);
                    layout.addView(iv, params1);
                    
                    TextView tv = new TextView(banner.context);
                    // iconWord is read as HTML markup here.
                    tv.setText(Html.fromHtml(ad.getIconWord()));
                    LogUtils.debug(App.logTag, "icon world is :"+ad.getIconWord());
                    RelativeLayout.LayoutParams params2 =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params2.addRule(RelativeLayout.RIGHT_OF, iv.getId());
                    params2.setMargins(5, 0, 0, 0);
                    layout.addView(tv, params2);
                }
                else {
                    // Without an icon, the text is rendered as HTML in a transparent WebView with
                    // JavaScript off, wrapped between App.htmlHead and App.htmlTail.
                    WebView wv = new WebView(banner.context);
                    wv.setBackgroundColor(Color.argb(0, 0, 0, 0));
                    wv.getSettings().setDefaultFontSize(12);
                    wv.getSettings().setJavaScriptEnabled(false);
                    wv.loadDataWithBaseURL(null, App.htmlHead+ad.getIconWord()+App.htmlTail, "text/html", "utf-8", null);
                    RelativeLayout.LayoutParams params2 =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layout.addView(wv, params2);
                }
            }
            ad.setLayout(layout);
        }
        
        // Removing the old views keeps only one ad in the banner, and clearAnimation stops any
        // animation left on a reused layout before it is added again.
        banner.removeAllViews();
        layout.clearAnimation();
        banner.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        
        // start animation
        TranslateAnimation animation = (TranslateAnimation)ad.getAnimation();
        if (animation == null) {
            // Slides the content up from 42 pixels below its place to its final position over one
            // second.
            animation = new TranslateAnimation(0.0f, 0.0f, 42.0f, 0.0f);
            animation.setDuration(1000);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            ad.setAnimation(animation);
        }
        // The cached animation restarts on every display.
        layout.startAnimation(animation);
        
        // upload report of showing the banner
        RequestHolder requestReport = new RequestHolder();
        try {
            // A show report goes out on every display, including repeat showings of the same ad.
            requestReport.setUrl(App.baseUrl+App.logAdShowPath+
                    String.format(App.adDeviceParamsFormat,ad.getAdId(),
                            App.deviceId, App.subscriberId, App.elmefenId, App.elmefenCid,
                            App.platform, URLEncoder.encode(App.deviceModel, "utf-8"),
                            App.deviceResolution, App.osVersion, App.countryCode,
                            App.language, App.appVersion, App.sdkVersion, URLEncoder.encode(App.location, "utf-8")));
        }
        catch (UnsupportedEncodingException e) {
            // won't happen
        }
        new HttpRequestTask(requestReport).execute();
        
        LogUtils.debug(App.logTag, "update ui end");
    }

}
