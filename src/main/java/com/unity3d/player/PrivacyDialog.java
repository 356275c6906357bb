/*
 * Shows the privacy layout without a title bar and routes its two buttons to the listener,
 * dismissing the dialog before each callback. setPrivacyDialogListener must be called before
 * either button is clicked, because the click handlers call the listener with no null check.
 */
package com.unity3d.player;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

//隐私协议弹窗：点击同意或拒绝后关闭弹窗并通知监听者
public class PrivacyDialog extends Dialog {
    private PrivacyDialogListener privacyDialogListener;

    public PrivacyDialog(Context context) {
        super(context);
    }

    public void setPrivacyDialogListener(PrivacyDialogListener listener) {
        privacyDialogListener = listener;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题栏
        setContentView(R.layout.privacy_dialog);
        findViewById(R.id.privacy_agree).setOnClickListener(v -> {
            dismiss();
            privacyDialogListener.onAgreeClicked();
        });
        findViewById(R.id.privacy_refuse).setOnClickListener(v -> {
            dismiss();
            privacyDialogListener.onRefuseClicked();
        });
    }
}
