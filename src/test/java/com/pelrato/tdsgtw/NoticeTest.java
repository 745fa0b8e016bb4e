package com.pelrato.tdsgtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.widget.TextView;

import com.dropbox.mfsdk.entry.InitSettings;
import com.dropbox.mfsdk.view.MFActivity;
import com.dropbox.mfsdk.view.NoticeDialogView;

import org.junit.Test;

public class NoticeTest extends AppCase {

    /**
     * With a notice in the init, the notice shows in place of the login: "on" keeps it there at
     * every login, "off" lets the login go on after it.
     */
    @Test
    public void theInitsNoticeShowsBeforeTheLogin() {
        launchAndInit();
        // as if the init had carried this notice
        InitSettings.noticeContent = "Maintenance at 10:00";
        InitSettings.noticeForce = "on";
        host.call("com.evdetix.morefun.MFGameSDK", "MoreFunLogin");
        assertEquals("Maintenance at 10:00", ((TextView) host.view("modle_notice")).getText().toString());
        assertTrue(host.view("modle_notice").getParent().getParent() instanceof NoticeDialogView);
        host.tap("notice_suer");
        assertTrue(host.top() instanceof MainActivity);
        // Closing a forced notice returns to the game, with no dialog left and no login screen.
        assertNull(host.topDialog());
        // the game's activity made anew (storage is allowed already) shows the notice on itself
        host = new AppHost();
        host.launch();
        InitSettings.noticeContent = "Maintenance at 10:00";
        InitSettings.noticeForce = "on";
        host.call("com.evdetix.morefun.MFGameSDK", "MoreFunLogin");
        // The dialog's context wraps the new activity and not the one from the first launch.
        assertSame(host.top(), ((ContextWrapper) host.topDialog().getContext()).getBaseContext());
        assertTrue(host.view("modle_notice").isShown());
        // Switched to off before the tap, so closing the notice lets the login screen open.
        InitSettings.noticeForce = "off";
        host.tap("notice_suer");
        assertTrue(host.top() instanceof MFActivity);
    }
}
