/*
 * Public static ad switches read across the app; GetAdProperty matches JSON keys to these field
 * names by reflection, so a renamed field no longer receives its server value.
 */
package com.unity3d.player;

//广告开关，启动时由广告配置服务器按字段名下发（SystemHelper.GetAdProperty），时间单位毫秒
public class AdConstans {
    public static boolean GlobalControl = false;//全局控制：开启后延时播放一次原生广告
    public static long GlobalControlTime = 30000;//全局控制延时
    public static boolean NativeAdvanceNeedShow = true;//是否循环播放原生广告
    public static long NativeAdvanceControlTime = 60000;//原生广告循环间隔
    public static long nativeAutoFreshDelayTime = 10000;//原生广告加载失败后的重试间隔
    public static String AdPropertyUrl = "http://localhost:8000/ad_property.json";//广告配置地址，默认指向本机
}
