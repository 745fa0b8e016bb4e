package com.dropbox.mfsdk.entry;

/**
 * The country the backend locates this device in.
 */
public class CountryInfo {
    /**
     * Handed to OnLocalCountryListener.onSuccess.
     */
    public String country_code;
    public String country_name;
}
