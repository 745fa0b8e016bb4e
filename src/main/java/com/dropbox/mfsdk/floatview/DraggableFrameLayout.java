/*
 * onFinishInflate does all the wiring. It creates floatMenu, looks each child up by resource name,
 * and binds the four menu entries, each of which hides the menu before acting. A logo tap toggles
 * the menu, while the touch listener moves the whole layout and sets isDragging, so the tap ending
 * a drag is ignored. The public methods only change visibility, and they need inflation to have
 * finished because the views are looked up there.
 */
package com.dropbox.mfsdk.floatview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.floatwindow.FloatWindowView;
import com.dropbox.mfsdk.floatwindow.ResourceIds;

/**
 * The float button of single-activity mode (layout mf_widget_float_view2), placed on the
 * activity's content: a logo that can be dragged and, when tapped, opens its menu. The menu's
 * pages are opened by floatMenu, the FloatWindowView that holds them for both modes; its own window
 * stays hidden here.
 */
public class DraggableFrameLayout extends FrameLayout {
    /**
     * Null until onFinishInflate creates it.
     */
    public FloatWindowView floatMenu;
    private LogoImageView logo;
    private View menu;
    private View dotLeftTop;
    private View dotEdit;
    private View dotFullScreen;
    /**
     * The finger's raw position minus the view's position at ACTION_DOWN, so while dragging the
     * view keeps the point where it was grabbed.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Set when a move passes 3px and cleared only on the next ACTION_DOWN, so the click that
     * follows a drag does nothing.
     */
    private boolean isDragging;

    public DraggableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Created before the listeners below, which all open their pages through it.
        floatMenu = new FloatWindowView(getContext());
        logo = (LogoImageView) find("mf_float_view_icon_imageView");
        menu = find("ll_menu");
        dotLeftTop = find("dot_left_top");
        dotEdit = find("dot_edit");
        dotFullScreen = find("dot_full_screen");
        find("tv_account").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.setVisibility(GONE);
                floatMenu.openAccountCenter();
            }
        });
        find("tv_fs").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.setVisibility(GONE);
                floatMenu.openFb();
            }
        });
        find("tv_feedback").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.setVisibility(GONE);
                floatMenu.openFeedback();
            }
        });
        find("tv_change").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.setVisibility(GONE);
                MF.signOff(getContext());
            }
        });
        logo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDragging) {
                    menu.setVisibility(menu.getVisibility() == VISIBLE ? GONE : VISIBLE);
                }
            }
        });
        // Moving the finger more than 3px drags the whole button; the tap then opens no menu.
        logo.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Example: a finger at raw x 500 on a view at x 420 gives touchDownX 80; a
                    // move to raw x 510 gives x 430, 10px from 420, so the drag starts.
                    touchDownX = event.getRawX() - getX();
                    touchDownY = event.getRawY() - getY();
                    isDragging = false;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float x = event.getRawX() - touchDownX;
                    float y = event.getRawY() - touchDownY;
                    // Once dragging, every later move repositions the view, however small.
                    if (isDragging || Math.abs(x - getX()) > 3 || Math.abs(y - getY()) > 3) {
                        isDragging = true;
                        setX(x);
                        setY(y);
                    }
                }
                // Returning false lets the event reach the click listener, so a tap with no drag
                // still toggles the menu.
                return false;
            }
        });
    }

    private View find(String id) {
        // Ids are resolved from names at runtime, so the layout's ids must match these strings.
        return findViewById(ResourceIds.getViewId(getContext(), id));
    }

    /**
     * The three indicators: unread messages, customer-service messages and game-hub messages.
     */
    public void setFloatState(boolean showLeftTop, boolean showEdit, boolean showFullScreen) {
        dotLeftTop.setVisibility(showLeftTop ? VISIBLE : GONE);
        dotEdit.setVisibility(showEdit ? VISIBLE : GONE);
        dotFullScreen.setVisibility(showFullScreen ? VISIBLE : GONE);
    }

    public void setDotVisible(boolean isShowDot) {
        logo.setIsShowDot(isShowDot);
    }

    public void showFloat() {
        setVisibility(VISIBLE);
    }

    public void destroyFloat() {
        // Hiding the menu as well means the next showFloat shows the button closed.
        menu.setVisibility(GONE);
        setVisibility(GONE);
    }
}
