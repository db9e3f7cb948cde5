package com.elmefen;

import android.os.Handler;

public interface AdLoader {
    void load(Handler adHandler, AdQueue adList, String channelId);
}
