/*
 * AsyncTask that fetches text for one RequestHolder in the background, stores the response as its
 * body and marks it loaded.
 */
package com.elmefen;

import android.os.AsyncTask;

public class HttpRequestTask extends AsyncTask<Object, Integer, Boolean> {

    private RequestHolder request; 

    public HttpRequestTask(RequestHolder request) {
        this.request = request;
    }

    protected Boolean doInBackground(final Object... o) {
        LogUtils.debug(App.logTag, "in doInBackground, url="+request.getUrl());
        // result is never changed, so the task always returns false; the outcome is recorded only
        // on the holder.
        boolean result = false;
        if (StringUtils.isNotEmpty(request.getUrl())) {
            String res = HttpHelper.fetchText(request.getUrl(), "");
            if (res != null) {
                request.setBody(res);
            }
        }
        // Loaded is set even for an empty URL or a failed fetch, with the body left as it was.
        request.setLoaded(true);
        LogUtils.debug(App.logTag, "out doInBackground, result="+request.getBody());
        return result;

    }
}
