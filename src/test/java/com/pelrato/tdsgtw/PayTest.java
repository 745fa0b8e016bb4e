/*
 * Covers the game's pay call and price queries through BillingClient and GoogleBillingManager.
 * Tests run in name order, so a_ pays before any login in this JVM. a_ checks the login prompt and
 * an unpaid purchase that fails without an order. b_ checks a paid purchase's order, notify,
 * consume and purchase event. c_ checks in-app and subscription prices, and d_ checks the pay
 * center page's close and Google pay calls.
 */
package com.pelrato.tdsgtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.google.GoogleBillingManager;
import com.dropbox.mfsdk.view.PayWebView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs in name order: the first pays before anyone in this JVM logged in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PayTest extends AppCase {
    private static final String GAME = "com.evdetix.morefun.MFGameSDK";

    @Test
    public void a_payAsksForALoginFirstThenAnUnpaidPurchaseFails() {
        launchAndInit();
        // Before any login, the pay call is refused with a toast.
        host.call(GAME, "MoreFunPay", "gem_60", "0.99", "order-a", "0");
        assertEquals("Please login first!", ShadowToast.getTextOfLatestToast());
        loginAsGuest();
        host.call(GAME, "MoreFunPay", "gem_60", "0.99", "order-a", "0");
        // Without payNextPurchase, the purchase stays unpaid. The billing screen closes, the game
        // gets one message with code 1, and no order is created.
        assertTrue("the billing screen closed", host.top() instanceof MainActivity);
        assertEquals(1, gameGot("MoreFunPay").size());
        assertEquals(1, gameGot("MoreFunPay").get(0).getIntValue("code"));
        assertTrue(backendGot("/order/create").isEmpty());
        // Order info for gem_60 still exists but holds no order id.
        assertEquals(null, GoogleBillingManager.getInstance().getOrderInfo("gem_60").getOrderId());
    }

    @Test
    public void b_aPaidPurchaseIsNotifiedConsumedAndReported() {
        launchAndInit();
        loginAsGuest();
        // Called before the pay call so that this purchase comes back paid, as the Pay success
        // below shows.
        BillingClient.payNextPurchase();
        host.call(GAME, "MoreFunPay", "gem_330", "4.99", "order-b", "0");
        List<JSONObject> pays = gameGot("MoreFunPay");
        assertEquals(1, pays.size());
        assertEquals("Pay success", pays.get(0).getString("data"));
        assertFalse(backendGot("/order/create", "product_id=gem_330", "extInfo=order-b", "-> success").isEmpty());
        // The notify is sent once with the purchase JSON naming gem_330. The purchase event
        // carries 4.99, and once consumed, the SKU's order info is gone.
        assertEquals(1, backendGot("/pay/notify/GooglePlay", "\"productId\":\"gem_330\"", "-> ok").size());
        assertEquals(1, backendGot("event_name=mf_purchase", "amount=4.99").size());
        assertEquals(null, GoogleBillingManager.getInstance().getOrderInfo("gem_330"));
        // Exactly one consumeAsync line in the Billing log may end in consumed.
        assertEquals(1, standIn("Billing").stream().filter(line -> line.startsWith("consumeAsync") && line.endsWith(": consumed")).count());
    }

    @Test
    public void c_priceInfoForTwoSkusAndASubscription() {
        launchAndInit();
        // SKUs are joined with "|". The answer maps each SKU to its price, here gem_1080 to
        // US$14.99 and gem_60 to US$0.99.
        host.call(GAME, "GetManageSkuPriceInfo", "gem_60|gem_1080");
        JSONObject prices = gameGot("PriceInfo").get(0);
        assertEquals(0, prices.getIntValue("code"));
        assertEquals("{gem_1080=US$14.99, gem_60=US$0.99}", prices.getString("data"));
        List<String> calls = new ArrayList<>();
        // Of monthly_card and gem_60, only monthly_card comes back, at US$4.99. settle lets the
        // recorded callback run.
        MFSdk.getInstance().getSubscripSkuPriceInfo(host.top(), new ArrayList<>(Arrays.asList("monthly_card", "gem_60")),
                recorder(MF.OnSkuPriceInfoCallback.class, calls));
        host.settle();
        assertEquals(Arrays.asList("onSuccess({\"monthly_card\":\"US$4.99\"})"), calls);
    }

    @Test
    public void d_thePayCenterPageBridge() {
        launchAndInit();
        loginAsGuest();
        host.call(GAME, "MoreFunPay", "gem_60", "0.99", "order-d", "1");
        // A last argument of 1 opens the pay center page, whose back button sits in PayWebView.
        assertTrue(host.view("back").getParent() instanceof PayWebView);
        // The page's onClose returns to the game with Pay success.
        host.js("onClose", "{}");
        assertTrue(host.top() instanceof MainActivity);
        assertEquals("Pay success", gameGot("MoreFunPay").get(0).getString("data"));
        // the page's Google pay before any Google purchase made the billing manager
        ReflectionHelpers.setStaticField(GoogleBillingManager.class, "instance", null);
        host.call(GAME, "MoreFunPay", "gem_60", "0.99", "order-d", "1");
        host.js("onCallGooglePay", "{}");
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(1, gameGot("MoreFunPay").get(1).getIntValue("code"));
    }
}
