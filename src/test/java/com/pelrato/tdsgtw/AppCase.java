package com.pelrato.tdsgtw;

import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * A job test: the app launched as the start launches it, with what the game, the backend and the
 * stand-ins received.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceHost.class, application = Device.class)
public abstract class AppCase {
    protected AppHost host;

    @Before
    public void makeHost() {
        host = new AppHost();
    }

    /** Launches the app and allows storage, after which the SDK's init has reached its end. */
    protected void launchAndInit() {
        host.launch();
        host.button("positive");
        // Must follow the dialog's positive button: permission() answers only a request the top
        // activity has already made.
        host.permission(true);
    }

    protected void loginAsGuest() {
        host.call("com.evdetix.morefun.MFGameSDK", "MoreFunLogin");
        host.tap("login_visitor");
    }

    protected void loginWithAccount(String account, String password) {
        host.call("com.evdetix.morefun.MFGameSDK", "MoreFunLogin");
        host.tap("login_more_fun");
        host.type("account", account);
        host.type("password", password);
        host.tap("login");
    }

    /** The JSON messages the scene got through OnMoreFunCallback or OnAdvertisingCallback of this callback type. */
    protected List<JSONObject> gameGot(String callbackType) {
        List<JSONObject> got = new ArrayList<>();
        for (String line : host.unityMessages()) {
            // Lines read "object method message". The limit of 3 keeps spaces inside the JSON, and
            // every line needs at least two words.
            String[] parts = line.split(" ", 3);
            if (parts[1].startsWith("On") && parts[1].endsWith("Callback")) {
                JSONObject message = JSON.parseObject(parts[2]);
                if (callbackType.equals(message.getString("callbackType"))) got.add(message);
            }
        }
        return got;
    }

    /** The messages the scene got through this method of MainControl. */
    protected List<String> sceneGot(String method) {
        List<String> got = new ArrayList<>();
        for (String line : host.unityMessages()) {
            String[] parts = line.split(" ", 3);
            // A message with no argument counts as the empty string.
            if (parts[1].equals(method)) got.add(parts.length > 2 ? parts[2] : "");
        }
        return got;
    }

    /** The backend's request lines that contain every one of these texts. */
    protected List<String> backendGot(String... texts) {
        List<String> got = new ArrayList<>();
        for (String line : host.serverRequests()) {
            boolean all = true;
            // With no texts given, every line matches.
            for (String text : texts) all &= line.contains(text);
            if (all) got.add(line);
        }
        return got;
    }

    /** What the stand-in logging under this tag was asked. */
    protected List<String> standIn(String tag) {
        List<String> got = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) got.add(item.msg);
        return got;
    }

    /** How many of the failures MFGameSDK's listener logged (it logs each one it gets) contain this text. */
    protected long loggedByGame(String text) {
        return standIn("MFGameSDK").stream().filter(line -> line.contains(text)).count();
    }

    /** A listener of this type that notes each callback it gets, as "method(arguments)". */
    protected static <T> T recorder(Class<T> type, List<String> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Arguments become a JSON array with its outer brackets cut. For example, "a" and 1
            // give method("a",1).
            calls.add(method.getName() + "(" + (args == null ? "" : JSON.toJSONString(args).replaceAll("^\\[|\\]$", "")) + ")");
            return null;
        }));
    }

    protected static void assertLoggedIn(List<JSONObject> logins) {
        assertTrue("the game got no login", !logins.isEmpty());
        JSONObject last = logins.get(logins.size() - 1);
        // Only the last login counts. It needs code 0 and data such as "123|abc|10001".
        assertTrue(last.toString(), last.getIntValue("code") == 0 && last.getString("data").matches("\\d+\\|\\w+\\|10001"));
    }
}
