package com.appsflyer;

/** Stand-in for AppsFlyer's AFInAppEventParameterName (AppsFlyer SDK can't be used here). */
public class AFInAppEventParameterName {
    public static final String CONTENT_ID = "af_content_id";
    public static final String CONTENT_TYPE = "af_content_type";
    public static final String CURRENCY = "af_currency";
    public static final String CUSTOMER_USER_ID = "af_customer_user_id";
    public static final String REGISTRATION_METHOD = "af_registration_method";
    public static final String REVENUE = "af_revenue";
}
