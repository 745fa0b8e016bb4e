/*
 * Drives the app inside Robolectric the way Android and the game's scripts would, keeping its own
 * stack of activity controllers plus a list of outside screens that await results. Each public
 * step prints a "> " line, acts, then calls settle. settle idles the main looper, opens each
 * activity the app started and closes each finishing one, handing its result to its caller, and
 * repeats until nothing moves, the looper is idle and no NoHttp request is pending. It then calls
 * report, which prints only what is new, using counters into the log, backend file and toast lists
 * plus a list of dialogs already printed. A static block captures UnitySendMessage lines from
 * System.out into a shared list, and turns exits requested from the app's packages into an
 * exception.
 */
package com.pelrato.tdsgtw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dropbox.mfsdk.utils.PermissionHelper;
import com.yanzhenjie.nohttp.NoHttp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Hosts the app in Robolectric as Android and the game's Unity scripts would: it starts the
 * launcher and every activity the app starts (handing results back), runs the steps a player or a
 * script makes, and after each step runs the looper, waits for the app's requests and prints the
 * screen, new toasts and dialogs. What the game receives is printed by the Unity stand-in and kept
 * in {@link #unityMessages}.
 */
public class AppHost {
    /** Thrown in place of the process ending when the app calls System.exit. */
    public static class ExitTrapped extends SecurityException {
        /**
         * The status the app passed to System.exit.
         */
        public final int status;

        /**
         * Only the security manager installed below creates it.
         */
        ExitTrapped(int status) {
            super("the app ended the process (exit " + status + ")");
            this.status = status;
        }
    }

    /**
     * Each UnitySendMessage line printed since the last AppHost was made, without its prefix. It
     * is static because the System.out filter, installed once when the class loads, feeds it. It
     * is guarded by its own monitor because println may run on other threads.
     */
    private static final List<String> unity = new ArrayList<>();

    static {
        // Keeps the original stream so the filter still writes every line to the console.
        final PrintStream console = System.out;
        // Autoflush is on. Only println(String) is overridden, so a line is captured only when it
        // is printed through that overload.
        System.setOut(new PrintStream(console, true) {
            @Override
            public void println(String line) {
                // Stores what follows the "UnitySendMessage " prefix; the full line is printed
                // either way.
                if (line != null && line.startsWith("UnitySendMessage ")) {
                    synchronized (unity) {
                        unity.add(line.substring("UnitySendMessage ".length()));
                    }
                }
                super.println(line);
            }
        });
        // Installed once per JVM for all tests. checkPermission permits every check, so installing
        // it changes nothing but exits.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Walks the current stack: an exit requested with any com.evdetix. or com.dropbox.
                // frame on it throws ExitTrapped instead, so the test JVM keeps running. Exits
                // with no such frame proceed normally.
                for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
                    if (frame.getClassName().startsWith("com.evdetix.") || frame.getClassName().startsWith("com.dropbox.")) {
                        throw new ExitTrapped(status);
                    }
                }
            }
        });
    }

    /**
     * One activity on the host's stack: its controller, the screen that started it and its request
     * code (-1 when launched), plus whether the host last resumed it. That flag decides whether it
     * must be paused or resumed when the stack changes.
     */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Screen caller;
        final int requestCode;
        boolean resumed;

        Screen(ActivityController<? extends Activity> controller, Screen caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    /** A screen outside the app that an activity started for a result and that awaits an answer. */
    private static class Outside {
        final Screen caller;
        final Intent intent;
        final int requestCode;

        Outside(Screen caller, Intent intent, int requestCode) {
            this.caller = caller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /**
     * The Robolectric application through which package manager, resource, toast and permission
     * lookups go.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /** Every screen outside the app that the app opened. */
    public final List<Intent> outsideOpened = new ArrayList<>();
    /**
     * Started activities, bottom first; top() is the last entry.
     */
    private final List<Screen> stack = new ArrayList<>();
    /**
     * Outside screens awaiting an answer; answer() takes the latest.
     */
    private final List<Outside> outside = new ArrayList<>();
    /**
     * Dialogs report has already printed, so each one is printed once.
     */
    private final List<Dialog> seenDialogs = new ArrayList<>();
    /**
     * Permissions denied at least once. On a first denial Set.add returns true, so the rationale
     * flag is set to true; on a second denial add returns false and the flag becomes false, which
     * is how Android shows a denial that sticks.
     */
    private final Set<String> deniedOnce = new HashSet<>();
    /**
     * Read after the static block replaced System.out, so the host's own output also passes
     * through the filter.
     */
    private final PrintStream out = System.out;
    /** The stand-ins' log tags: what they were asked is printed after each step. */
    private static final List<String> STAND_INS = Arrays.asList("AppsFlyer", "Facebook", "Firebase", "MobileAds", "Billing", "GoogleSignIn");
    /**
     * How many toasts and log items report has already handled, so that each report prints only
     * new ones.
     */
    private int toastsSeen;
    private int logsSeen;
    /**
     * serverLogSeen marks where serverRequests starts; serverLogPrinted marks how far report has
     * printed the backend log.
     */
    private int serverLogSeen;
    private int serverLogPrinted;

    public AppHost() {
        // Starts from a clean slate: calls ServiceHost.stopAll, drops captured Unity messages, and
        // skips backend log lines already in the file, both for serverRequests and for printing.
        ServiceHost.stopAll();
        synchronized (unity) {
            unity.clear();
        }
        serverLogSeen = serverLogPrinted = serverLog().size();
    }

    // ------------------------------------------------------------------ the steps

    /** Starts the app from its launcher, as the home screen does. */
    public void launch() {
        // Waits up to about 60 s (600 tries, 100 ms apart) for the backend to accept connections,
        // before the app can make any request.
        waitForServer();
        // The package manager's launch intent names the launcher activity. open starts it as the
        // first screen, with no caller and request code -1.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        out.println("> launch " + launcher.getComponent().getClassName());
        open(launcher, null, -1);
        settle();
    }

    /** A static call as a Unity script makes it (AndroidJavaClass.CallStatic); text arguments are converted, a last String[] takes the rest. */
    public Object call(String className, String methodName, String... args) {
        out.println("> call " + className + " " + methodName + " " + String.join(" ", args));
        try {
            Class<?> type = Class.forName(className);
            // Tries the public methods named methodName, inherited ones included, in getMethods
            // order. The first whose parameter count fits and whose arguments all convert is
            // invoked.
            for (Method method : type.getMethods()) {
                int count = method.getParameterCount();
                // A trailing String[] lets the method take count-1 or more arguments. For example,
                // m(String, String[]) matches "a" (rest empty) or "a b c" (rest {b, c}); otherwise
                // the counts must be equal.
                boolean rest = count > 0 && method.getParameterTypes()[count - 1] == String[].class;
                if (!method.getName().equals(methodName) || (rest ? args.length < count - 1 : args.length != count)) continue;
                Object[] values = convert(method.getParameterTypes(), args);
                // convert returns null when an argument cannot be made into its parameter type,
                // and the next overload is then tried.
                if (values == null) continue;
                // Instance methods are called on the object returned by the class's static
                // getInstance.
                Object target = Modifier.isStatic(method.getModifiers()) ? null : type.getMethod("getInstance").invoke(null);
                Object result = method.invoke(target, values);
                if (method.getReturnType() != void.class) out.println("returned " + result);
                settle();
                return result;
            }
            // Reached only when no overload had a fitting count and convertible arguments.
            throw new IllegalArgumentException("no method " + methodName + " taking " + args.length + " arguments");
        } catch (ReflectiveOperationException e) {
            // Unwraps InvocationTargetException so the app's own runtime exception reaches the
            // test. Checked causes are wrapped in IllegalStateException. Lookup failures have no
            // cause and are wrapped themselves.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            throw new IllegalStateException(cause);
        }
    }

    public void tap(String idName) {
        out.println("> tap " + idName);
        // as a finger would: the tap goes to the view, or to the nearest ancestor that takes taps
        View view = view(idName);
        // performClick returns false when the view has no click listener, so the loop climbs to
        // its parent. Reaching a parent that is not a View (the window's root) without a handler
        // fails.
        while (!view.performClick()) {
            if (!(view.getParent() instanceof View)) throw new IllegalStateException(idName + " does nothing when tapped");
            view = (View) view.getParent();
        }
        settle();
    }

    public void type(String idName, String text) {
        out.println("> type " + idName + " " + text);
        ((EditText) view(idName)).setText(text);
        settle();
    }

    /** The back key: it cancels a cancelable dialog, else goes to the top activity. */
    public void back() {
        out.println("> back");
        // Only the top-most showing dialog counts. A non-cancelable one lets the key through to
        // the activity's onBackPressed.
        Dialog dialog = topDialog();
        if (dialog != null && shadowOf(dialog).isCancelable()) {
            dialog.cancel();
        } else {
            top().onBackPressed();
        }
        settle();
    }

    /** Taps a button of the showing dialog: "positive", "negative" or the button's text. */
    public void button(String which) {
        out.println("> button " + which);
        Dialog dialog = topDialog();
        if (dialog == null) throw new IllegalStateException("no dialog is showing");
        // "positive" and "negative" use an AlertDialog's own buttons. Any other text, or a dialog
        // that is not an AlertDialog, is matched as a substring of a shown Button's text, taking
        // the first match depth-first.
        if (dialog instanceof AlertDialog && (which.equals("positive") || which.equals("negative"))) {
            ((AlertDialog) dialog).getButton(which.equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        } else {
            View button = find(dialog.getWindow().getDecorView(), which);
            if (button == null) throw new IllegalStateException("no button " + which);
            button.performClick();
        }
        settle();
    }

    /** Answers the permission request the top activity made. */
    public void permission(boolean grant) {
        out.println("> " + (grant ? "grant" : "deny"));
        // Answers only the top activity's most recent request, and every permission in it gets the
        // same answer.
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        if (request == null) throw new IllegalStateException("no permission was requested");
        answerPermissions(top(), request.requestCode, request.requestedPermissions, grant);
        settle();
    }

    /** Calls the JavaScript bridge "Morefun" of the top web page, as the backend's page would. */
    public void js(String methodName, String... args) {
        out.println("> js " + methodName + " " + String.join(" ", args));
        // Takes the top activity's WebView, searching the children last first, and reaches the
        // object registered under "Morefun" by reflection.
        WebView page = webView(top().getWindow().getDecorView());
        if (page == null) throw new IllegalStateException("no web page is open");
        Object bridge = shadowOf(page).getJavascriptInterface("Morefun");
        try {
            for (Method method : bridge.getClass().getDeclaredMethods()) {
                // The first declared method with that name and argument count is used, and each
                // argument is passed as a String.
                if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                    // Needed because declared methods may be non-public or belong to a non-public
                    // class.
                    method.setAccessible(true);
                    method.invoke(bridge, (Object[]) args);
                    settle();
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
        }
        throw new IllegalArgumentException("the page's bridge has no " + methodName);
    }

    /** Answers the latest screen outside the app that was started for a result: ok hands the started intent back. */
    public void answer(boolean ok) {
        out.println("> answer " + (ok ? "ok" : "cancel"));
        if (outside.isEmpty()) throw new IllegalStateException("no outside screen awaits an answer");
        // Last in, first out. ok returns the intent that was started, and cancel returns an empty
        // intent, to the caller's onActivityResult.
        Outside screen = outside.remove(outside.size() - 1);
        shadowOf(screen.caller.controller.get()).callOnActivityResult(screen.requestCode,
                ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, ok ? screen.intent : new Intent());
        settle();
    }

    /** Lets time pass, so delayed work (polls, timers) runs. */
    public void waitSeconds(long seconds) {
        out.println("> wait " + seconds);
        // Advances the main looper's clock by that many seconds, running the tasks that come due,
        // then settles.
        ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
        settle();
    }

    public void screenshot(String file) {
        out.println("> screenshot " + file);
        View root = top().getWindow().getDecorView();
        // Draws the top activity's decor view at its laid-out size, then each showing dialog
        // centred over it, oldest first. For example, a 1080x1920 root and an 800x600 dialog give
        // an offset of (140, 660).
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog dialog : showingDialogs()) {
            View decor = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate((root.getWidth() - decor.getWidth()) / 2f, (root.getHeight() - decor.getHeight()) / 2f);
            decor.draw(canvas);
            canvas.restore();
        }
        try (OutputStream png = new FileOutputStream(file)) {
            // Quality 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ what the app shows

    public Activity top() {
        // Throws IndexOutOfBoundsException when the stack is empty; report checks for that before
        // calling.
        return stack.get(stack.size() - 1).controller.get();
    }

    public List<String> unityMessages() {
        synchronized (unity) {
            // A copy, so the caller can read it while the app keeps adding.
            return new ArrayList<>(unity);
        }
    }

    /** Lines the stand-in backend logged (one a request) since this host was made. */
    public List<String> serverRequests() {
        List<String> lines = serverLog();
        // Lines before serverLogSeen were already in the file when the host was made. min guards
        // against a file that shrank or could not be read, which yields an empty list instead of
        // an exception.
        return lines.subList(Math.min(serverLogSeen, lines.size()), lines.size());
    }

    public List<Dialog> showingDialogs() {
        List<Dialog> showing = new ArrayList<>();
        // ShadowDialog lists dialogs in the order they were shown. Dismissed ones are dropped, so
        // the last entry is the latest still up.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) showing.add(dialog);
        }
        return showing;
    }

    public Dialog topDialog() {
        List<Dialog> showing = showingDialogs();
        return showing.isEmpty() ? null : showing.get(showing.size() - 1);
    }

    /** The view with this id name in the top-most shown window that has one (dialogs, the float window, the activity). */
    public View view(String idName) {
        // getIdentifier returns 0 for an unknown name, and the loop condition then goes straight
        // to the not-found error.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        List<View> windows = windows();
        // Top-most window first. A window that is not visible is skipped even if it holds the id.
        for (int i = windows.size() - 1; i >= 0 && id != 0; i--) {
            View view = windows.get(i).getVisibility() == View.VISIBLE ? windows.get(i).findViewById(id) : null;
            if (view != null) return view;
        }
        throw new IllegalStateException("no view " + idName + " on " + describe(top()));
    }

    /** The app's windows, bottom first. */
    private List<View> windows() {
        // The shadow of the top activity's window manager lists every added view in the order it
        // was added.
        ShadowWindowManagerImpl windows = Shadow.extract(top().getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews();
    }

    // ------------------------------------------------------------------ Android's part

    private void open(Intent intent, Screen caller, int requestCode) {
        // A permission request never opens a screen. If every named permission is already granted,
        // it is answered as granted at once; otherwise nothing answers it until the test calls
        // permission().
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            String[] names = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            out.println("asks the system for " + Arrays.toString(names));
            if (PermissionHelper.getDeniedPermissions(app, names).length == 0) answerPermissions(caller.controller.get(), requestCode, names, true);
            return;
        }
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        // An intent that no activity resolves, or that resolves to another package, is only
        // recorded; with a request code it also waits for answer().
        if (target == null || !target.activityInfo.packageName.equals(app.getPackageName())) {
            out.println("opens outside the app: " + intent + (requestCode >= 0 ? " (awaits an answer)" : ""));
            outsideOpened.add(intent);
            if (requestCode >= 0) outside.add(new Outside(caller, intent, requestCode));
            return;
        }
        Screen current = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        String name = target.activityInfo.name;
        // A SINGLE_TOP intent for the class already on top goes to that instance through newIntent
        // instead of stacking a copy.
        if (current != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                && current.controller.get().getClass().getName().equals(name)) {
            current.controller.newIntent(intent);
            return;
        }
        // The covered activity is only paused here. close resumes it when the screen above it
        // finishes.
        if (current != null && current.resumed) {
            current.controller.pause();
            current.resumed = false;
        }
        out.println("opens " + name.substring(name.lastIndexOf('.') + 1));
        try {
            // Sets the component explicitly, so the built activity's getIntent names it.
            intent.setClassName(app, name);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            Screen screen = new Screen(Robolectric.buildActivity(type, intent), caller, requestCode);
            stack.add(screen);
            // setup runs create, start, postCreate, resume and visible, so the new screen counts
            // as resumed.
            screen.controller.setup();
            screen.resumed = true;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The system's answer; it gives permissions already granted without asking, and a second denial is for good (Android 11+). */
    private void answerPermissions(Activity activity, int requestCode, String[] names, boolean grant) {
        // Granting marks the permissions granted app-wide, so later checks and PermissionHelper
        // see them. A denial grants nothing and only updates the rationale flag.
        if (grant) shadowOf(app).grantPermissions(names);
        else for (String name : names) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(name, deniedOnce.add(name));
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Delivered straight to the activity, as the system delivers the answer.
        activity.onRequestPermissionsResult(requestCode, names, results);
    }

    /** Runs the looper until the app is still: no due task, request, start or finish left. */
    public void settle() {
        // A wall-clock limit, because the loop also waits on NoHttp requests, which idling the
        // looper alone does not finish.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            ShadowLooper.idleMainLooper();
            boolean moved = false;
            ShadowActivity.IntentForResult started;
            // A start can cause more starts, so the queue is drained. Each started activity's
            // caller is the screen on top at that moment.
            while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
                open(started.intent, stack.isEmpty() ? null : stack.get(stack.size() - 1), started.requestCode);
                moved = true;
            }
            // Scans top-down so that removing a screen does not shift the indexes still to be
            // visited.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Screen screen = stack.get(i);
                if (screen.controller.get().isFinishing()) {
                    close(screen);
                    moved = true;
                }
            }
            // Stops only after a pass with no start or finish, an idle main looper and no pending
            // NoHttp request.
            if (!moved && shadowOf(Looper.getMainLooper()).isIdle() && NoHttp.pendingRequests() == 0) break;
            if (System.currentTimeMillis() > end) throw new IllegalStateException("the app did not settle within 60 s");
            // Sleeps briefly only when nothing moved, giving background work time. After a move it
            // loops again at once.
            if (!moved) sleep(20);
        }
        report();
    }

    private void close(Screen screen) {
        // Must be read before the screen is removed.
        boolean wasTop = stack.get(stack.size() - 1) == screen;
        stack.remove(screen);
        Activity activity = screen.controller.get();
        if (screen.resumed) screen.controller.pause();
        // The result goes back only when a request code was given and the caller is still on the
        // stack. It carries whatever result code and intent the activity set.
        if (screen.caller != null && screen.requestCode >= 0 && stack.contains(screen.caller)) {
            ShadowActivity shadow = shadowOf(activity);
            shadowOf(screen.caller.controller.get()).callOnActivityResult(screen.requestCode, shadow.getResultCode(), shadow.getResultIntent());
        }
        // The screen below is resumed only when the top one leaves. Closing a covered screen
        // leaves the top as it was.
        if (wasTop && !stack.isEmpty()) {
            Screen next = stack.get(stack.size() - 1);
            if (!next.resumed) {
                next.controller.resume();
                next.resumed = true;
            }
        }
        // Stopped and destroyed last, after the caller got its result and the next screen was
        // resumed.
        screen.controller.stop().destroy();
    }

    private void report() {
        // Prints only the log items with a listed tag that were added since the last report.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (int i = logsSeen; i < logs.size(); i++) {
            if (STAND_INS.contains(logs.get(i).tag)) out.println(logs.get(i).tag + ": " + logs.get(i).msg);
        }
        logsSeen = logs.size();
        List<String> requests = serverLog();
        for (int i = serverLogPrinted; i < requests.size(); i++) out.println("backend: " + requests.get(i));
        serverLogPrinted = requests.size();
        out.println("screen: " + (stack.isEmpty() ? "(no activity)" : describe(top())));
        // Lists each visible window other than an activity's DecorView, such as a floating view
        // the app added, with its texts.
        for (View window : stack.isEmpty() ? new ArrayList<View>() : windows()) {
            if (window.getVisibility() == View.VISIBLE && !window.getClass().getSimpleName().equals("DecorView")) {
                out.println("window: " + window.getClass().getSimpleName() + texts(window));
            }
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (int i = toastsSeen; i < toasts.size(); i++) {
            // The toast's text is read from the shadow's field named text.
            out.println("toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(i)), "text"));
        }
        toastsSeen = toasts.size();
        for (Dialog dialog : showingDialogs()) {
            // A dialog is printed once, the first time report sees it showing.
            if (!seenDialogs.contains(dialog)) {
                seenDialogs.add(dialog);
                out.println("dialog: " + dialog.getClass().getSimpleName() + texts(dialog.getWindow().getDecorView()));
            }
        }
    }

    /** The activity and the views on its content (for the SDK's activity, the view it shows). */
    private String describe(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // For MFActivity the first child of content is described in place of content itself, and
        // it is cast to ViewGroup.
        if (activity.getClass().getSimpleName().equals("MFActivity") && content.getChildCount() > 0) {
            content = (ViewGroup) content.getChildAt(0);
        }
        StringBuilder text = new StringBuilder(activity.getClass().getSimpleName());
        for (int i = 0; i < content.getChildCount(); i++) {
            View shown = content.getChildAt(i);
            if (shown.getVisibility() != View.VISIBLE) continue;
            WebView page = webView(shown);
            // Each visible child is written as [class, then "page" and the last URL loaded if it
            // holds a WebView, then its texts].
            text.append(" [").append(shown.getClass().getSimpleName())
                    .append(page != null ? " page " + shadowOf(page).getLastLoadedUrl() : "").append(texts(shown)).append(']');
        }
        return text.toString();
    }

    /** The visible text views and buttons under a view, with their id names. */
    private String texts(View root) {
        StringBuilder text = new StringBuilder();
        collect(root, text);
        return text.toString();
    }

    private void collect(View view, StringBuilder text) {
        // A view that is not visible hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            // Only ids that are positive with top byte 0x7f (the app's own resources) are named.
            // Framework ids and generated ids print without a name.
            String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? app.getResources().getResourceEntryName(view.getId()) : "";
            CharSequence shown = ((TextView) view).getText();
            // A text view appears when it has text or a named id, written as | id "text" with
            // newlines flattened to spaces. An unnamed, empty one is skipped.
            if (shown.length() > 0 || !id.isEmpty()) {
                text.append(" | ").append(id).append(id.isEmpty() ? "" : " ").append('"').append(shown.toString().replace('\n', ' ')).append('"');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }

    private static View find(View view, String text) {
        // Depth-first, first match wins: a shown Button whose text contains the given text, so
        // "OK" also matches "OK, go".
        if (view instanceof Button && ((Button) view).getText().toString().contains(text) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            // Children are visited last first, so among several web views the one added last is
            // found.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private Object[] convert(Class<?>[] types, String[] args) {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            // A trailing String[] takes every remaining argument, possibly none.
            if (i == types.length - 1 && type == String[].class) {
                values[i] = Arrays.copyOfRange(args, i, args.length);
                break;
            }
            String arg = args[i];
            if (type == String.class) values[i] = arg;
            else if (type == int.class) values[i] = Integer.parseInt(arg);
            else if (type == long.class) values[i] = Long.parseLong(arg);
            else if (type == float.class) values[i] = Float.parseFloat(arg);
            else if (type == double.class) values[i] = Double.parseDouble(arg);
            else if (type == boolean.class) values[i] = Boolean.parseBoolean(arg);
            else if (type.isAssignableFrom(Activity.class) || type == Context.class) values[i] = top();
            else if (type == Uri.class) values[i] = Uri.parse(arg);
            else if (type.isAssignableFrom(ArrayList.class)) values[i] = new ArrayList<>(Arrays.asList(arg.split("\\|")));
            else if (type.isEnum()) values[i] = enumValue(type, arg);
            else if (type.isInterface()) values[i] = printing(type);
            else if (arg.equals("null")) values[i] = null;
            else return null;
        }
        return values;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> type, String name) {
        // An unknown name throws IllegalArgumentException out of call instead of trying another
        // overload.
        return Enum.valueOf((Class<? extends Enum>) type, name);
    }

    /** A listener that prints each callback it gets, as the game's script would receive it. */
    private Object printing(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // equals, hashCode and toString go to the host itself, so they are never printed.
            if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
            // Arguments are printed as a JSON array, and each callback returns null.
            out.println("callback " + type.getSimpleName() + "." + method.getName() + "(" + (args == null ? "" : JSON.toJSONString(args)) + ")");
            return null;
        });
    }

    private static List<String> serverLog() {
        try {
            // Reads the whole file named by the server.log property on each call; a read failure
            // gives no lines.
            return Files.readAllLines(Paths.get(System.getProperty("server.log")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    private static void waitForServer() {
        for (int i = 0; i < 600; i++) {
            // A successful connect is enough, and the socket is closed at once.
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return;
            } catch (IOException e) {
                sleep(100);
            }
        }
        throw new IllegalStateException("the stand-in backend is not listening on 127.0.0.1:443");
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that callers further up can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
