/*
 * Resizes the activity's first content child to the visible window height while the soft keyboard
 * is open, and restores it to the full root-view height when the keyboard closes. attach creates
 * an instance that is held only by the global-layout listener it registers. Each layout pass
 * measures the visible frame and changes the height only when that value differs from the last
 * pass.
 */
package com.dropbox.mfsdk.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.dropbox.mfsdk.base.MF;

public class AdjustResizeHelper {

    private Activity activity;
    private View contentView;
    private FrameLayout.LayoutParams contentParams;
    private int lastVisibleHeight;

    private AdjustResizeHelper(Activity activity) {
        this.activity = activity;
        // Needs setContentView to have run already, because it takes the first child of
        // android.R.id.content.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustLayoutForKeyboard();
            }
        });
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    // 鍵盤彈出或收起時調整佈局高度
    private void adjustLayoutForKeyboard() {
        int visibleHeight = getVisibleHeight();
        if (visibleHeight != lastVisibleHeight) {
            int screenHeight = contentView.getRootView().getHeight();
            int heightDifference = screenHeight - visibleHeight;
            // A gap of more than a quarter of the root height counts as an open keyboard. For a
            // root of 2000 and a visible height of 1200, the gap of 800 exceeds 500, so the height
            // becomes 1200. For a visible height of 1900, the gap is 100, so the height returns to
            // 2000.
            if (heightDifference > screenHeight / 4) {
                // 鍵盤彈出，調整佈局高度為可見區域
                contentParams.height = screenHeight - heightDifference;
            } else {
                // 鍵盤收起，恢復佈局高度
                contentParams.height = screenHeight;
                MF.hideNav(activity);
            }
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

    public static void attach(Activity activity) {
        new AdjustResizeHelper(activity);
    }

    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }
}
