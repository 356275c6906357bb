/*
 * Native ad position IDs; final fixes the array, not its entries.
 */
package com.unity3d.player;

public class Constants {
    //原生模板广告位ID，每个ID对应一个缓存位
    public static final String[] NATIVE_ADVANCE_POS_ID = {"YOUR_NATIVE_POS_ID_1", "YOUR_NATIVE_POS_ID_2"};
}
