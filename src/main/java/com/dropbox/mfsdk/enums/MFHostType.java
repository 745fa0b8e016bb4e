package com.dropbox.mfsdk.enums;

/**
 * The backends MF.setEnv can point the SDK at.
 */
public enum MFHostType {
    pro_hk, pro_ko, pro_chess, pro_us_eu, verify_tw
}
