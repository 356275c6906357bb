/*
 * Shows a splash ad in a bare FrameLayout content view and ends itself on either of two ad
 * callbacks: when the ad's time is over or when the load fails. Finishing returns the user to the
 * activity beneath it in the task. The activity itself calls finish only from those two callbacks.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAd;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAdListener;

//开屏广告：展示完或加载失败后关闭，回到游戏
public class SplashActivity extends Activity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declared final so the anonymous listener below can add the ad view to it.
        final FrameLayout splashLayout = new FrameLayout(this);
        setContentView(splashLayout);
        AdParams adParams = new AdParams.Builder("YOUR_SPLASH_POS_ID").build();
        new UnifiedVivoSplashAd(this, adParams, new UnifiedVivoSplashAdListener() {
            @Override
            public void onAdReady(View adView) {
                splashLayout.addView(adView);
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                SystemHelper.Log("Splash:onAdFailed" + vivoAdError.toString());
                finish();
            }

            @Override
            public void onAdTimeOver() {
                finish();
            }
        }).loadAd();
    }
}
