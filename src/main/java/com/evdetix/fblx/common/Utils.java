/*
 * Static helper bound to one current Activity and Context. It shows a WebView overlay with
 * margins, closes it and steps back in its history, launches another app, and reads the device
 * MAC, IMEI and CPU frequency. OpenWebView, CloseWebView and ReturnWebView only record their
 * arguments and post a message to a static Handler. The Handler dispatches to OpenWebViews,
 * CloseWebViews or ReturnWebViews, and each of those posts its view work through runOnUiThread.
 * SetActivity must be called before any of these methods, because every path reads curActivity.
 * The view fields are shared by open, close and back, so close and back need an earlier open.
 */
package com.evdetix.fblx.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class Utils {

    /**
     * Set through SetContext, which also records the context's runtime class as the main class.
     */
    private static Context curContext = null;
    private static Activity curActivity = null;
    private static Class<?> curMainClass = null;

    // 传递给WEB的参数
    private static String loadUrl = null;
    /**
     * The URL and margins are handed from OpenWebView to the Handler through these fields. If
     * OpenWebView runs twice before the first message is handled, both messages use the second
     * call's values.
     */
    private static int leftMargin = 0, topMargin = 0;
    private static int rightMargin = 0, bottomMargin = 0;

    // 应用自身的WEB资源
    private static FrameLayout m_webLayout = null;
    /**
     * These views belong to the latest OpenWebViews and are replaced on each open.
     */
    private static WebView m_webView = null;
    private static LinearLayout m_topLayout = null;
    private static ImageView m_imageView = null;

    /**
     * WebView相关事件回调
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes are 0 for open, 1 for close and 2 for back; any other code is ignored.
            // The no-argument Handler binds to the Looper of the thread that runs this static
            // initializer, so that thread needs a Looper and messages are handled on it.
            switch (msg.what) {
                case 0:
                    OpenWebViews(loadUrl, leftMargin, topMargin, rightMargin, bottomMargin);
                    break;
                case 1:
                    CloseWebViews();
                    break;
                case 2:
                    ReturnWebViews();
                    break;
            }
        }
    };

    /**
     * 设置上下文
     * @param context
     */
    public static void SetContext(Context context) {
        curContext = context;
        // A later SetMainClass call replaces the class recorded here.
        SetMainClass(context.getClass());
    }

    /**
     * 获取上下文
     * @return
     */
    public static Context GetContext() {
        return curContext;
    }

    /**
     * 设置activity
     * @param activity
     */
    public static void SetActivity(Activity activity) {
        curActivity = activity;
    }

    /**
     * 获取CurrentActivity
     * @return
     */
    public static Activity GetActivity() {
        return curActivity;
    }

    /**
     * 设置主类
     * @param cls
     */
    public static void SetMainClass(Class<?> cls) {
        curMainClass = cls;
    }

    /**
     * 获取主类
     * @return
     */
    public static Class<?> GetMainClass() {
        return curMainClass;
    }

    /**
     * 打开微信
     * @return
     */
    public static int OpenWeiXin() {
        try {
            PackageManager packageManager = curActivity.getPackageManager();
            // The launch intent comes from a fixed package name. The method returns 1 once
            // startActivityForResult returns, and -1 on any exception, including a null
            // curActivity.
            Intent intent = packageManager.getLaunchIntentForPackage("com.tencent.mm");
            curActivity.startActivityForResult(intent, 0);

            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     *  打开WebView界面
     * @param url
     * @param left
     * @param top
     * @param right
     * @param bottom
     * @return
     */
    public static int OpenWebView(String url, int left, int top, int right, int bottom) {
        try {
            // The margins are stored before the message is sent, so the Handler reads them. A
            // return of 1 means only that the message was posted; the result of sendEmptyMessage
            // is not checked.
            loadUrl = url;
            leftMargin = left;
            topMargin = top;
            rightMargin = right;
            bottomMargin = bottom;
            handler.sendEmptyMessage(0);
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static int CloseWebView() {
        try {
            // As with OpenWebView, 1 only means that message code 1 was posted.
            handler.sendEmptyMessage(1);
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static int ReturnWebView() {
        try {
            handler.sendEmptyMessage(2);
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 打开WebViews界面
     * @param url
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public static void OpenWebViews(final String url, int left, int top, int right, int bottom) {
        // The container is attached here. The web view and overlay are built later on the UI
        // thread and added into this container. An earlier open's container and web view go first.
        if (m_webLayout != null) {
            ((ViewGroup) m_webLayout.getParent()).removeView(m_webLayout);
            m_webView.destroy();
        }
        m_webLayout = new FrameLayout(GetActivity());
        // The container fills its parent less the margins. For example, with left 20 and right 20
        // on a 1080-pixel-wide content area, 1040 pixels remain, centred.
        FrameLayout.LayoutParams webParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, 0);
        webParams.setMargins(left, top, right, bottom);
        webParams.gravity = Gravity.CENTER;
        // The container is attached right away on the Handler's thread, while its children are
        // added later in the runnable below.
        GetActivity().addContentView(m_webLayout, webParams);

        GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_webView = new WebView(GetActivity());
                m_webView.getSettings().setJavaScriptEnabled(true);
                m_webView.getSettings().setSupportZoom(true);
                m_webView.getSettings().setAppCacheEnabled(true);
                m_webView.getSettings().setBuiltInZoomControls(true);
                m_webView.getSettings().setUseWideViewPort(true);
                m_webView.getSettings().setLoadWithOverviewMode(true);
                m_webView.getSettings().setDomStorageEnabled(true);
                m_webView.loadUrl(url);
                m_webView.requestFocus();
                m_webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        int index = url.indexOf("tel:");
                        if (index < 0) view.loadUrl(url);
                        return true;
                    }
                });

                // The image view is added to the FrameLayout before the layout that holds the web
                // view, so it is drawn beneath it. No image is set on it here.
                m_imageView = new ImageView(GetActivity());
                m_imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                m_topLayout = new LinearLayout(GetActivity());
                m_topLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.RIGHT;
                m_webLayout.addView(m_imageView);
                m_topLayout.addView(m_webView);
                m_webLayout.addView(m_topLayout);
            }
        });
    }

    /**
     * 关闭WebViews界面
     */
    public static void CloseWebViews() {
        GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Requires OpenWebViews to have run, because every view field is dereferenced. The
                // outer m_webLayout stays attached to the activity until the next open.
                m_webLayout.removeView(m_imageView);
                // Each child is detached before its drawing cache is dropped. The web view is
                // destroyed only after it leaves m_topLayout.
                m_imageView.destroyDrawingCache();
                m_webLayout.removeView(m_topLayout);
                m_topLayout.destroyDrawingCache();
                m_topLayout.removeView(m_webView);
                m_webView.destroy();
            }
        });
    }

    /**
     * 返回WebViews界面
     */
    public static void ReturnWebViews() {
        GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Steps back one entry in the web view's history, so it needs an earlier
                // OpenWebViews to have set m_webView.
                m_webView.goBack();
            }
        });
    }

    /**
     * 获取PhoneMAC
     * @return
     */
    public static String getPhoneMAC() {
        try {
            WifiManager wifi = (WifiManager) curActivity.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            String mac = info.getMacAddress();
            TDLog.i("msg","info.getMacAddress(), mac == " + mac);

            // A MAC is accepted only when it is 17 characters long (six two-digit hex pairs plus
            // five colons, 6×2+5) and is neither of two fixed values. Otherwise the sysfs fallback
            // is tried with the same test, and an empty string means both failed or an exception
            // was thrown.
            if (mac == null || mac.length() != 17 || "00:00:00:00:00:00".equals(mac) || "02:00:00:00:00:00".equals(mac)) {
                mac = getMacAddress();
                TDLog.i("msg","this.getMacAddress(), mac == " + mac);

                if (mac == null || mac.length() != 17 || "00:00:00:00:00:00".equals(mac) || "02:00:00:00:00:00".equals(mac))
                    return "";
                else return mac;
            }

            return mac;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取PhoneMAC，如果获取失败，则通过文件获取路径
     */
    private static String getMacAddress() {
        String str = "", macSerial = null;
        try {
            // Runs cat on the wlan0 address file and keeps only the first line, trimmed. If the
            // output is empty, macSerial stays null.
            Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            while (null != str) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
            input.close();
            process.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.i("msg","getMacAddress from wlan0, Exception ex == " + ex);
        }

        if (macSerial == null || "".equals(macSerial)) {
            try {
                // The eth0 fallback is upper-cased and cut to 17 characters, while the wlan0 value
                // is returned as read. A file shorter than 17 characters makes substring throw an
                // unchecked exception, which getPhoneMAC's catch turns into an empty string. An
                // IOException makes this method return null.
                return loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        return macSerial;
    }

    /**
     * 获取PhoneIMEI
     * @return
     */
    public static String getPhoneIMEI() {
        try {
            TelephonyManager tm = (TelephonyManager) GetActivity().getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId requires the phone-state permission. A null ID and any exception both
            // give an empty string.
            String imei = tm.getDeviceId();
            return imei != null ? imei : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 将FilePath文件转成String类型
     * @param FilePath
     * @return
     * @throws IOException
     */
    private static String loadFileAsString(String FilePath) throws IOException {
        // Reads the whole file in 1024-character chunks into a buffer that starts at a capacity of
        // 1000.
        StringBuffer fileData = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(new FileReader(FilePath));
        char[] buf = new char[1024];
        int numRead = 0;
        while ((numRead = reader.read(buf)) != -1) {
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
        }
        reader.close();
        return fileData.toString();
    }

    /**
     * 获取CPU频率信息
     * @param type
     * @return
     */
    public static int getCPUFreq(int type) {
        FileReader fr = null;
        BufferedReader br = null;
        String text = "";
        // Type 0 reads the current frequency of cpu0, 1 the minimum and 2 the maximum. Any other
        // type leaves the path empty, so FileReader throws FileNotFoundException and the method
        // returns 0.
        switch (type) {
            case 0: // Current frequency
                text = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq";
                break;
            case 1: // Min frequency
                text = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq";
                break;
            case 2: // Max frequency
                text = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
                break;
            default:
                break;
        }

        int result = 0;
        try {
            fr = new FileReader(text);
            br = new BufferedReader(fr);
            text = br.readLine();
            // The sysfs cpufreq files hold kilohertz, so a line such as "1804800" gives 1804800. A
            // non-numeric line or an empty file throws an unchecked exception, which is not caught
            // here and reaches the caller.
            result = Integer.parseInt(text.trim());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fr != null) {
                    fr.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 0 means the file was missing or unreadable.
        return result;
    }

}
