/*
 * Switches to fullscreen without a title bar, then opens MainActivity at once and closes itself.
 */
package com.pelrato.tdsgtw;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class PermissionSplashActivity extends AppCompatActivity {
    private static final String TAG = "PermissionSplashActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "PermissionSplashActivity onCreate");
        // Window feature requests must come before any content is set. This activity sets no
        // content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StartMainActivity();
    }

    private void StartMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes this screen, so pressing Back from MainActivity does not return to it.
        finish();
    }
}
