/*
 * Builds a draggable floating logo with a pop-up menu and places it in its own application window
 * through WindowManager. Dragging moves the window, and releasing snaps it to the nearer side
 * edge. A timer later fades it to 0.7 alpha, slides the logo partly out of view and closes the
 * menu; that work is posted to a handler so it runs on the thread that built the view. Menu items
 * open the account, fan-page or support pages in MFActivity, or sign out. The constructor adds the
 * window hidden, show reveals it, and destroy removes it and stops the timer.
 */
package com.dropbox.mfsdk.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.mfsdk.base.AppConfig;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.entry.InitSettings;
import com.dropbox.mfsdk.floatview.LogoImageView;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.AppInfoUtil;
import com.dropbox.mfsdk.utils.PrefsStore;
import com.dropbox.mfsdk.utils.DeviceUtils;
import com.dropbox.mfsdk.utils.DisplayUtil;
import com.dropbox.mfsdk.view.MFActivity;

import java.util.Timer;
import java.util.TimerTask;

public class FloatWindowView extends FrameLayout implements View.OnTouchListener {

    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private int screenWidth;
    private int screenHeight;
    private float touchDownX;
    private float touchDownY;
    /**
     * Set once a move passes the drag threshold and cleared on the next press; the click listener
     * reads it to tell a tap from a drag.
     */
    private boolean isDragging;
    private LinearLayout menuLayout;
    private TextView accountView;
    private TextView fsView;
    private FrameLayout feedbackView;
    private TextView changeView;
    /**
     * Set by scheduleHide and cleared by the handler once the fade-and-dock has run. Later timer
     * ticks, or the message sent by hide, therefore dock only once per schedule.
     */
    private boolean isHidePending;
    private FrameLayout contentLayout;
    private LogoImageView logoImageView;
    /**
     * Which edge the window last snapped to; the docking, scrolling and rotation code all read it.
     */
    private boolean isOnRight = false;
    private Context context;
    private String warnMessage = "";
    /**
     * Only while this is true does show raise alpha to full and start the hide countdown.
     */
    private boolean isFirstShow = true;
    private Timer timer;
    private ImageView feedbackDot;
    private TimerTask hideTask;
    /**
     * Timer callbacks run on the timer's own thread, so they touch the views only by posting here.
     * Code 100 runs the fade-and-dock if a hide is pending, and code 101 clears isFirstShow.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 100){
                if (isHidePending) {
                    isHidePending = false;
                    scrollLogo();
                    // 0.7 is the idle opacity; ACTION_DOWN restores full opacity.
                    layoutParams.alpha = 0.7f;
                    windowManager.updateViewLayout(FloatWindowView.this, layoutParams);
                    layoutDocked(isOnRight);
                    menuLayout.setVisibility(GONE);
                }
            }else if(msg.what == 101){
                isFirstShow = false;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * 48 dp in pixels, set in the constructor after init. scrollLogo moves the logo by half of
     * this value.
     */
    private int edgeMargin = 0;

    public FloatWindowView(Context context) {
        super(context);
        init(context);
        warnMessage = DeviceUtils.getStringResource(context,"warn_notice");
        edgeMargin = DisplayUtil.dpToPx(context, 48.0F);
    }

    /**
     * Shared by touch handling, hide and destroy; it does nothing when no task is set.
     */
    private void cancelHideTask() {
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
    }

    /**
     * Slides the logo's contents toward the docked edge so part of it sits off-screen. At density
     * 2.0, edgeMargin is 96 px, so the shift is 48 px. A negative scrollBy x moves the content
     * right when docked right, and a positive x moves it left when docked left. Calls add up until
     * resetLogoScroll undoes them.
     */
    private void scrollLogo() {
        if (isOnRight) {
            logoImageView.scrollBy(-edgeMargin / 2, 0);
        } else {
            logoImageView.scrollBy(edgeMargin / 2, 0);
        }
    }

    /**
     * Clears every accumulated scrollLogo offset at once, bringing the whole logo back into view.
     */
    private void resetLogoScroll() {
        logoImageView.scrollTo(0, 0);
    }

