/*
 * Holds the SDK's hosts as mutable static state and builds each endpoint URL by appending a fixed
 * path to the current host at call time. Because of that, later calls pick up changes made by
 * setHOST, setHostType or the deprecated setters. baseHost serves the REST endpoints, tjHost
 * serves EventLog, and xtjHost serves the XTJ calls. The boolean flags record a fixed deployment;
 * HostSelector reads them to probe only one host.
 */
package com.dropbox.mfsdk.request;

import com.dropbox.mfsdk.base.AppConfig;
import com.dropbox.mfsdk.enums.MFHostType;

public class RemoteRequestUrl {
    /**
     * Used only by EventLog. Of the setters, only pro_us_eu changes it.
     */
    private static String tjHost = "https://stats.platform.example";
    /**
     * Used by the XTJ endpoints. pro_ko and pro_us_eu replace it.
     */
    private static String xtjHost = "https://events.platform.example";


    /**
     * When true, gameHub returns the dev hub and HostSelector probes only the current base host.
     */
    public static boolean IsDebug;

    public static boolean IsChessClass;
    public static boolean IsTwCheck;

    public static boolean IsKoLocal;
    public static boolean IsUsEu;

    /**
     * Overwritten by HostSelector with the probed host, so later calls follow whichever host
     * answered.
     */
    private static String baseHost = "https://main.example";
    /**
     * FB_Page, Customer and User_Center are filled from the init response and stay empty until an
     * init answers with success.
     */
    public static String FB_Page = "";
    public static String Customer = "";
    public static String User_Center = "";
    /**
     * Replaced only by a non-empty gamehub_url from init.
     */
    public static String gameHubUrl = "https://hub.platform.example";



    public static final String customerUrl() {
        // Empty before a successful init.
        return Customer;
    }

    public static final String gameHub(){
        // In debug mode gameHubUrl, including any value from init, is ignored.
        if(IsDebug){
            return "https://devhub.platform.example";
        }
        return gameHubUrl;
    }


    public static final String Init() {
        return baseHost + "/rest/v2/init";
    }
    public static final String Agreement() {
        return baseHost + "/rest/v2/games/agreement";
    }

    public static final String Login() {
        return baseHost + "/rest/v2.1/passport/signin";
    }

    public static final String TryLogin() {
        return baseHost + "/rest/v2.1/passport/try";
    }

    public static final String AutoLogin() {
        // Returns the versioned root with a trailing slash rather than a full endpoint.
        return baseHost + "/rest/v2/";
    }

    public static final String FbLogin2(){
        return baseHost + "/rest/v2.1/passport/login_facebook";
    }

    public static final String FBLogin() {
        return baseHost + "/rest/v2/passport/facebook";
    }

    public static final String Register() {
        return baseHost + "/rest/v2.1/passport/signup";
    }

    public static final String ForgotPassword() {
        return baseHost + "/rest/v2/passport/reset";
    }




    public static final String CsMsg() {
        return baseHost + "/rest/v2/cs_messages";
    }

    public static final String CsMsgNew() {
        return baseHost + "/rest/v2/messages";
    }

    public static final String GPGPNotify() {
        return baseHost + "/rest/v2/pay/notify/GooglePlay";
    }
    public static final String AmazonNotify(){
        return baseHost + "/rest/v2/pay/notify/Amazon";
    }

    public static final String OneStoreNotify(){
        return baseHost + "/rest/v2/pay/notify/OneStore";
    }


    public static final String Log() {
        return baseHost + "/rest/v2/log/android";
    }

    public static final String Mol() {
        return baseHost + "/rest/v2/pay/mol";
    }

    public static final String localCountry() {
        return baseHost + "/rest/v2.1/country";
    }

    public static final String plugin() {
        return baseHost +"/rest/v2/games/plugin";
    }

    public static final String JSGG() {
        return baseHost + "/rest/v2.1/passport/google";
    }

    public static final String JSFB() {
        return baseHost + "/mobile/v1/passport/facebook";
    }

    public static final String GoogleLogin() {
        return baseHost + "/rest/v2.1/passport/login_google";
    }

    public static final String GetOrder() {
        return baseHost + "/rest/v2/order/id";
    }

    public static final String GetGPOrder() {return baseHost + "/rest/v2/order/create";}

    public static final String PayCenter() {
        return baseHost + "/rest/v2/pay";
    }

    public static final String XTJ_Init() {
        return xtjHost + "/api/v1/service/init";
    }

    public static final String XTJ_Event() {
        return xtjHost + "/api/v1/service/event";
    }

    public static final String EventLog() {
        return tjHost + "/api/platform/event";
    }

    public static String getHOST(){
        return  baseHost;
    }

    public static void setHOST(String host){
        baseHost = host;
    }


    public static void setHostType(MFHostType hostType){
        // Flags are set but never cleared, so a second call with another type leaves the earlier
        // flag set. pro_hk and unlisted types set no flag, and HostSelector then probes its host
        // list.
        switch (hostType){
            case pro_hk:
                baseHost = "https://main.example";
                break;
            case pro_ko:
                baseHost = "https://sdk.ko.platform.example";
                xtjHost = "https://events.ko.platform.example";
                IsKoLocal = true;
                break;
            case pro_chess:
                baseHost = "https://partner.example";
                IsChessClass = true;
                break;
            case pro_us_eu:
                baseHost = "https://west.platform.example";
                tjHost = "https://stats.west.platform.example";
                xtjHost = "https://events.west.platform.example";
                IsUsEu = true;
                break;
            case verify_tw:
                baseHost = "https://sdk.tw.platform.example";
                IsTwCheck = true;
                // This type also turns off XTJ reporting through AppConfig.
                AppConfig.isXtjEnabled = false;
                break;
            default:
                break;
        }
    }

    @Deprecated
    public static void setDebug(boolean isDebug) {
        // Passing false clears the flag but leaves baseHost unchanged, and the same holds for the
        // other deprecated setters.
        IsDebug = isDebug;
        if(IsDebug){
            baseHost = "https://dev.platform.example";
        }
    }



    @Deprecated
    public static void setChessClass(boolean isChess) {
        IsChessClass = isChess;
        if(IsChessClass){
            baseHost = "https://partner.example";
        }
    }

    @Deprecated
    public static void setTwCheck(boolean isTwCheck) {
        IsTwCheck = isTwCheck;
        if(IsTwCheck){
            baseHost = "https://sdk.tw.platform.example";
        }
    }

    @Deprecated
    public static void setKoLocal(boolean isKoLocal) {
        IsKoLocal = isKoLocal;
        if(IsKoLocal){
            baseHost = "https://sdk.ko.platform.example";
        }
    }
}
