package com.dropbox.mfsdk.entry;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A login or sign-up answer: the session token and the registration details.
 */
public class AuthResult {
    /**
     * LoginChooserView stores this under the prefs key "token".
     */
    public String token;
    /**
     * 1 when this login created the account.
     */
    @JSONField(name = "new")
    public int new_;
    public String time;
    public String ip;
    /**
     * The same country fields as CountryInfo.
     */
    public String country_code;
    public String country_name;
}