    /**
     * Replaces any earlier hide task with one that first fires after 6000 ms and then every 3000
     * ms until cancelled. Each tick posts code 100, but the handler acts only while isHidePending
     * is true and then clears it. Only the first tick after a schedule therefore docks the view.
     */
    private void scheduleHide() {
        isHidePending = true;
        if (hideTask != null) {//清除计时器
            try {
                hideTask.cancel();
                hideTask = null;
            } catch (Exception e) {
            }
        }
        hideTask = new TimerTask() {
            @Override
            public void run() {
                Message message = handler.obtainMessage();
                message.what = 100;
                handler.sendMessage(message);
            }
        };
        if (isHidePending) {
            timer.schedule(hideTask, 6000, 3000);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Width and height are read again because rotation swaps them, and the snap math in
        // onTouch uses screenWidth.
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        int rawX = layoutParams.x;
        int rawY = layoutParams.y;

        // Both orientations take the same path. A right-docked window moves to the new screen
        // width so it stays on the right edge, while a left-docked one keeps its x and y.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                if (isOnRight) {
                    layoutParams.x = screenWidth;

                    layoutParams.y = rawY;
                } else {
                    layoutParams.x = rawX;
                    layoutParams.y = rawY;
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                if (isOnRight) {
                    layoutParams.x = screenWidth;
                    layoutParams.y = rawY;
                } else {
                    layoutParams.x = rawX;
                    layoutParams.y = rawY;
                }
                break;
        }
        windowManager.updateViewLayout(this, layoutParams);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch stops the pending hide, and ACTION_UP schedules a fresh one, so the view stays
        // opaque while it is being handled.
        cancelHideTask();
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // getX and getY are offsets inside the view. Subtracting them from the raw screen
                // point during a move keeps the finger on the same spot of the logo.
                touchDownX = event.getX();
                touchDownY = event.getY();
                resetLogoScroll();
                layoutParams.alpha = 1f;
                windowManager.updateViewLayout(FloatWindowView.this, layoutParams);
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = event.getX();
                float currentY = event.getY();
                // A move counts as a drag only when both axes have moved more than 3 px from the
                // press point, so a purely horizontal or purely vertical slide does not move the
                // window. A drag also closes the menu.
                if (Math.abs(touchDownX - currentX) > 3 && Math.abs(touchDownY - currentY) > 3) {
                    isDragging = true;
                    layoutParams.x = (int) (x - touchDownX);
                    layoutParams.y = (int) (y - touchDownY);
                    windowManager.updateViewLayout(this, layoutParams);
                    menuLayout.setVisibility(GONE);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the nearer half. With screenWidth 1080, an x of 600 is at least 540 and
                // docks right at x 1080, while an x of 400 docks left at 0.
                if (layoutParams.x >= screenWidth / 2) {
                    layoutParams.x = screenWidth;
                    isOnRight = true;
                    logoImageView.dockRight();
                } else if (layoutParams.x < screenWidth / 2) {
                    isOnRight = false;
                    layoutParams.x = 0;
                    logoImageView.dockLeft();
                }
                layoutDocked(isOnRight);
                scheduleHide();
                windowManager.updateViewLayout(this, layoutParams);
                touchDownY = touchDownX = 0;
                break;
        }
        // Returning false lets the content view still handle the event, so its click listener
        // fires after a tap; isDragging keeps that click from toggling the menu after a drag.
        return false;
    }

    /**
     * 退出登录
     */
    private void signOut() {
        MF.signOff(context);
    }

