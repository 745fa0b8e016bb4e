package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Replacement for NoHttp's NoHttp entry point (NoHttp isn't served on any registry): string
 * requests over HttpURLConnection, run by request queues with worker threads.
 */
public final class NoHttp {
    private static final AtomicInteger PENDING = new AtomicInteger();
    private static volatile InitializationConfig config;

    private NoHttp() {
    }

    public static void initialize(InitializationConfig initializationConfig) {
        config = initializationConfig;
    }

    /** The configuration from initialize, or the defaults when it was never called. */
    public static InitializationConfig getInitializeConfig() {
        InitializationConfig current = config;
        return current != null ? current : InitializationConfig.defaults();
    }

    public static Request<String> createStringRequest(String url) {
        return createStringRequest(url, RequestMethod.GET);
    }

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new Request<String>(url, method);
    }

    public static RequestQueue newRequestQueue(int threadCount) {
        return new RequestQueue(threadCount, PENDING);
    }

    /**
     * Hook for the app's start and tests (not part of NoHttp): the number of requests, across every
     * queue, that are waiting, running, or whose final callback has not yet run on the main looper.
     */
    public static int pendingRequests() {
        return PENDING.get();
    }
}
