/*
 * Probes every candidate host at once with the init request and lets the first usable answer set
 * the SDK's base host, init cache and settings, then reports INIT to the listener. The static
 * hosts, hostResolved and failCount are shared by all probes and all rounds. When every probe of a
 * round fails, the method calls itself for a new round until failCount passes five. Call it with
 * isOverride true to start over after an earlier round resolved or gave up.
 */
package com.dropbox.mfsdk.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dropbox.mfsdk.base.AppConfig;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.entry.InitResponse;
import com.dropbox.mfsdk.entry.InitSettings;
import com.dropbox.mfsdk.model.ApiResponse;
import com.dropbox.mfsdk.myinterface.IMFListener;
import com.dropbox.mfsdk.utils.AppInfoUtil;
import com.dropbox.mfsdk.utils.MFLog;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HostSelector {
    /**
     * Default candidates. They are replaced by the cached server list, or cut down to the single
     * fixed host.
     */
    private static List<String> hosts = new ArrayList<String>() {
        {
            add("https://main.example");
            add("https://node2.main.example");
        }
    };
    /**
     * Set once a probe's init response reports success. Every later response is then ignored until
     * an override resets it.
     */
    private static boolean hostResolved;
    /**
     * Failed probes since the last override, summed over rounds. Only an override resets it.
     */
    private static int failCount;

    public static void selectHost(boolean isOverride) {

        //重新选择
        if(isOverride){
            failCount = 0;
            hostResolved = false;
        }

        //固定 HOST
        if(RemoteRequestUrl.IsDebug || RemoteRequestUrl.IsChessClass || RemoteRequestUrl.IsTwCheck || RemoteRequestUrl.IsKoLocal || RemoteRequestUrl.IsUsEu){
            // In a fixed-host mode each round sends exactly one probe, to the current base host.
            hosts.clear();
            hosts.add(RemoteRequestUrl.getHOST());
        } else{
            // 读取缓存
            List<String> local = (List<String>) AppConfig.sharedPrefs.getObject("HOST_CACHE");
            // The cache holds the servers list of the last successful init. When it is absent, the
            // current list stays.
            if (local != null) {
                hosts = local;
            }
        }


        // One thread per host, so all probes of the round run in parallel.
        RequestQueue mQueue = NoHttp.newRequestQueue(hosts.size());
        // Failed probes of this round; the round is retried or reported once all of them failed.
        final int probes = hosts.size();
        final int[] roundFailures = {0};
        for (int i = 0; i < hosts.size(); i++) {
            String host = hosts.get(i);
            MFLog.debug("-", host);
            Map<String, Object> param = new HashMap<>();
            param.put("app_id", MF.mfContext.appId);
            param.put("device_type", "0");
            param.put("version", AppInfoUtil.getAppVersionName(MF.mContext));
            param.put("sdk_version", AppConfig.sdkVersion);

            String combinedHost = host + "/rest/v2/init";
            Request<String> request = NoHttp.createStringRequest(combinedHost, RequestMethod.POST);
            request.add(param);

            // The request index becomes what, which lets onSucceed map a response back to its host
            // through hosts.get(what).
            mQueue.add(i, request, new OnResponseListener<String>() {
                @Override
                public void onStart(int what) {
                    // The dialog is shown when the first probe starts and dismissed once the queue
                    // has nothing unfinished or unstarted.
                    if (MF.mProgressDialog != null && !MF.mProgressDialog.isShowing()) {
                        MF.mProgressDialog.show();
                    }
                }

                @Override
                public void onSucceed(int what, Response<String> response) {
                    if(hostResolved){
                        // already resolved
                        return;
                    }
                    try {
                        String hostSelected = hosts.get(what);
                        // The host is set before the status is checked, so a non-success answer
                        // also leaves baseHost pointing at this host.
                        RemoteRequestUrl.setHOST(hostSelected);
                        String result = response.get();
                        MFLog.debug("AutoSelectResponse", result);

                        ApiResponse<InitResponse> data = JSON.parseObject(result, new TypeReference<ApiResponse<InitResponse>>() {
                        });
                        // A null or other status is reported as code 203 and does not set
                        // hostResolved.
                        if (data.status != null && data.status.equals("success")) {
                            hostResolved = true;
                            InitResponse datas = data.data;
                            // Saved first and read back below; a null read-back is reported as
                            // code 204 instead of success.
                            AppConfig.sharedPrefs.putObject("init", datas);

                            if (!RemoteRequestUrl.IsDebug && !RemoteRequestUrl.IsChessClass) {
                                // The next non-fixed call probes these servers instead of the
                                // defaults.
                                AppConfig.sharedPrefs.putObject("HOST_CACHE", datas.servers);
                            }
                            // init datas
                            RemoteRequestUrl.FB_Page = datas.facebook_page;
                            RemoteRequestUrl.Customer = datas.customer;
                            RemoteRequestUrl.User_Center = datas.user_center;
                            if (datas.gamehub_url != null && !datas.gamehub_url.isEmpty()) {
                                RemoteRequestUrl.gameHubUrl = datas.gamehub_url;
                            }

                            // Without a notice the notice settings keep their values.
                            if (datas.notice != null) {
                                InitSettings.noticeContent = datas.notice.content;
                                InitSettings.noticeHref = datas.notice.href;
                                InitSettings.noticeForce = datas.notice.force;
                            }

                            // Null fields become empty strings, so readers need no null check.
                            InitSettings.csCtrl = datas.cs_ctrl == null ? "" : datas.cs_ctrl;
                            InitSettings.gamehubShow = datas.gamehub_show == null ? "" : datas.gamehub_show;
                            InitSettings.assessCtrl = datas.assess_ctrl == null ? "" : datas.assess_ctrl;
                            InitSettings.theme = datas.theme == null ? "" : datas.theme;

                            MFLog.debug("U:",InitSettings.describe());

                            InitResponse cachedData = (InitResponse) AppConfig.sharedPrefs.getObject("init");
                            if (cachedData != null) {
                                MF.mfContext.listener.onSuccess(IMFListener.INIT, "success");
                            } else {
                                MF.mfContext.listener.onFailed(IMFListener.INIT, 204, "Save Cache Failed");
                            }


                        } else {
                            MF.mfContext.listener.onFailed(IMFListener.INIT, 203, "" + data.message);
                        }

                        // Stops the remaining probes, whatever the outcome, and the queue's threads.
                        mQueue.cancelAll();
                        mQueue.stop();

                    } catch (Exception e) {
                        // This path neither sets hostResolved nor stops the queue, so another
                        // probe of the round can still resolve.
                        MFLog.debug("AutoSelectException", e.getMessage());
                        MF.mfContext.listener.onFailed(IMFListener.INIT, 202, "fail config!");
                    }

                }

                @Override
                public void onFailed(int what, Response<String> response) {
                    if (MF.mProgressDialog != null) {
                        // Dismisses only when no request of the queue is unfinished or unstarted.
                        if (mQueue.unFinishSize() == 0 && mQueue.unStartSize() == 0) {
                            MF.mProgressDialog.dismiss();
                        }
                    }
                    // network exception
                    failCount++;
                    // A failure after a host was accepted, or while other probes of this round may
                    // still succeed, changes nothing.
                    if (hostResolved || ++roundFailures[0] < probes) {
                        return;
                    }
                    // Stops this round's threads; the next round builds its own queue.
                    mQueue.stop();
                    // failCount counts every failed probe across rounds, so with two hosts a round
                    // adds two. A round that reaches more than five failures is reported instead
                    // of retried.
                    if (failCount > 5) {
                        // With two hosts, failCount reaches 2, 4 and then 6, so the third failed
                        // round is reported. With one fixed host it takes six rounds.
                        MF.mfContext.listener.onFailed(IMFListener.INIT, IMFListener.LOGIN_USER_CANCEL, "network exception!");
                    } else {
                        // Passing false keeps failCount growing and reloads the host list.
                        selectHost(false);
                    }
                }

                @Override
                public void onFinish(int what) {
                    if (MF.mProgressDialog != null) {
                        if (mQueue.unFinishSize() == 0 && mQueue.unStartSize() == 0) {
                            MF.mProgressDialog.dismiss();
                        }
                    }
                }
            });
        }

    }

}