    /**
     * 从父容器中移除
     */
    private void removeFromWindow() {
        try {
            // removeView throws if this view is not attached to the window manager, for example on
            // a second destroy, so the exception is caught.
            windowManager.removeView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 粉丝服务
     */
    public void openFb() {
        // An empty fan-page URL leaves nothing to open, so a warning toast is shown instead.
        // Otherwise MFActivity starts with extra V set to 102 and the URL as R, and the float
        // hides.
        if (!RemoteRequestUrl.FB_Page.equals("")) {
            Intent intent = new Intent(getContext(), MFActivity.class);
            intent.putExtra("V", 102);
            intent.putExtra("R", RemoteRequestUrl.FB_Page);
            // SINGLE_TOP reuses MFActivity when it is already on top instead of stacking a new
            // copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getContext().startActivity(intent);
            hide();
        } else {
            Toast.makeText(MF.mContext, warnMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 进入账号中心
     */
    public void openAccountCenter() {
        if (!RemoteRequestUrl.User_Center.equals("")) {
            // The stored token and the app id go into the query, giving for example
            // User_Center?token=abc&device_type=0&app_id=7.
            String token = PrefsStore.getInstance(MF.mContext).getString("token");
            Intent intent = new Intent(getContext(), MFActivity.class);
            intent.putExtra("V", 102);
            intent.putExtra("R", RemoteRequestUrl.User_Center + "?token=" + token + "&device_type=0&app_id=" + MF.mfContext.appId);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getContext().startActivity(intent);
            hide();
        } else {
            Toast.makeText(MF.mContext, warnMessage, Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Does nothing if the view is already visible. Only the first show makes the window fully
     * opaque and starts the hide countdown; later shows just reveal it with the alpha and dock
     * state it last had.
     */
    public void show() {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            if (isFirstShow) {
                layoutParams.alpha = 1f;
                windowManager.updateViewLayout(this, layoutParams);
                scheduleHide();
                isFirstShow = false;
                // After 3000 ms, code 101 clears isFirstShow again through the handler.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(101);
                    }
                }, 3000);
            }
        }
    }

    /**
     * 创建视图
     */
    private View createView(Context context) {
        // Layout and view ids are looked up by name at runtime, so these names must exist in the
        // host app's resources or the casts and listener setup below fail.
        View contentView = LayoutInflater.from(context).inflate(ResourceIds.getLayoutId(context, "mf_widget_float_view"), null);
        contentLayout = (FrameLayout) contentView.findViewById(ResourceIds.getViewId(context, "mf_float_view"));
        logoImageView = (LogoImageView) contentView.findViewById(ResourceIds.getViewId(context, "mf_float_view_icon_imageView"));
        if (RemoteRequestUrl.IsChessClass) {
            logoImageView.setImageResource(ResourceIds.getDrawableId(context, "bz_logo"));
        }
        menuLayout = (LinearLayout) contentView.findViewById(ResourceIds.getViewId(context, "ll_menu"));
        accountView = (TextView) contentView.findViewById(ResourceIds.getViewId(context, "tv_account"));
        // Each menu item closes the menu around its action; the feedback item also clears the
        // unread dot.
        accountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuLayout.setVisibility(GONE);
                openAccountCenter();
            }
        });
        fsView = (TextView) contentView.findViewById(ResourceIds.getViewId(context, "tv_fs"));
        fsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFb();
                menuLayout.setVisibility(GONE);
            }
        });

        feedbackDot = (ImageView) contentView.findViewById(ResourceIds.getViewId(context, "feedback_red_message"));
        feedbackView = (FrameLayout) contentView.findViewById(ResourceIds.getViewId(context, "tv_feedback"));
        feedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFeedback();
                menuLayout.setVisibility(GONE);
                showDot(false);
            }
        });
        changeView = (TextView) contentView.findViewById(ResourceIds.getViewId(context, "tv_change"));
        changeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signOut();
                menuLayout.setVisibility(GONE);
            }
        });
        // The content view has both listeners: the touch listener handles dragging and docking,
        // and the click listener toggles the menu only when no drag happened.
        contentView.setOnTouchListener(this);
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isDragging) {
                    if (menuLayout.getVisibility() == View.VISIBLE) {
                        menuLayout.setVisibility(GONE);
                    } else {
                        menuLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Measuring with UNSPECIFIED specs gives the content its natural size before the window is
        // added.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        showDot(false);
        return contentView;
    }

    private void init(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        layoutParams = new WindowManager.LayoutParams();
        // TYPE_APPLICATION ties the window to an activity's token, so the context must be an
        // Activity. FLAG_NOT_FOCUSABLE leaves key input with the window beneath and lets touches
        // outside the float reach it.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888;
        if (AppConfig.isNeedHideNav) {
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        } else {
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }

        // With LEFT|TOP gravity, x and y are pixel offsets from the top-left corner. The window
        // starts at the left edge, halfway down, for example y 960 on a screen 1920 px high.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        layoutParams.x = 0;
        layoutParams.y = screenHeight / 2;
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        View view = createView(context);
        addView(view);
        // The window is added first and then hidden, so show only has to change visibility.
        windowManager.addView(this, layoutParams);
        // The timer must exist before show runs, since scheduleHide schedules on it.
        timer = new Timer();
        hide();
    }

    /**
     * 打开客服页面
     */
    public void openFeedback() {
        // With csCtrl "0", the support page opens with extra V set to 102 and a token in the
        // query. Otherwise it opens with V set to 1021, and the query carries the URI-encoded app
        // name, server name, role and username, plus the uid. An empty support URL shows the
        // warning toast instead.
        if (!RemoteRequestUrl.customerUrl().equals("")) {
            String token = PrefsStore.getInstance(context).getString("token");
            Intent intent = new Intent(getContext(), MFActivity.class);
            if ("0".equals(InitSettings.csCtrl)) {
                intent.putExtra("V", 102);
                //客服url
                intent.putExtra("R", RemoteRequestUrl.customerUrl() + "?app_id=" + MF.mfContext.appId + "&token=" + token + "&device_type=0");
            } else {

                intent.putExtra("V", 1021);
                String url = RemoteRequestUrl.customerUrl() + "?app_id=" + MF.mfContext.appId + "&app_name=" + Uri.encode(AppInfoUtil.getAppName(getContext())) + "&sname=" +
                        Uri.encode(AppConfig.serverName) + "&role=" + Uri.encode(AppConfig.roleId) + "&uid=" + AppConfig.uuid + "&username=" + Uri.encode(AppConfig.username);

                intent.putExtra("R", url);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getContext().startActivity(intent);
            hide();
        } else {
            Toast.makeText(MF.mContext, warnMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 隐藏悬浮窗
     */
    public void hide() {
        // Besides hiding, this posts code 100 so a pending fade-and-dock runs now rather than
        // after the next show. It then cancels the timer task so it does not fire again.
        setVisibility(View.GONE);
        Message message = handler.obtainMessage();
        message.what = 100;
        handler.sendMessage(message);
        cancelHideTask();
    }

    /**
     * 按停靠的一侧调整图标与菜单布局
     */
    private void layoutDocked(boolean onRight) {
        // Mirrors the layout for the docked side: the logo and menu take that side's gravity. One
        // item gets a 52 dp margin on the logo's side to clear the logo: changeView on the right,
        // accountView on the left. The other margins are 4 dp. At density 2.0 these are 104 px and
        // 8 px.
        if (onRight) {
            FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) logoImageView.getLayoutParams();
            imageParams.gravity = Gravity.RIGHT;
            logoImageView.setLayoutParams(imageParams);

            FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
            linearParams.gravity = Gravity.RIGHT;
            contentLayout.setLayoutParams(linearParams);

            int sideMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
            int arrowOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, context.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams accountParams = (LinearLayout.LayoutParams) accountView.getLayoutParams();
            accountParams.rightMargin = sideMargin;
            accountParams.leftMargin = sideMargin;
            accountView.setLayoutParams(accountParams);

            LinearLayout.LayoutParams changeParams = (LinearLayout.LayoutParams) changeView.getLayoutParams();
            changeParams.rightMargin = arrowOffset;
            changeParams.leftMargin = sideMargin;
            changeView.setLayoutParams(changeParams);
        } else {
            FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) logoImageView.getLayoutParams();
            // Only the left branch resets the logo's margins to zero.
            imageParams.setMargins(0, 0, 0, 0);
            imageParams.gravity = Gravity.LEFT;
            logoImageView.setLayoutParams(imageParams);

            FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
            linearParams.gravity = Gravity.LEFT;
            contentLayout.setLayoutParams(linearParams);

            int sideMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
            int arrowOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, context.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams accountParams = (LinearLayout.LayoutParams) accountView.getLayoutParams();
            accountParams.rightMargin = sideMargin;
            accountParams.leftMargin = arrowOffset;
            accountView.setLayoutParams(accountParams);

            LinearLayout.LayoutParams changeParams = (LinearLayout.LayoutParams) changeView.getLayoutParams();
            changeParams.rightMargin = sideMargin;
            changeParams.leftMargin = sideMargin;
            changeView.setLayoutParams(changeParams);
        }
    }

    /**
     * Hides, detaches from the window manager, and stops the timer. Calling show or scheduleHide
     * afterwards would fail on a null timer.
     */
    public void destroy() {
        // hide runs first and cancels the pending task. The window is then removed, and the timer
        // is cancelled and cleared so its thread ends.
        hide();
        removeFromWindow();
        cancelHideTask();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        try {
            handler.removeMessages(1);
        } catch (Exception e) {
        }
    }

    /**
     * Shows or clears the unread mark on both the logo and the feedback item. INVISIBLE rather
     * than GONE keeps the menu item's space, and invalidate redraws the logo.
     */
    public void showDot(boolean isShowDot) {
        logoImageView.setIsShowDot(isShowDot);
        if (isShowDot) {
            feedbackDot.setVisibility(VISIBLE);
        } else {
            feedbackDot.setVisibility(INVISIBLE);
        }
        invalidate();
    }

}
