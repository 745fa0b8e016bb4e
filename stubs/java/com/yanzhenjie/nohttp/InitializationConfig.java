package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.cache.DBCacheStore;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Replacement for NoHttp's InitializationConfig (NoHttp isn't served on any registry): timeouts,
 * common headers and retry count for every request. Cache and cookie stores are accepted but not
 * used (the app disables both).
 */
public final class InitializationConfig {
    private final int connectionTimeout;
    private final int readTimeout;
    private final int retry;
    private final Map<String, String> headers;

    private InitializationConfig(int connectionTimeout, int readTimeout, int retry, Map<String, String> headers) {
        this.connectionTimeout = connectionTimeout;
        this.readTimeout = readTimeout;
        this.retry = retry;
        // Copying then wrapping the headers means later builder changes and callers of getHeaders
        // cannot alter a built config.
        this.headers = Collections.unmodifiableMap(new LinkedHashMap<>(headers));
    }

    /** The configuration used when initialize was never called: 10 s, 10 s, no retry, no headers. */
    static InitializationConfig defaults() {
        return new InitializationConfig(10000, 10000, 0, Collections.<String, String>emptyMap());
    }

    /**
     * The context is ignored.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getRetry() {
        return retry;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public static final class Builder {
        private int connectionTimeout = 10000;
        private int readTimeout = 10000;
        private int retry;
        private final Map<String, String> headers = new LinkedHashMap<>();

        private Builder() {
        }

        public Builder connectionTimeout(int timeout) {
            this.connectionTimeout = timeout;
            return this;
        }

        public Builder readTimeout(int timeout) {
            this.readTimeout = timeout;
            return this;
        }

        public Builder cacheStore(DBCacheStore cacheStore) {
            return this;
        }

        public Builder cookieStore(DBCookieStore cookieStore) {
            return this;
        }

        public Builder addHeader(String key, String value) {
            // A repeated key replaces the earlier value but keeps its first position in the
            // LinkedHashMap.
            headers.put(key, value);
            return this;
        }

        public Builder retry(int count) {
            this.retry = count;
            return this;
        }

        public InitializationConfig build() {
            return new InitializationConfig(connectionTimeout, readTimeout, retry, headers);
        }
    }
}
