package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Replacement for NoHttp's RequestQueue (NoHttp isn't served on any registry): daemon worker
 * threads take requests in order and run them with HttpURLConnection; the listener gets onStart,
 * then onSucceed (2xx, body as text) or onFailed (IOException after the retries, or another
 * status; get() is null), then onFinish, all posted to the main looper. A request counts as
 * unfinished from pick-up until just before its onFinish runs. cancelAll drops the waiting
 * requests and suppresses every later callback of the unfinished ones; stop ends the worker threads
 * once they are idle.
 */
public class RequestQueue {
    private final Object lock = new Object();
    private final LinkedList<Work<?>> waiting = new LinkedList<>();
    private final List<Work<?>> unfinished = new ArrayList<>();
    private final AtomicInteger pending;
    private boolean stopped;

    /** pending is the shared count behind NoHttp.pendingRequests(). */
    public RequestQueue(int threadCount, AtomicInteger pending) {
        this.pending = pending;
        for (int i = 0; i < threadCount; i++) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    work();
                }
            }, "NoHttp-worker-" + i);
            worker.setDaemon(true);
            worker.start();
        }
    }

    public <T> void add(int what, Request<T> request, OnResponseListener<T> listener) {
        pending.incrementAndGet();
        synchronized (lock) {
            waiting.addLast(new Work<T>(what, request, listener));
            lock.notify();
        }
    }

    public void cancelAll() {
        int dropped;
        synchronized (lock) {
            dropped = waiting.size();
            waiting.clear();
            for (Work<?> work : unfinished) {
                work.canceled = true;
            }
        }
        pending.addAndGet(-dropped);
        Logger.d("cancelAll: " + dropped + " waiting dropped");
    }

    public void stop() {
        synchronized (lock) {
            stopped = true;
            lock.notifyAll();
        }
    }

    public int unFinishSize() {
        synchronized (lock) {
            return unfinished.size();
        }
    }

    public int unStartSize() {
        synchronized (lock) {
            return waiting.size();
        }
    }

    private void work() {
        while (true) {
            Work<?> work;
            synchronized (lock) {
                while (waiting.isEmpty()) {
                    if (stopped) {
                        return;
                    }
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                work = waiting.removeFirst();
                unfinished.add(work);
            }
            run(work);
        }
    }

    private <T> void run(final Work<T> work) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!work.canceled) {
                    work.listener.onStart(work.what);
                }
            }
        });
        final String body = execute(work.request);
        post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                try {
                    try {
                        if (!work.canceled) {
                            if (body != null) {
                                work.listener.onSucceed(work.what, new Response<T>((T) body));
                            } else {
                                work.listener.onFailed(work.what, new Response<T>(null));
                            }
                        }
                    } finally {
                        synchronized (lock) {
                            unfinished.remove(work);
                        }
                    }
                    if (!work.canceled) {
                        work.listener.onFinish(work.what);
                    }
                } finally {
                    pending.decrementAndGet();
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Runs the request; returns the body of a 2xx answer, or null on failure. */
    private static String execute(Request<?> request) {
        InitializationConfig config = com.yanzhenjie.nohttp.NoHttp.getInitializeConfig();
        String query = request.encodedParams();
        String url = request.url;
        byte[] form = null;
        if (request.method == RequestMethod.GET) {
            if (!query.isEmpty()) {
                url = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
            }
        } else {
            form = query.getBytes(StandardCharsets.UTF_8);
        }
        Logger.d("Request " + request.method + " " + url + (form != null ? " form: " + query : ""));
        int attempts = config.getRetry() + 1;
        for (int attempt = 1; ; attempt++) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    connection.setConnectTimeout(config.getConnectionTimeout());
                    connection.setReadTimeout(config.getReadTimeout());
                    connection.setRequestMethod(request.method.name());
                    for (Map.Entry<String, String> header : config.getHeaders().entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    if (form != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type",
                                "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(form);
                        out.close();
                    }
                    int code = connection.getResponseCode();
                    String body = read(code >= 400 ? connection.getErrorStream() : connection.getInputStream());
                    Logger.d("Response " + code + " " + url + ": " + body);
                    // Only a 2xx status reaches onSucceed here; any other status comes back as
                    // null and goes to onFailed with no status code. NoHttp, by contrast, calls
                    // onSucceed for every answer the server gives, whatever its status, and leaves
                    // onFailed for exceptions.
                    return code >= 200 && code < 300 ? body : null;
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                Logger.d("Request failed (attempt " + attempt + " of " + attempts + ") " + url + ": " + e);
                if (attempt >= attempts) {
                    return null;
                }
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The body is always decoded as UTF-8, and the Content-Type charset of the answer is
            // ignored. NoHttp's string request takes the charset from that header.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static final class Work<T> {
        final int what;
        final Request<T> request;
        final OnResponseListener<T> listener;
        volatile boolean canceled;

        Work(int what, Request<T> request, OnResponseListener<T> listener) {
            this.what = what;
            this.request = request;
            this.listener = listener;
        }
    }
}
