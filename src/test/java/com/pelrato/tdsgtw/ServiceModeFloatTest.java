/*
 * Turns off single-activity mode before launch, then logs in with an account. It checks that the
 * float icon lives in a visible FloatWindowView. It also checks that the feedback entry opens the
 * customer page, whose URL carries app_id 10001, the stored token and device_type 0.
 */
package com.pelrato.tdsgtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dropbox.mfsdk.floatwindow.FloatWindowView;
import com.dropbox.mfsdk.utils.PrefsStore;
import com.dropbox.mfsdk.view.MFActivity;

import org.junit.Test;

public class ServiceModeFloatTest extends AppCase {

    @Test
    public void theFloatWindowOfServiceModeOpensTheCustomerService() {
        // Set before launchAndInit so the launch already runs in this mode.
        host.call("com.dropbox.mfsdk.MFSdk", "setSingleActivity", "false");
        launchAndInit();
        loginWithAccount("demo_player", "demo123");
        View logo = host.view("mf_float_view_icon_imageView");
        // In this mode, the icon's root view is the float window rather than the game activity's
        // layout.
        assertTrue(logo.getRootView() instanceof FloatWindowView);
        assertEquals(View.VISIBLE, logo.getRootView().getVisibility());
        host.tap("mf_float_view_icon_imageView");
        host.tap("tv_feedback");
        assertTrue(host.top() instanceof MFActivity);
        String token = PrefsStore.getInstance(host.app).getString("token");
        assertEquals(102, host.top().getIntent().getIntExtra("V", 0));
        assertEquals("https://hub.platform.example/customer?app_id=10001&token=" + token + "&device_type=0",
                host.top().getIntent().getStringExtra("R"));
    }
}
