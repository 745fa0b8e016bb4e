package com.facebook.appevents;

/** Stand-in for the Facebook SDK's AppEventsConstants (Facebook SDK can't be used here). */
public class AppEventsConstants {
    public static final String EVENT_NAME_COMPLETED_REGISTRATION = "fb_mobile_complete_registration";
    public static final String EVENT_NAME_COMPLETED_TUTORIAL = "fb_mobile_tutorial_completion";
}
