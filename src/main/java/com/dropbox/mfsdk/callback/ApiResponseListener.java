package com.dropbox.mfsdk.callback;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.utils.DeviceUtils;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

/**
 * Hands the body of the answer to the callback as text. A request that gets no answer fails with
 * code -1 and the network error text (mf_net_exception): the failure's message is toasted as it is
 * (MF.LoginFail), and a toast can't show a null text.
 */
public class ApiResponseListener implements OnResponseListener<String> {
    /**
     * Kept for subclasses, which report through the same callback.
     */
    protected final ResultCallback callback;

    public ApiResponseListener(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart(int what) {
    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        // The argument is a String, so overload resolution picks onSuccess(String), which parses
        // the text into the callback's type unless a subclass overrides it.
        callback.onSuccess(response.get());
    }

    @Override
    public void onFailed(int what, Response<String> response) {
        // The response's own error is dropped; every failed request reports the same localized
        // text.
        callback.onFailed(-1, DeviceUtils.getStringResource(MF.mContext, "mf_net_exception"));
    }

    @Override
    public void onFinish(int what) {
    }
}
