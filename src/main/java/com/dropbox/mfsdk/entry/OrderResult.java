/*
 * Carries the backend's order id, read from its order_id field.
 */
package com.dropbox.mfsdk.entry;

public class OrderResult {
    public String order_id;
}
