/*
 * Owns one FloatWindowView, built from MF.mContext when the service is created, and lets callers
 * in the same process reach it through the binder. Show, hide and dot changes are posted as
 * message codes to a handler, which applies them later on the thread that built the service. The
 * open methods call the window directly. onDestroy and destroyFloat both tear the window down and
 * clear the reference.
 */
package com.dropbox.mfsdk.floatwindow;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dropbox.mfsdk.base.MF;

public class FloatViewService extends Service {

    private FloatWindowView floatWindow;



    /**
     * Returns the service object itself, so a bound client in the same process calls its methods
     * directly.
     */
    public class FloatBinder extends Binder {
        public FloatViewService getService() {
            return FloatViewService.this;
        }
    }

    @Override public IBinder onBind(Intent intent) {
        return new FloatBinder();
    }

    @Override public void onCreate() {
        super.onCreate();

        try {
            // If construction throws, floatWindow stays null, and the handler's null check then
            // drops every queued message.
            floatWindow = new FloatWindowView(MF.mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        destroyFloat();
    }

    public void destroyFloat() {
        if (floatWindow != null) {
            floatWindow.destroy();
        }
        floatWindow = null;
    }

    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * service. Each of the four codes maps to one window call, and any other code does nothing.
     */
    Handler messageHandler = new Handler() {
        @Override public void handleMessage(Message msg) {

            try {
                if (floatWindow == null) {
                    return;
                }
                //显示悬浮窗
                if (msg.what == 11111) {
                    floatWindow.show();
                } else if (msg.what == 11110) {
                    //隐藏悬浮窗
                    floatWindow.hide();
                } else if (msg.what == 12221) {
                    floatWindow.showDot(true);
                } else if (msg.what == 12220) {
                    floatWindow.showDot(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Posting rather than calling lets callers on other threads request a change; it takes effect
     * when the handler runs.
     */
    public void showFloat() {
        //显示悬浮窗
        messageHandler.sendEmptyMessage(11111);
    }


    public void hideFloat() {
        //隐藏悬浮窗
        messageHandler.sendEmptyMessage(11110);
    }

    public void showDot(boolean isShowDot) {
        if (isShowDot) {
            messageHandler.sendEmptyMessage(12221);
        } else {
            messageHandler.sendEmptyMessage(12220);
        }
    }

    public void openUserCenter(){
        floatWindow.openAccountCenter();
    }

    public void openFeedback(){
        floatWindow.openFeedback();
    }
    public void openFs() {
        floatWindow.openFb();
    }

}
