// Stand-in for the vivo ad SDK: an ad request. There is no ad server: a request fills when its
// position id is not empty and fails when it is; the answer comes posted on the main thread.
package com.vivo.mobilead.unified.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.vivo.mobilead.model.BackUrlInfo;

import java.util.function.Consumer;

public class AdParams {
    private final String positionId;
    public final int nativeExpressWidth;
    public final int nativeExpressHeight;

    private AdParams(Builder builder) {
        positionId = builder.positionId;
        nativeExpressWidth = builder.nativeExpressWidth;
        nativeExpressHeight = builder.nativeExpressHeight;
    }

    public void request(Runnable onFill, Consumer<VivoAdError> onFail) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (positionId == null || positionId.isEmpty()) onFail.accept(new VivoAdError(402, "广告位ID为空，无广告填充"));
            else onFill.run();
        });
    }

    //占位广告：纯色底上的白字
    public static TextView placeholder(Context context, String text, int color) {
        TextView adView = new TextView(context);
        adView.setText(text);
        adView.setTextColor(Color.WHITE);
        adView.setGravity(Gravity.CENTER);
        adView.setBackgroundColor(color);
        return adView;
    }

    public static class Builder {
        private final String positionId;
        private int nativeExpressWidth = 640;
        private int nativeExpressHeight = 320;

        public Builder(String positionId) {
            this.positionId = positionId;
        }

        /**
         * Back-url info and the video policy are ignored in this stub, whereas the vivo SDK's
         * builder applies them to the request.
         */
        public Builder setBackUrlInfo(BackUrlInfo backUrlInfo) {
            return this;
        }

        public Builder setVideoPolicy(int videoPolicy) {
            return this;
        }

        public Builder setNativeExpressWidth(int width) {
            nativeExpressWidth = width;
            return this;
        }

        public Builder setNativeExpressHegiht(int height) {
            nativeExpressHeight = height;
            return this;
        }

        public AdParams build() {
            return new AdParams(this);
        }
    }
}
