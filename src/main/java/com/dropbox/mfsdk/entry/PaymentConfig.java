package com.dropbox.mfsdk.entry;

/**
 * The ISO 4217 currency purchases are tracked in, given to MF.AppInit.
 */
public class PaymentConfig {
    /**
     * Null until set; there is no default currency.
     */
    public static String currency;
}
