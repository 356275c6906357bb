// Stand-in for the vivo ad SDK: a banner ad (fill rule in AdParams), a plain placeholder strip.
package com.vivo.mobilead.unified.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.mobilead.unified.base.AdParams;

public class UnifiedVivoBannerAd {
    private final Activity activity;
    private final AdParams adParams;
    private final UnifiedVivoBannerAdListener listener;
    private boolean destroyed;

    public UnifiedVivoBannerAd(Activity activity, AdParams adParams, UnifiedVivoBannerAdListener listener) {
        this.activity = activity;
        this.adParams = adParams;
        this.listener = listener;
    }

    public void loadAd() {
        adParams.request(() -> {
            if (destroyed) return;
            View adView = AdParams.placeholder(activity, "广告", 0xFF2E7D32);
            adView.setLayoutParams(new ViewGroup.LayoutParams(640, 100));
            listener.onAdReady(adView);
        }, listener::onAdFailed);
    }

    public void destroy() {
        destroyed = true;//之后的加载结果不再回调
    }
}
