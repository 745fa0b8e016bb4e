package com.dropbox.mfsdk.enums;

/**
 * The ad format of an ad event.
 */
public enum ADType {
    rewarded, interstitial, banner;

    public String cn() {
        // cn() returns name(), so renaming a constant changes this text.
        return name();
    }
}
