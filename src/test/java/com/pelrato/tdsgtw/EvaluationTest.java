/*
 * Shows the SDK's rating dialog through MFSdk after launchAndInit and loginAsGuest, with a
 * recorder that stores each listener callback as text in calls. Fewer than five stars leads to
 * MFActivity with the customer service address. The rating the dialog starts with, five, opens the
 * store outside the app. Closing the dialog reports onCancel.
 */
package com.pelrato.tdsgtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RatingBar;

import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.entry.InitSettings;
import com.dropbox.mfsdk.myinterface.OnEvaluationDialogClickListener;
import com.dropbox.mfsdk.view.MFActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EvaluationTest extends AppCase {
    private final List<String> calls = new ArrayList<>();

    @Test
    public void a_fewerStarsOpenTheCustomerService() {
        launchAndInit();
        loginAsGuest();
        evaluation();
        ((RatingBar) host.view("rating_bar")).setRating(3);
        host.tap("btn_evaluat");
        assertEquals(Arrays.asList("onEvaluat(3.0)"), calls);
        assertTrue(host.top() instanceof MFActivity);
        assertTrue(host.top().getIntent().getStringExtra("R").startsWith("https://hub.platform.example/customer?app_id=10001"));
    }

    @Test
    public void b_fiveStarsOpenTheStoreAndCloseCancels() {
        launchAndInit();
        loginAsGuest();
        evaluation();
        host.tap("btn_evaluat");
        assertEquals("market://details?id=com.pelrato.tdsgtw", last(host.outsideOpened).getDataString());
        assertEquals("com.android.vending", last(host.outsideOpened).getPackage());
        evaluation();
        host.tap("btn_close");
        // With assessCtrl set to "0", the next request reports onUnopened instead of showing the
        // dialog.
        InitSettings.assessCtrl = "0";
        evaluation();
        assertEquals(Arrays.asList("onEvaluat(5.0)", "onCancel()", "onUnopened()"), calls);
    }

    private void evaluation() {
        MFSdk.getInstance().showEvaluationDialog(host.top(), "", "Rate us", "Do you like the game?", "Rate",
                recorder(OnEvaluationDialogClickListener.class, calls));
        // Settles so the dialog is shown and printed before the test taps.
        host.settle();
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
