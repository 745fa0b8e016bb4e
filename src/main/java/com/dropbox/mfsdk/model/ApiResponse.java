package com.dropbox.mfsdk.model;

/**
 * The backend's answer: status "success" with data, or a message and code.
 */
public class ApiResponse<T> {
    public String status;
    /**
     * Compared with IMFListener.VPN_USING; 0 when the answer has no code.
     */
    public int messageCode;
    public String message;
    public T data;
}
