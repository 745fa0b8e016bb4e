/*
 * Receives the located country, or a failure message, from a lookup.
 */
package com.dropbox.mfsdk.myinterface;

import com.dropbox.mfsdk.entry.CountryInfo;

public interface OnLocalCountryListener {
    void onSuccess(CountryInfo countryInfo);

    void onFailure(String msg);
}
