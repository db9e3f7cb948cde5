/*
 * Contract for loading ads from a result string into an AdQueue through a Handler.
 */
package com.elmefen;

import android.os.Handler;

public interface AdLoader {
    void load(Handler handler, AdQueue adQueue, String result);
}
