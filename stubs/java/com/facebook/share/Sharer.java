package com.facebook.share;

/** Stand-in for the Facebook SDK's Sharer (Facebook SDK can't be used here). */
public interface Sharer {

    class Result {
    }
}
