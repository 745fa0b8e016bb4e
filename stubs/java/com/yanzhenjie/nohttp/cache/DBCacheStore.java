package com.yanzhenjie.nohttp.cache;

import android.content.Context;

/** Replacement for NoHttp's DBCacheStore (NoHttp isn't served on any registry): no caching is done. */
public class DBCacheStore {
    public DBCacheStore(Context context) {
    }

    public DBCacheStore setEnable(boolean enable) {
        return this;
    }
}
