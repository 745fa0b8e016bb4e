/*
 * Holds the init answer: the server list, the page and support links, a notice, the switch strings
 * and the Google and Facebook auth values.
 */
package com.dropbox.mfsdk.entry;

import java.io.Serializable;
import java.util.List;

/**
 * The init answer, cached in the prefs store under "init".
 */
public class InitResponse implements Serializable {
    public List<String> servers;
    public String facebook_page;
    public String customer;
    public String user_center;
    public String gamehub_url;
    public Notice notice;
    public String cs_ctrl;
    public String gamehub_show;
    public String assess_ctrl;
    public String theme;
    public String login_portal;
    public int google_auth;
    public int facebook_auth;
    public String sandbox_version;

    /**
     * Notice must be Serializable too, because serializing the response also writes its notice.
     */
    public static class Notice implements Serializable {
        public String content;
        public String href;
        public String force;
    }
}
