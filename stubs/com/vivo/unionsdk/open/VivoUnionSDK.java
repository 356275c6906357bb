// Stand-in for the vivo union SDK (sign-in and exit): no vivo account service here, so init and
// login only log; exit asks with a plain dialog.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

public class VivoUnionSDK {
    public static void initSdk(Context context, String appId, boolean isDebug, VivoConfigInfo configInfo) {
        Log.i("VivoUnionSDK", "initSdk(" + appId + ", passPrivacy=" + configInfo.passPrivacy + ")");
    }

    public static void login(Activity activity) {
        Log.i("VivoUnionSDK", "login");
    }

    public static void exit(Activity activity, VivoExitCallback callback) {
        new AlertDialog.Builder(activity).setMessage("确定退出游戏吗？").setCancelable(false)
                .setPositiveButton("退出", (dialog, which) -> callback.onExitConfirm())
                .setNegativeButton("取消", (dialog, which) -> callback.onExitCancel())
                .show();
    }
}
