package com.facebook.share.model;

/** Stand-in for the Facebook SDK's ShareContent (Facebook SDK can't be used here): common base of shared content. */
public abstract class ShareContent {
}
