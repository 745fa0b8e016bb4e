package com.dropbox.mfsdk.callback;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

/**
 * Hands the body of the answer to the callback as text. A request that gets no answer fails with
 * code -1 and a null message.
 */
public class ApiResponseListener implements OnResponseListener<String> {
    protected final ResultCallback callback;

    public ApiResponseListener(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart(int what) {
    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        callback.onSuccess(response.get());
    }

    @Override
    public void onFailed(int what, Response<String> response) {
        callback.onFailed(-1, null);
    }

    @Override
    public void onFinish(int what) {
    }
}
