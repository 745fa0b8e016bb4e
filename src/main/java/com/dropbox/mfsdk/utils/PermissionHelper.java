/*
 * Runtime permission requests go through one static callback slot. requestPermissions stores the
 * callback and request code, then either launches RequestPermissionActivity with the permission
 * list or, for an empty list or a device below M, reports success at once. handlePermissionResult
 * matches the incoming request code against the stored one, collects the denied permissions, and
 * reports either denial with a permanent-denial flag or success to the stored callback. Only one
 * request can be pending, since a second call overwrites the first callback. getDeniedPermissions
 * reads the current grant state, and showConfirmDialog builds a notice dialog that the user must
 * answer with a button.
 */
package com.dropbox.mfsdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dropbox.mfsdk.view.RequestPermissionActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 權限處理工具類
 * 統一管理權限申請、回調和提示等邏輯
 */
public class PermissionHelper {

    /**
     * 權限申請回調接口
     */
    public interface PermissionCallback {
        void onPermissionGranted();
        void onPermissionDenied(String[] deniedPermissions, boolean isPermanentlyDenied);
    }

    // 當前活躍的回調
    private static PermissionCallback pendingCallback;
    /**
     * -1 means no request has been made yet, and handlePermissionResult ignores every result while
     * it holds this value.
     */
    private static int pendingRequestCode = -1;

    /**
     * Throws IllegalArgumentException for a non-Activity context, and passes the permissions and
     * request code as the extras named permissions and requestCode.
     */
    public static void startPermissionActivity(Context context, String[] permissions, int requestCode) {
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("Context must be an Activity");
        }

        Intent intent = new Intent(context, RequestPermissionActivity.class);
        intent.putExtra("permissions", permissions);
        intent.putExtra("requestCode", requestCode);
        context.startActivity(intent);
    }

    /**
     * 檢查是否為永久拒絕的權限
     */
    private static boolean isPermanentlyDenied(Context context, String... permissions) {
        // Before Android M, permissions are granted at install time, so nothing counts as
        // permanently denied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        // The cast is unchecked, and its only caller, handlePermissionResult, passes an Activity.
        Activity activity = (Activity) context;
        for (String permission : permissions) {
            // Returns true as soon as any one permission has no rationale to show, so for two
            // denied permissions where only the second returns false, the result is still true.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 請求權限
     */
    public static void requestPermissions(Context context, int requestCode, String[] permissions, PermissionCallback callback) {
        // Both values are stored before the branch, so the immediate-grant path also leaves them
        // recorded.
        pendingRequestCode = requestCode;
        PermissionHelper.pendingCallback = callback;

        // An empty array skips the activity on any version, so onPermissionGranted runs
        // synchronously before this method returns.
        if ((permissions.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            startPermissionActivity(context, permissions, requestCode);
        } else {
            if (PermissionHelper.pendingCallback != null) {
                PermissionHelper.pendingCallback.onPermissionGranted();
            }
        }
    }

    /**
     * A result whose code differs from the stored one, or one that arrives before any request, is
     * dropped silently with no callback.
     */
    public static void handlePermissionResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        if (pendingRequestCode != -1 && requestCode == pendingRequestCode && pendingCallback != null) {
            List<String> deniedPermissions = new ArrayList<>();

            // Reads permissions at the same index as grantResults, so the two arrays must be
            // parallel, as the platform delivers them.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    deniedPermissions.add(permissions[i]);
                }
            }

            if (deniedPermissions.size() > 0) {
                String[] denied = deniedPermissions.toArray(new String[deniedPermissions.size()]);
                // The permanent flag is computed over the denied subset only, so a single denied
                // permission with no rationale marks the whole result as permanent.
                boolean isPermanentlyDenied = isPermanentlyDenied(context, denied);
                pendingCallback.onPermissionDenied(denied, isPermanentlyDenied);
            } else {
                pendingCallback.onPermissionGranted();
            }
        }
    }

    /**
     * 獲取被拒絕的權限
     */
    public static String[] getDeniedPermissions(Context context, String[] permissions) {
        // Unlike handlePermissionResult, this asks the system for each permission's current state;
        // output order follows the input, and an empty input yields an empty array.
        List<String> deniedPermissions = new ArrayList<>();

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(permission);
            }
        }

        return deniedPermissions.toArray(new String[deniedPermissions.size()]);
    }

    /**
     * Receives the button presses from showConfirmDialog, with onConfirm for the positive button
     * and onCancel for the negative one.
     */
    public interface ConfirmDialogListener {
        void onConfirm();
        void onCancel();
    }

    /**
     * 顯示確認對話框
     * @param context Context
     * @param message 訊息內容
     * @param positiveButtonName 確認按鈕文字的資源名稱
     * @param negativeButtonName 取消按鈕文字的資源名稱，如果為null或空字串則不顯示取消按鈕
     * @param listener 點擊監聽器，根據按鈕類型回調 onConfirm() 或 onCancel()
     */
    public static void showConfirmDialog(Context context, String message, String positiveButtonName, String negativeButtonName, ConfirmDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // The title always comes from the auth_notice string name, whatever message is passed.
        builder.setTitle(DeviceUtils.getStringResource(context, "auth_notice"));
        builder.setMessage(message);
        // With cancel disabled, the back key and outside taps cannot close the dialog, so a button
        // press is the only exit.
        builder.setCancelable(false);

        // The listener is called without a null check, so callers must pass one.
        builder.setPositiveButton(DeviceUtils.getStringResource(context, positiveButtonName), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onConfirm();
            }
        });

        // With a null or empty name, only the confirm button appears and onCancel can never fire.
        if (negativeButtonName != null && !negativeButtonName.isEmpty()) {
            builder.setNegativeButton(DeviceUtils.getStringResource(context, negativeButtonName), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onCancel();
                }
            });
        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
