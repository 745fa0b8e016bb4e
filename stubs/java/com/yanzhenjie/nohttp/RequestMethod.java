package com.yanzhenjie.nohttp;

/** Replacement for NoHttp's RequestMethod (NoHttp isn't served on any registry): the HTTP methods used. */
public enum RequestMethod {
    GET,
    POST
}
