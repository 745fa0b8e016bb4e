package com.dropbox.mfsdk.enums;

/**
 * The ad network of an ad event.
 */
public enum ADSource {
    admob, facebook, unity;

    /**
     * cn() returns name(), so renaming a constant changes this text.
     */
    public String cn() {
        return name();
    }
}
