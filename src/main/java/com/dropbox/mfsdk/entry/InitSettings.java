package com.dropbox.mfsdk.entry;

/**
 * The switches the init answer sets (HostSelector): the notice shown before login, the customer
 * service type, the game hub and evaluation switches and the theme.
 */
public class InitSettings {
    /**
     * These start empty, not null, so calling equals on them or concatenating them before init
     * can't throw.
     */
    public static String noticeContent = "";
    public static String noticeHref = "";
    /**
     * "on" keeps showing the notice in place of the login.
     */
    public static String noticeForce = "";
    public static String csCtrl = "";
    public static String gamehubShow = "";
    public static String assessCtrl = "";
    public static String theme = "";

    public static String describe() {
        // One line for logging.
        return "notice=" + noticeContent + ", href=" + noticeHref + ", force=" + noticeForce
                + ", cs=" + csCtrl + ", hub=" + gamehubShow + ", assess=" + assessCtrl + ", theme=" + theme;
    }
}
