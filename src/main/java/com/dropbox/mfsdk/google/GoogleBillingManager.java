/*
 * Wraps a Play Billing client as one shared instance that createInstance builds and getInstance
 * returns. A purchase starts with fetchSkuDetails, which looks the SKU up as an in-app product and
 * then as a subscription and launches the billing flow. Results arrive in onPurchasesUpdated and
 * go to the single PurchaseListener. handlePurchase sends a completed purchase to the server
 * through MFApi, then consumes it, keeping per-SKU order records in PrefsStore under "Order" plus
 * the SKU and skipping tokens whose consume already succeeded. Queries, the billing flow and
 * consumes all go through runWhenConnected, which connects on demand.
 */
package com.dropbox.mfsdk.google;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dropbox.mfsdk.analytics.EventTracker;
import com.dropbox.mfsdk.base.MFApi;
import com.dropbox.mfsdk.entry.OrderInfo;
import com.dropbox.mfsdk.callback.ResultCallback;
import com.dropbox.mfsdk.model.ApiResponse;
import com.dropbox.mfsdk.utils.MFLog;
import com.dropbox.mfsdk.utils.PrefsStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class GoogleBillingManager implements PurchasesUpdatedListener {

    /**
     * Null until createInstance runs; destroy does not clear it.
     */
    private static GoogleBillingManager instance;

    private static final String TAG = "BillingManager";

    /**
     * Serves as the context for the client and PrefsStore, and as the host activity for
     * launchBillingFlow.
     */
    private final Activity activity;

    /**
     * May be null; every call on it is guarded.
     */
    private PurchaseListener listener;

    /**
     * destroy sets this to null only when the client was ready; handleQueryResult checks for that
     * null.
     */
    private BillingClient billingClient;

    // 已处理的购买
    private final List<Purchase> purchases = new ArrayList<>();

    // 是否成功连接
    private boolean connected;

    /**
     * Holds the response code of the latest setup attempt, whether it succeeded or not.
     */
    private int setupResponseCode;

    /**
     * Created on the first consume; holds only tokens whose consume returned OK, in memory, so a
     * new manager starts with none.
     */
    private Set<String> consumedTokens;


    /**
     * Creates a Billing manager and initiates the BillingClient.
     *
     * @param activity current activity.
     */
    public GoogleBillingManager(Activity activity) {
        MFLog.info(TAG, "Creating Billing client.");
        this.activity = activity;
        // The library requires enablePendingPurchases before build; this manager is registered as
        // the receiver of purchase updates.
        this.billingClient = BillingClient.newBuilder(activity)
                .setListener(this).enablePendingPurchases().build();
        // No connection is opened here; the first runWhenConnected call starts it.
        MFLog.info(TAG, "Starting setup.");

    }

    /**
     * Returns null until createInstance has run.
     */
    public static GoogleBillingManager getInstance(){
        return instance;
    }

    /**
     * 处理Purchase
     * 通知开发者服务器发货和 消费道具.
     *
     * @param purchase 待处理的Purchase
     */
    private void processPurchase(final Purchase purchase,String orderId) {
        // Only a PURCHASED state goes to the server; a pending state looks up the SKU again, which
        // launches the billing flow for it once more.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // The formatter is used only for the debug log of the purchase time.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            MFLog.debug(TAG, "chaseTime: " + simpleDateFormat.format(new Date(purchase.getPurchaseTime())));
            MFLog.debug(TAG, "Start deal pay success");

            notifyServer(purchase,orderId);

        }else {
            fetchSkuDetails(purchase.getSku());
        }
    }


    /**
     * 购买结果回调.
     *
     * @param result
     * @param purchases
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // An OK code with a null list fails this test and drops to the last branch, so the
        // listener gets onError with code OK.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            MFLog.debug(TAG, "onPurchasesUpdated() - chasesSize:" + purchases.size());
            if (listener != null) {
                listener.onPurchasesUpdated(purchases);
            }
        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // 处理用户取消操作
            if (listener != null) {
                listener.onError(result.getResponseCode(),result.getDebugMessage());
            }
            MFLog.debug(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // The owned purchases are re-queried; handleQueryResult feeds them back into this
            // method with an OK result, so no error reaches the listener.
            queryPurchases();
        } else {
            MFLog.debug(TAG, "onPurchasesUpdated() got unknown responseCode: " + result.getResponseCode());
            if (listener != null) {
                listener.onError(result.getResponseCode(),result.getDebugMessage()); // 返回一个错误
            }
        }
    }

    /**
     * 通知服务器
     *
     * @param purchase
     * @param orderId
     */
    private void notifyServer(final Purchase purchase,final String orderId) {

        // 注意避免重复提交. 这里在本地先判断, 是否提交过
        OrderInfo info = getOrderInfo(purchase.getSku());
        // The notified flag is kept per SKU, not per purchase token, so any SKU already marked
        // skips the server and is consumed directly.
        if (info.isNotified()) {
            // 如果已经提交过了, 直接尝试Consume
            MFLog.debug(TAG, "Oder info was already to be notified...");
            consumePurchase(purchase,orderId);
            return;
        }

        // Sends the raw receipt JSON, its signature and the merchant order id for server-side
        // delivery.
        MFApi.notifyGooglePurchase(
                purchase.getOriginalJson(), // receipt
                purchase.getSignature(), //signature
                orderId, // 自定义的商户订单号
                new ResultCallback() {
                    // Left empty; outcomes are handled in onFailed and onSuccess(String).
                    @Override
                    public void onSuccess(Object data) {

                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        super.onFailed(code, msg);
                        MFLog.debug(TAG, "DealPayFailed code: " + code + " message: " + msg);
                        // A failed call is logged to the error endpoint, which may consume the
                        // purchase; the listener is not told here.
                        reportPurchase(purchase,"Deal pay failed");
                    }

                    @Override
                    public void onSuccess(String data) {
                        // Only the exact reply "ok" counts as delivered; any other text is
                        // reported as a failure and sent to the listener with code 9.
                        if (data.equals("ok")) {
                            // The flag is saved before consuming, so if the consume fails, a later
                            // attempt for this SKU skips the server and goes straight to consume.
                            saveOrderInfo(purchase.getSku(), getOrderInfo(purchase.getSku()).setNotified(true));
                            consumePurchase(purchase,orderId);
                            // The price is parsed from the stored order's string, e.g. "0.99"
                            // gives 0.99 for the purchase event.
                            double price = Double.parseDouble(getOrderInfo(purchase.getSku()).getPrice());
                            // 上报GA
                            EventTracker.getInstance().trackPurchase(orderId, price);
                            MFLog.debug(TAG, "DealPaySuccess" + data);
                        } else {
                            reportPurchase(purchase,"Deal pay result fail");
                            if (listener != null) {
                                listener.onError(9,"Notify order failure");
                            }
                        }
                    }
                }
        );
    }

    /**
     * 1. 上报应用服务器
     * 2. 如果上报成功, 把订单消耗掉
     *
     * @param purchase
     */
    private void reportPurchase(final Purchase purchase, String errorMsg) {
        OrderInfo orderInfo = getOrderInfo(purchase.getSku());
        // A null record means the order was already removed after a successful consume, so nothing
        // is reported.
        if (orderInfo == null) {
            MFLog.debug(TAG, "Oder info was already to be removed...");
            return;
        }

        // The track id is the merchant order id from the stored record.
        String trackId = orderInfo.getOrderId();

        // 1. 向应用方上报发货失败的日志记录
        MFApi.reportPurchaseError(
                purchase.getOriginalJson(),
                purchase.getSignature(),
                trackId,
                purchase.getPurchaseTime(),
                errorMsg,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {

                    }

                    @Override
                    public void onSuccess(String data) {
                        MFLog.debug(TAG, "Upload onSuccess : " + data);
                        try {
                            ApiResponse<String> result = JSON.parseObject(data, new TypeReference<ApiResponse<String>>() {
                            });
                            // Only a reply whose messageCode equals 10770 leads to a consume; any
                            // other code, or a parse error, leaves the purchase unconsumed.
                            if (result.messageCode == 10770) {
                                // 2. 成功上报, 把订单消耗掉
                                MFLog.debug(TAG, "Upload log success");
                                // An acknowledged purchase is not consumed here.
                                if (!purchase.isAcknowledged()) {
                                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                                    // Goes through consume, so a token whose consume already
                                    // succeeded is skipped.
                                    consume(consumeParams,purchase.getSku());
                                }
                            }
                        } catch (Exception e) {
                            MFLog.error(TAG, e.getMessage());
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        MFLog.error(TAG, msg);
                    }
                }
        );

    }

    /**
     * 断开与Google Play的连接
     */
    public void destroy() {
        MFLog.info(TAG, "Destroying the manager.");
        // A client that is not yet ready is left as it is, and the connected flag is not changed.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    public static GoogleBillingManager createInstance(Activity activity){
        // The first call wins; later calls with another activity return the existing instance
        // bound to the first activity.
        if(instance==null){
            instance = new GoogleBillingManager(activity);
        }
        return instance;
    }

    /**
     * @param purchase 消耗purchase
     * @param orderId 商户订单号
     */
    private void consumePurchase(Purchase purchase,String orderId) {
        // The orderId is not used in the consume; it is routed through consume so the token check
        // applies.
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        consume(consumeParams, purchase.getSku());
    }


    /**
     * 设置购买结果监听
     *
     * @param listener
     */
    public GoogleBillingManager setListener(PurchaseListener listener) {
        this.listener = listener;
        // Returns the static instance rather than this, which allows chaining as in
        // GPBridgeActivity; for the instance that createInstance built, the two are the same.
        return this.instance;
    }

    /**
     * 查询已购买的商品和订阅
     */
    public void queryPurchases() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                // Runs synchronously on whatever thread runWhenConnected uses, so after a fresh
                // connection it runs on the setup callback.
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                MFLog.debug(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - startTime) + "ms");
                // 如果可以支持订阅查询, 则在此处查询订阅
                int purchasesResultSize = purchasesResult.getPurchasesList() == null ? 0 : purchasesResult.getPurchasesList().size();
                MFLog.debug(TAG, "Querying purchasesResult code: " + purchasesResult.getResponseCode() + " res: " + purchasesResultSize);
                // Subscriptions are added to the in-app list only when the subscription query
                // itself returns OK.
                if (areSubscriptionsSupported()) {
                    Purchase.PurchasesResult subscriptionResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    MFLog.debug(TAG, "Querying purchases and subscriptions elapsed time: " + (System.currentTimeMillis() - startTime) +
                            "ms");
                    int subscriptionResultSize = subscriptionResult.getPurchasesList() == null ? 0 : subscriptionResult.getPurchasesList().size();
                    MFLog.debug(TAG, "Querying subscriptions result code: "
                            + subscriptionResult.getResponseCode()
                            + " res: " + subscriptionResultSize);

                    if (subscriptionResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        purchasesResult.getPurchasesList().addAll(
                                subscriptionResult.getPurchasesList());
                    } else {
                        MFLog.error(TAG, "Got an error response trying to query subscription purchases");
                    }
                } else if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    MFLog.debug(TAG, "Skipped subscription purchases query since they are not supported");
                } else {
                    MFLog.warning(TAG, "queryPurchases() got an error response code: " +
                            purchasesResult.getResponseCode());
                }
                // handleQueryResult judges only the in-app result code, so a non-OK in-app query
                // discards the list even if subscriptions succeeded.
                handleQueryResult(purchasesResult);
            }
        };
        runWhenConnected(queryToExecute);
    }

    // 查询商品信息, 先查应用内商品, 没有再查订阅, 然后发起购买
    public void fetchSkuDetails(final String sku) {
        // A one-element list, reused unchanged for the subscription fallback.
        final List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        querySkuDetails(BillingClient.SkuType.INAPP, skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                // Any non-OK code or empty list for the in-app query falls back to the
                // subscription query.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && !skuDetailsList.isEmpty()) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        // One billing flow is launched for each returned detail.
                        launchPurchase(skuDetails, skuDetails.getType());
                    }
                }
                else {

                    querySkuDetails(BillingClient.SkuType.SUBS, skuList, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                            if(result.getResponseCode() == BillingClient.BillingResponseCode.OK && !skuDetailsList.isEmpty()){
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    launchPurchase(skuDetails, skuDetails.getType());
                                }
                            } else {
                                if (listener!=null){
                                    // When the subscription query is OK but empty, the listener
                                    // gets code OK with this message.
                                    listener.onError(result.getResponseCode(), "SkuDetailList is empty");
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    private void runWhenConnected(Runnable runnable) {
        // connected becomes true only on an OK setup and false on disconnect; if setup fails, the
        // runnable is dropped without any callback.
        if (connected) {
            runnable.run();
        } else {
            // 未连接时先建立连接, 连接成功后再执行
            startConnection(runnable);
        }
    }

    public void launchPurchase(SkuDetails skuDetails, String skuType) {
            launchBillingFlow(skuDetails, null, skuType);
    }

    public void launchBillingFlow(final SkuDetails skuDetails, final ArrayList<String> oldSkus, String skuType) {

        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                // oldSkus affects only this log line, since the params carry just the SkuDetails.
                MFLog.info(TAG,"Launching in-app purchase flow. Replace old SKU? "+(oldSkus!=null));
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
                // Launches on the activity stored at construction; the outcome arrives in
                // onPurchasesUpdated.
                billingClient.launchBillingFlow(activity, purchaseParams);
            }
        });
    }

    public OrderInfo getOrderInfo(String sku){
        // The key is "Order" plus the SKU; the result is null when nothing was saved for that SKU.
        return (OrderInfo) PrefsStore.getInstance(activity).getObject("Order" + sku);
    }

    public void querySkuDetails(final String skuType, final List<String> skuList, final SkuDetailsResponseListener skuDetailsListener) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {

                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(skuType);
                // The query is asynchronous; its result and list are passed unchanged to the
                // caller's listener.
                billingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult result,
                                                             List<SkuDetails> details) {
                                skuDetailsListener.onSkuDetailsResponse(result,details);
                            }
                        });
            }
        });
    }

    public void consume(final ConsumeParams params, final String sku) {
        // On the first call the set is created empty, so no check is needed.
        if (consumedTokens == null) {
            consumedTokens = new HashSet<>();
        } else if (consumedTokens.contains(params.getPurchaseToken())) {
            MFLog.debug(TAG,"ConsumeAsync : Token was already scheduled to be consumed - skipping...");
            return;
        }

        final ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // On success the token is recorded, the SKU's order record is removed and the
                    // listener gets the OK code.
                    consumedTokens.add(params.getPurchaseToken());
                    // 移除订单
                    removeOrderInfo(sku);
                    if (listener != null) {
                        listener.onConsumeFinished(purchaseToken, result.getResponseCode(),sku);
                    }
                } else if (listener != null) {
                    // A failed consume keeps the order record and leaves the token unrecorded, so
                    // a later call can retry.
                    listener.onError(result.getResponseCode(),result.getDebugMessage());
                }
            }
        };

        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                billingClient.consumeAsync(params,consumeListener);
            }
        });
    }

    public void removeOrderInfo(String sku) {
        PrefsStore.getInstance(activity).remove("Order" + sku);
    }

    public void handlePurchase(Purchase purchase,String orderId) {
        MFLog.info(TAG,"HandlePurchase : Got a purchase: "+purchase);

        // The purchase is collected once by equality, but it is processed on every call.
        if (!purchases.contains(purchase)) {
            purchases.add(purchase); // 收集
        }

        processPurchase(purchase,orderId);
    }

    private void handleQueryResult(Purchase.PurchasesResult purchasesResult) {
        if (billingClient == null || purchasesResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            MFLog.warning(TAG,"Billing client was null or result code ("
                    + purchasesResult.getResponseCode()
                    + ") was bad - quitting");
            return;
        }

        MFLog.info(TAG,"Query inventory was successful.");

        // The collected purchases are cleared before the queried list is replayed through
        // onPurchasesUpdated to the listener.
        purchases.clear();

        onPurchasesUpdated(purchasesResult.getBillingResult(),purchasesResult.getPurchasesList());
    }

    public boolean areSubscriptionsSupported(){
        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        int responseCode = billingResult.getResponseCode();
        // Any non-OK code, including a disconnected client, counts as unsupported.
        if(responseCode != BillingClient.BillingResponseCode.OK){
            MFLog.warning(TAG,"areSubscriptionsSupported() got an error response: "+responseCode);
        }

        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    public void startConnection(final Runnable onConnected) {
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                MFLog.info(TAG,"Setup finished. Response code: "+billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    connected = true;
                    // The pending work runs only on OK; on any other code it is dropped.
                    if (onConnected != null) {
                        onConnected.run();
                    }
                }
                // The code is stored after the pending work has run.
                setupResponseCode = billingResult.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next runWhenConnected call reconnect.
                connected = false;
            }
        });
    }

    /**
     * The single receiver of billing outcomes. setListener replaces any earlier one.
     */
    public interface PurchaseListener {
        /**
         * Called only with a non-null list from an OK update.
         */
        void onPurchasesUpdated(List<Purchase> purchases);

        /**
         * The manager calls this only after a successful consume, so res is always OK there.
         */
        void onConsumeFinished(String token, int res,String sku);

        /**
         * Codes are Play Billing response codes, plus 9 when the server rejects an order.
         */
        void onError(int responseCode, String debugMessage);
    }

    public void saveOrderInfo(String sku,OrderInfo orderInfo) {
        // Overwrites any record for the same SKU, so only one order per SKU is kept at a time.
        PrefsStore.getInstance(activity).putObject("Order" + sku, orderInfo);
    }

}
