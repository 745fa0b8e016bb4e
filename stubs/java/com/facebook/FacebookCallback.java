package com.facebook;

/** Stand-in for the Facebook SDK's FacebookCallback (Facebook SDK can't be used here). */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
