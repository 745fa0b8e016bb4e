/*
 * Checks the floating menu that appears after an account login. The first test taps the float icon
 * and then the account entry, and checks the screen and intent that open. The second test builds a
 * new host and relaunches it. It checks that the new game activity carries its own float icon
 * view.
 */
package com.pelrato.tdsgtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dropbox.mfsdk.floatview.DraggableFrameLayout;
import com.dropbox.mfsdk.utils.PrefsStore;
import com.dropbox.mfsdk.view.MFActivity;

import org.junit.Test;

public class FloatMenuTest extends AppCase {

    @Test
    public void theAccountCenterOfTheFloatMenu() {
        launchAndInit();
        loginWithAccount("demo_player", "demo123");
        assertTrue(host.view("mf_float_view_icon_imageView").getParent() instanceof DraggableFrameLayout);
        host.tap("mf_float_view_icon_imageView");
        host.tap("tv_account");
        assertTrue(host.top() instanceof MFActivity);
        // The token is read after the login, so the expected URL below holds the value the SDK
        // stored. Apart from the token, the URL is fixed by app_id 10001 and device_type 0.
        String token = PrefsStore.getInstance(host.app).getString("token");
        assertEquals(102, host.top().getIntent().getIntExtra("V", 0));
        assertEquals("https://hub.platform.example/user?token=" + token + "&device_type=0&app_id=10001",
                host.top().getIntent().getStringExtra("R"));
    }

    @Test
    public void theGamesActivityMadeAnewGetsItsOwnFloatButton() {
        launchAndInit();
        loginWithAccount("demo_player", "demo123");
        // the game's activity made anew (storage is allowed already)
        host = new AppHost();
        host.launch();
        assertNotNull(host.top().findViewById(R.id.mf_float_view_icon_imageView));
    }
}
