package com.dropbox.mfsdk.view;

import android.app.Activity;
import android.os.Bundle;

import com.dropbox.mfsdk.utils.PermissionHelper;

/**
 * Asks the system for the permissions in its extras ("permissions", "requestCode"), hands the
 * answer to PermissionHelper and closes.
 */
public class RequestPermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "requestCode" extra becomes 0; the system's answer arrives in
        // onRequestPermissionsResult below.
        requestPermissions(getIntent().getStringArrayExtra("permissions"), getIntent().getIntExtra("requestCode", 0));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.handlePermissionResult(this, requestCode, permissions, grantResults);
        // Closes only once the helper has the result, so each launch serves exactly one request.
        finish();
    }
}
