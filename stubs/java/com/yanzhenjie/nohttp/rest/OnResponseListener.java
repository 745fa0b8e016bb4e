package com.yanzhenjie.nohttp.rest;

/** Replacement for NoHttp's OnResponseListener (NoHttp isn't served on any registry): callbacks on the main looper. */
public interface OnResponseListener<T> {
    void onStart(int what);

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
