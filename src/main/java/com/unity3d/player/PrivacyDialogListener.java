/*
 * Callbacks from PrivacyDialog's buttons, each made after the dialog is dismissed.
 */
package com.unity3d.player;

//隐私协议弹窗的按钮回调
public interface PrivacyDialogListener {
    void onAgreeClicked();

    void onRefuseClicked();
}
