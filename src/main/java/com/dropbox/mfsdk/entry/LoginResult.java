package com.dropbox.mfsdk.entry;

/**
 * The auto-login answer, which MF re-signs and hands to the game.
 */
public class LoginResult {
    /**
     * Field names match the answer's JSON keys.
     */
    public String uuid;
    public String username;
}
