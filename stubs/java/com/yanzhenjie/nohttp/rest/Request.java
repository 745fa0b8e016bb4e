package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Replacement for NoHttp's Request (NoHttp isn't served on any registry): a URL, a method and form
 * parameters; each value is sent as String.valueOf(value), so null becomes "null".
 */
public class Request<T> {
    final String url;
    final RequestMethod method;
    private final Map<String, String> params = new LinkedHashMap<>();

    public Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public void add(Map<String, ?> values) {
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            params.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    /** The parameters as application/x-www-form-urlencoded UTF-8 text ("" when there are none). */
    String encodedParams() {
        StringBuilder text = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (text.length() > 0) {
                    text.append('&');
                }
                text.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return text.toString();
    }
}
