/*
 * AsyncTask that fetches the target item's image off the UI thread, checking a soft-reference map
 * first, then stores the bitmap on the item and its ImageView. The item is marked loaded whether
 * or not a bitmap arrived.
 */
package com.elmefen;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class BitmapLoadTask extends AsyncTask<String, Integer, Bitmap> {

    private AdImageItem target;
    
    private Map cache = new HashMap();
    
    public BitmapLoadTask(AdImageItem target) {
        this.target = target;
    }

    protected Bitmap loadBitmap(String... values) {
        LogUtils.debug(App.logTag, "in doInBackground, imgurl="+target.getUrl());
        // The URL comes from the target, not from the execute arguments; a soft reference that has
        // been cleared falls through to a network fetch.
        if (cache.containsKey(target.getUrl())) {
            SoftReference ref = (SoftReference)cache.get(target.getUrl());
            Bitmap bm = (Bitmap)ref.get();
            if (bm != null) {
                LogUtils.debug(App.logTag, "get bitmap from cache");
                return bm;
            }
        }
        Bitmap bm = HttpHelper.fetchBitmap(target.getUrl());
        if (bm != null) {
            LogUtils.debug(App.logTag, "get bitmap from remote success");
            // Only successful fetches are cached; a null result is retried on the next load.
            cache.put(target.getUrl(), new SoftReference(bm));
        }
        return bm;
    }

    protected void showBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            target.setBitmap(bitmap);
            if (target.getImageView() != null) {
                target.getImageView().setImageBitmap(bitmap);
            }
        }
        else {
            LogUtils.debug(App.logTag, "bitmap is null");
        }
        // This runs on failure too, leaving the item's bitmap unchanged.
        target.setLoaded(true);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        showBitmap(bitmap);
    }

    @Override
    protected Bitmap doInBackground(String... values) {
        return loadBitmap(values);
    }
}
