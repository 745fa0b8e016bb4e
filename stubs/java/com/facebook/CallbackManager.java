package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's CallbackManager (Facebook SDK can't be used here): the stand-in
 * answers logins and shares directly, so activity results are not needed and are ignored.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false: nothing is handled here.
                    return false;
                }
            };
        }
    }
}
