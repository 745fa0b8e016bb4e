package com.dropbox.mfsdk.network;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

/**
 * Singleton holding the shared NoHttp request queue (three worker threads).
 */

public class RequestManager {
    /**
     * Created once in the private constructor and shared by every caller, so all SDK requests
     * share the same three worker threads.
     */
    private RequestQueue requestQueue;
    private static RequestManager instance;

    /**
     * Private so that getInstance is the only way to obtain the queue.
     */
    private RequestManager() {
        requestQueue = NoHttp.newRequestQueue(3);
    }

    /**
     * The whole check runs under the class lock, so concurrent first calls still create exactly
     * one instance.
     */
    public static RequestManager getInstance() {
        synchronized (RequestManager.class) {
            if (instance == null) {
                synchronized (RequestManager.class) {
                    if (instance == null) {
                        instance = new RequestManager();
                    }
                }
            }
            return instance;
        }
    }

    /**
     * @return true when no request is queued or running
     */
    public boolean isIdle() {
        return requestQueue.unFinishSize() == 0 && requestQueue.unStartSize() == 0;
    }

    /**
     * add request into queue
     *
     * @param what
     * @param request
     */
    public <T> void addRequest(int what, Request<T> request, OnResponseListener listener) {
        requestQueue.add(what, request, listener);
    }


}
