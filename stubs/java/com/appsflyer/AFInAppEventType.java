package com.appsflyer;

/** Stand-in for AppsFlyer's AFInAppEventType (AppsFlyer SDK can't be used here). */
public class AFInAppEventType {
    public static final String LOGIN = "af_login";
    public static final String COMPLETE_REGISTRATION = "af_complete_registration";
    public static final String PURCHASE = "af_purchase";
    public static final String TUTORIAL_COMPLETION = "af_tutorial_completion";
}
