/*
 * Bound service that repeatedly fetches a list of package names from the plugin endpoint and tells
 * the listener through onDisable when one of them is installed as a non-system app. Binding starts
 * the first check. Each check re-arms a ten-minute message 0, whose arrival starts the next check.
 * A match posts message 1, so onDisable runs on the handler's thread. onHandleIntent does nothing;
 * all work comes from binding and the handler.
 */
package com.dropbox.mfsdk.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;
import com.dropbox.mfsdk.base.MFApi;
import com.dropbox.mfsdk.model.ApiResponse;
import com.dropbox.mfsdk.myinterface.OnCheckPackageListener;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

public class CheckPackageService extends IntentService {
    /**
     * Hands clients this instance so they can call setListener.
     */
    private LocalBinder binder = new LocalBinder();
    /**
     * Null until setListener; a match found while it is null is dropped.
     */
    private OnCheckPackageListener listener;

    public CheckPackageService(String name) {
        super(name);
    }

    /**
     * Public no-argument constructor that the platform uses to create the service.
     */
    public CheckPackageService() {
        this("CheckPackage");
    }

    public class LocalBinder extends Binder {
        public CheckPackageService getService() {
            return CheckPackageService.this;
        }
    }

    /**
     * Message 0 is the timer tick; any other value means a blocked package was found.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                scheduleCheck();
            } else {
                if (listener != null) {
                    listener.onDisable();
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Repeated binds do not stack timers, because scheduleCheck removes a pending tick before
        // arming a new one.
        startCheck();
        return binder;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    /**
     * Stops the ten-minute timer, so a destroyed service checks no more.
     */
    @Override
    public void onDestroy() {
        handler.removeMessages(0);
        super.onDestroy();
    }

    public void setListener(OnCheckPackageListener listener) {
        this.listener = listener;
    }

    public void startCheck() {
        scheduleCheck();
    }

    private boolean hasBlockedPackage(List<String> blockedPackages) {
        List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
        // An empty list, or one holding only this app, counts as a match.
        if (packages.size() < 1) {
            return true;
        } else if (packages.size() == 1 && packages.get(0).packageName.equals(getPackageName())) {
            return true;
        } else {
            List<String> packageNames = new ArrayList<>();
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                // System apps are skipped, so a listed name that is installed as a system app
                // never matches.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    packageNames.add(packageInfo.packageName);
                }
            }

            for (String blockedName : blockedPackages) {
                if (packageNames.contains(blockedName)) {
                    return true;
                }
            }
        }

        return false;
    }

    private void scheduleCheck() {
        MFApi.getPlugin(new OnResponseListener<String>() {
            @Override
            public void onStart(int i) {

            }

            @Override
            public void onSucceed(int i, Response<String> response) {
                try {
                    String result = response.get();
                    ApiResponse<List<String>> data = JSON.parseObject(result, new TypeReference<ApiResponse<List<String>>>() {
                    });
                    // A null body or list ends this check without a match; the timer armed below
                    // still fires.
                    if (data == null) {
                        return;
                    }
                    if (data.data == null) {
                        return;
                    }
                    if (hasBlockedPackage(data.data)) {
                        handler.sendEmptyMessage(1);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int i, Response response) {

            }

            @Override
            public void onFinish(int i) {

            }
        });

        // The timer is re-armed as soon as the request is queued, not after the response, and
        // ticks come every 600000 ms.
        handler.removeMessages(0);
        // re-check every 10 minutes
        handler.sendEmptyMessageDelayed(0, 10 * 60 * 1000);
    }
}
