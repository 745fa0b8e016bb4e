package com.facebook;

/** Stand-in for the Facebook SDK's FacebookException (Facebook SDK can't be used here). */
public class FacebookException extends RuntimeException {
}
