package com.dropbox.mfsdk.enums;

/**
 * The channels the login screens are themed for.
 */
public enum ChannelType {
    hms, lky, emt;

    /**
     * Matched exactly against GameConfig.channelType, so a constant's name is the channel value.
     */
    public String string() {
        return name();
    }
}
