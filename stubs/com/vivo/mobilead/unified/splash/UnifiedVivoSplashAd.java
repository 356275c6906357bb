// Stand-in for the vivo ad SDK: a splash ad (fill rule in AdParams), a plain placeholder whose
// time runs out after three seconds.
package com.vivo.mobilead.unified.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.vivo.mobilead.unified.base.AdParams;

public class UnifiedVivoSplashAd {
    private final Activity activity;
    private final AdParams adParams;
    private final UnifiedVivoSplashAdListener listener;

    public UnifiedVivoSplashAd(Activity activity, AdParams adParams, UnifiedVivoSplashAdListener listener) {
        this.activity = activity;
        this.adParams = adParams;
        this.listener = listener;
    }

    public void loadAd() {
        adParams.request(() -> {
            TextView adView = AdParams.placeholder(activity, "开屏广告", 0xFF7B2D8E);
            adView.setTextSize(32);
            listener.onAdReady(adView);
            new Handler(Looper.getMainLooper()).postDelayed(listener::onAdTimeOver, 3000);
        }, listener::onAdFailed);
    }
}
