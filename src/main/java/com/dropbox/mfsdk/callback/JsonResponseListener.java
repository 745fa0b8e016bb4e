package com.dropbox.mfsdk.callback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dropbox.mfsdk.myinterface.IMFListener;
import com.yanzhenjie.nohttp.rest.Response;

/**
 * Reads the backend's answer {status, messageCode, message, data}: "success" hands data over as
 * the callback's type, messageCode VPN_USING is the VPN refusal, anything else a failure with the
 * backend's code and message.
 */
public class JsonResponseListener extends ApiResponseListener {

    public JsonResponseListener(ResultCallback callback) {
        super(callback);
    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        JSONObject answer;
        try {
            // A body that isn't a JSON object fails with code -1 and the parser's message.
            answer = JSON.parseObject(response.get());
        } catch (Exception e) {
            callback.onFailed(-1, e.getMessage());
            return;
        }
        // Data is read before the status because both success and the VPN refusal hand it on.
        Object data = answer.getObject("data", callback.dataType());
        // fastjson's getIntValue gives 0 when messageCode is absent.
        int code = answer.getIntValue("messageCode");
        if ("success".equals(answer.getString("status"))) {
            callback.onSuccess(data);
        } else if (code == IMFListener.VPN_USING) {
            callback.onVpnDisable(code, data, answer.getString("message"));
        } else {
            callback.onFailed(code, answer.getString("message"));
        }
    }
}
