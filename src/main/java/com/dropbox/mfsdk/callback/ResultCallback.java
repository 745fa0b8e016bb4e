package com.dropbox.mfsdk.callback;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * The outcome of one backend request. onSuccess(T) receives the answer's data as the type the
 * subclass names. onSuccess(String) receives a body handed over as text; unless the subclass takes
 * the text itself, the text is read as that type.
 */
public abstract class ResultCallback<T> {

    public abstract void onSuccess(T data);

    @SuppressWarnings("unchecked")
    public void onSuccess(String data) {
        // The cast is unchecked; parseObject has already built an instance of dataType().
        onSuccess((T) JSON.parseObject(data, dataType()));
    }

    public void onFailed(int code, String msg) {
    }

    /**
     * The backend refused the login because a VPN is in use. Without an override it is a failure.
     */
    public void onVpnDisable(int code, T data, String msg) {
        onFailed(code, msg);
    }

    /**
     * The type argument the subclass gives, or String when it gives none.
     */
    Type dataType() {
        // Walks up from the concrete class, so a subclass of a subclass still finds its type
        // argument; an anonymous new ResultCallback<AuthResult>(){} gives AuthResult on the first
        // step.
        for (Class<?> c = getClass(); c != ResultCallback.class; c = c.getSuperclass()) {
            if (c.getGenericSuperclass() instanceof ParameterizedType) {
                return ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
            }
        }
        // Reached when no class between the concrete class and ResultCallback gives a type
        // argument.
        return String.class;
    }
}
