/*
 * Keeps only network extras, keyed by adapter class; a second bundle for a class replaces the
 * first, and toString lists names in insertion order.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Google Mobile Ads' AdRequest (Mobile Ads SDK can't be used here): holds the network extras. */
public class AdRequest {

    private final Map<Class<?>, Bundle> networkExtras;

    private AdRequest(Builder builder) {
        networkExtras = new LinkedHashMap<>(builder.networkExtras);
    }

    @Override
    public String toString() {
        StringBuilder names = new StringBuilder();
        for (Class<?> adapter : networkExtras.keySet()) {
            if (names.length() > 0) {
                names.append(",");
            }
            names.append(adapter.getName());
        }
        return "AdRequest extras=[" + names + "]";
    }

    public static final class Builder {
        private final Map<Class<?>, Bundle> networkExtras = new LinkedHashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            this.networkExtras.put(adapterClass, networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
