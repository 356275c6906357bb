// Stand-in for the Unity engine (a host, not rebuilt): a plain placeholder where the game would
// draw. Each call that reaches the engine writes one log line under the tag "Unity".
package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(context);
        setBackgroundColor(0xFF1B3A5C);//游戏画面占位
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    private static void log(String call) {
        Log.i("Unity", call);
    }

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        log(gameObject + "." + method + "(" + argument + ")");
    }

    public void destroy() {
        log("destroy");
    }

    public void pause() {
        log("pause");
    }

    public void resume() {
        log("resume");
    }

    public void lowMemory() {
        log("lowMemory");
    }

    public void configurationChanged(Configuration newConfig) {
        log("configurationChanged");
    }

    public void windowFocusChanged(boolean hasFocus) {
        log("windowFocusChanged(" + hasFocus + ")");
    }

    public boolean injectEvent(InputEvent event) {
        log("injectEvent(" + event + ")");
        return true;
    }

    public void newIntent(Intent intent) {
        log("newIntent(" + intent + ")");
    }
}
