/*
 * A purchase record built once through Builder, which fills extInfo, orderTime, uuid, channel and
 * payType. The order id and notified flag are set afterwards on the built object through chainable
 * setters. Being Serializable lets it be stored as an object.
 */
package com.dropbox.mfsdk.entry;

import java.io.Serializable;

/**
 * A Google order kept under its sku until the purchase is consumed.
 */
public class OrderInfo implements Serializable {
    private String extInfo;
    private String orderTime;
    private String uuid;
    private String channel;
    private String payType;
    private String orderId;
    /**
     * False until setNotified(true) is called.
     */
    private boolean notified;

    public String getExtInfo() {
        return extInfo;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * The price, which MF.GooglePay stores as the pay type.
     */
    public String getPrice() {
        return payType;
    }

    public boolean isNotified() {
        return notified;
    }

    public OrderInfo setNotified(boolean notified) {
        this.notified = notified;
        return this;
    }

    public OrderInfo setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public OrderInfo setOrderTime(String orderTime) {
        this.orderTime = orderTime;
        return this;
    }

    public static class Builder {
        /**
         * Each builder owns exactly one OrderInfo, and every builder method writes straight into
         * it.
         */
        private final OrderInfo info = new OrderInfo();

        public Builder extInfo(String extInfo) {
            info.extInfo = extInfo;
            return this;
        }

        public Builder orderTime(String orderTime) {
            info.orderTime = orderTime;
            return this;
        }

        public Builder uuid(String uuid) {
            info.uuid = uuid;
            return this;
        }

        public Builder channel(String channel) {
            info.channel = channel;
            return this;
        }

        public Builder payType(String payType) {
            info.payType = payType;
            return this;
        }

        /**
         * No copy is made: calling build twice gives the same instance, and builder calls made
         * after build still change that object.
         */
        public OrderInfo build() {
            return info;
        }
    }
}
