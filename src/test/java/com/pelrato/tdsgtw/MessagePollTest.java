/*
 * Checks the message poll that enterGame starts after a login. For demo_player, the poll queries
 * the messages endpoint with the username and makes three red dots visible. For a banned account,
 * the game's onQuit receives 7 and the ban reason, but only after the poll has run.
 */
package com.pelrato.tdsgtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.myinterface.IMFListener;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class MessagePollTest extends AppCase {

    @Test
    public void a_thePollSetsTheRedDots() {
        launchAndInit();
        loginWithAccount("demo_player", "demo123");
        // The dot is hidden before enterGame, so a visible dot later comes from the poll.
        assertEquals(View.GONE, host.view("dot_left_top").getVisibility());
        host.call("com.dropbox.mfsdk.MFSdk", "enterGame", "x");
        host.waitSeconds(1);
        assertFalse(backendGot("/rest/v2/messages", "username=demo_player").isEmpty());
        for (String dot : new String[]{"dot_left_top", "dot_edit", "dot_full_screen"}) {
            assertEquals(dot, View.VISIBLE, host.view(dot).getVisibility());
        }
    }

    @Test
    public void b_aBannedAccountIsQuitWithCode7() {
        launchAndInit();
        final List<String> quits = new ArrayList<>();
        final IMFListener game = MF.imfListener;
        // The proxy records each onQuit's two arguments and forwards every call to the game's
        // listener, so the game still handles the quit.
        MF.imfListener = (IMFListener) Proxy.newProxyInstance(IMFListener.class.getClassLoader(), new Class<?>[]{IMFListener.class}, (proxy, method, args) -> {
            if (method.getName().equals("onQuit")) quits.add(args[0] + " " + args[1]);
            return method.invoke(game, args);
        });
        loginWithAccount("banned_player", "banned123");
        host.call("com.dropbox.mfsdk.MFSdk", "enterGame", "x");
        // No quit comes straight from enterGame. It arrives only once a second has passed and the
        // poll has answered.
        assertTrue(quits.isEmpty());
        host.waitSeconds(1);
        assertEquals("[7 Account be banned]", quits.toString());
    }
}
