package com.dropbox.mfsdk.entry;

/**
 * The channel this build of the SDK is for; empty for the default channel.
 */
public class GameConfig {
    /**
     * Compared with ChannelType names; any other value, empty included, keeps the default login
     * screen.
     */
    public static String channelType = "";
}
