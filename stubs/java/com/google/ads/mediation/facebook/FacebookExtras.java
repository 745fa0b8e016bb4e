package com.google.ads.mediation.facebook;

import android.os.Bundle;

/** Stand-in for the AdMob Facebook mediation FacebookExtras (mediation can't be used here): builds an empty extras bundle. */
public class FacebookExtras {

    public Bundle build() {
        return new Bundle();
    }
}
