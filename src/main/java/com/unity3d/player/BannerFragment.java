/*
 * Each onCreateView builds a fresh FrameLayout, returns it as the fragment's view and starts
 * loading one banner ad for it. The ad view is added only from onAdReady, so the layout is
 * returned empty and stays empty if the load fails, which is only logged. closeAd destroys that ad
 * object and removes whatever the layout holds.
 */
package com.unity3d.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAd;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAdListener;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

//banner广告：创建视图时加载，加载成功后加入视图
public class BannerFragment extends Fragment {
    private FrameLayout bannerLayout;
    private UnifiedVivoBannerAd vivoBannerAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bannerLayout = new FrameLayout(requireContext());
        AdParams adParams = new AdParams.Builder("YOUR_BANNER_POS_ID").build();
        vivoBannerAd = new UnifiedVivoBannerAd(requireActivity(), adParams, new UnifiedVivoBannerAdListener() {
            @Override
            public void onAdReady(View adView) {
                bannerLayout.addView(adView);
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                SystemHelper.Log("Banner:onAdFailed" + vivoAdError.toString());
            }
        });
        vivoBannerAd.loadAd();
        return bannerLayout;
    }

    //关闭banner广告，视图未创建时无需处理
    public void closeAd() {
        if (vivoBannerAd == null) return;
        vivoBannerAd.destroy();
        bannerLayout.removeAllViews();
    }
}
