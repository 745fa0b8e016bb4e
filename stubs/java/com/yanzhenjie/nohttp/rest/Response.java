package com.yanzhenjie.nohttp.rest;

/** Replacement for NoHttp's Response (NoHttp isn't served on any registry): the body, or null on failure. */
public class Response<T> {
    private final T result;

    Response(T result) {
        this.result = result;
    }

    public T get() {
        return result;
    }
}
