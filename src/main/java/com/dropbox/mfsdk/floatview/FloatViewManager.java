package com.dropbox.mfsdk.floatview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.floatwindow.ResourceIds;
import com.dropbox.mfsdk.utils.MFLog;

/**
 * Lazily creates a floating view and attaches it to the current activity's content frame, anew
 * for each activity. Most methods assume toggleFloat has already run once.
 */
public class FloatViewManager {

    private static FloatViewManager instance = null;
    private DraggableFrameLayout floatLayout;

    private FloatViewManager() {
    }

    /**
     * Lazy singleton with no locking. It is meant to be used from the main thread only.
     */
    public static FloatViewManager getInstance() {
        if (instance == null) {
            instance = new FloatViewManager();
        }
        return instance;
    }

    public void setFloatState(boolean showLeftTop, boolean showEdit, boolean showFullScreen) {
        // Does nothing before toggleFloat has created floatLayout.
        if (floatLayout != null) floatLayout.setFloatState(showLeftTop, showEdit, showFullScreen);
    }

    /**
     * 隐藏悬浮窗
     */
    public void hideFloat() {
        floatLayout.floatMenu.hide();
    }

    /**
     * 打开客服
     */
    public void openFeedback() {
        floatLayout.floatMenu.openFeedback();
    }

    /**
     * 打开粉丝
     */
    public void openFs() {
        floatLayout.floatMenu.openFb();
    }

    /**
     * 打开账号中心
     */
    public void openUserCenter() {
        floatLayout.floatMenu.openAccountCenter();
    }

    public void toggleFloat() {
        if (floatLayout == null || floatLayout.getContext() != MF.mContext) {
            // The first call, and the first on a new activity, inflates and attaches the view.
            // MF.mContext must be an Activity, or the cast below fails.
            floatLayout = (DraggableFrameLayout) LayoutInflater.from(MF.mContext).inflate(ResourceIds.getLayoutId(MF.mContext, "mf_widget_float_view2"), null);
            MFLog.log("FloatLayout", floatLayout.toString());
            FrameLayout contentFrame = (FrameLayout) ((Activity) MF.mContext).getWindow().getDecorView().getRootView().findViewById(android.R.id.content);
            contentFrame.addView(floatLayout);
            // A freshly attached view starts with all three flags off. Later calls on the same
            // activity only re-show it.
            floatLayout.setFloatState(false, false, false);
        } else {
            floatLayout.showFloat();
        }
    }

    public void setDotVisible(boolean isShowDot) {
        floatLayout.setDotVisible(isShowDot);
    }

    /**
     * Safe to call before creation. The layout stays attached, so a later toggleFloat calls
     * showFloat on it again.
     */
    public void destroyFloat() {
        if (floatLayout != null) {
            floatLayout.destroyFloat();
        }
    }

}
