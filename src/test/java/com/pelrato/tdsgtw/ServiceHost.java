/*
 * Shadows ContextImpl so the app's services run inside tests. A static map holds one
 * ServiceController per service class. Start and bind build and create the service on first use.
 * Bind hands the service's binder to the connection through the main looper, and stop destroys the
 * service and drops its entry. The map outlives each test, and stopAll empties it so later calls
 * build new services.
 */
package com.pelrato.tdsgtw;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the app's services as Android does: a started or bound service is created once, bound
 * connections get its binder, and a stopped one is destroyed.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ServiceHost extends ShadowContextImpl {
    /**
     * Keyed by the intent's component class name. An intent without an explicit component hits a
     * NullPointerException in service.
     */
    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();

    /**
     * Forgets every tracked controller without destroying it, so the next start or bind creates a
     * new service.
     */
    static void stopAll() {
        running.clear();
    }

    @SuppressWarnings("unchecked")
    private static ServiceController<? extends Service> service(Intent intent) {
        String name = intent.getComponent().getClassName();
        if (!running.containsKey(name)) {
            try {
                // Loaded with Class.forName. A missing class becomes an IllegalStateException.
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                running.put(name, Robolectric.buildService(type, intent).create());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return running.get(name);
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        // Runs onStartCommand on the shared instance with flags 0. Every start uses start id 1.
        service(intent).startCommand(0, 1);
        return intent.getComponent();
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        final IBinder binder = service(intent).get().onBind(intent);
        // The caller gets true at once. The connection learns of the binder only once the main
        // looper runs the posted task.
        new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(intent.getComponent(), binder));
        return true;
    }

    @Implementation
    @Override
    protected boolean stopService(Intent intent) {
        // An unknown service returns false. A known one is destroyed and removed, so the next
        // start creates a new instance.
        ServiceController<? extends Service> controller = running.remove(intent.getComponent().getClassName());
        if (controller != null) {
            controller.destroy();
        }
        return controller != null;
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
    }
}
