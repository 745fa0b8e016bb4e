package com.yanzhenjie.nohttp.cookie;

import android.content.Context;

/** Replacement for NoHttp's DBCookieStore (NoHttp isn't served on any registry): no cookies are kept. */
public class DBCookieStore {
    public DBCookieStore(Context context) {
    }

    public DBCookieStore setEnable(boolean enable) {
        return this;
    }
}
