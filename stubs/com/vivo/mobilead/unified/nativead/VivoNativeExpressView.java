// Stand-in for the vivo ad SDK: a native template ad, a plain placeholder with a close button.
package com.vivo.mobilead.unified.nativead;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.callback.MediaListener;

public class VivoNativeExpressView extends FrameLayout {
    VivoNativeExpressView(Context context, AdParams adParams, UnifiedVivoNativeExpressAdListener listener) {
        super(context);
        setLayoutParams(new LayoutParams(adParams.nativeExpressWidth, adParams.nativeExpressHeight));
        setBackgroundColor(0xFFF2A900);//原生广告占位
        Button close = new Button(context);
        close.setText("关闭");
        close.setOnClickListener(v -> listener.onAdClose(this));
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    //占位广告没有视频，不会回调
    public void setMediaListener(MediaListener mediaListener) {
    }

    public void destroy() {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }
}
