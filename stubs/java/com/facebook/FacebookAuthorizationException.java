package com.facebook;

/** Stand-in for the Facebook SDK's FacebookAuthorizationException (Facebook SDK can't be used here). */
public class FacebookAuthorizationException extends FacebookException {
}
