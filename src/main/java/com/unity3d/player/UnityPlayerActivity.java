/*
 * Hosts the Unity player view and starts the ad and union SDKs only after the user has accepted a
 * privacy dialog, remembered in default shared preferences. Once accepted, StartGame initializes
 * the SDKs and analytics, sizes the native-ad slot lists, opens the splash activity, preloads
 * every native slot and tells Unity the channel. Native express ads live in three parallel lists
 * indexed by slot, one slot per entry of Constants.NATIVE_ADVANCE_POS_ID. PlayNative shows the
 * first ready slot in nativeAdLayout, and closing it destroys that view and reloads the same slot.
 * One Timer drives load retries, the delayed first display and the repeating display cycle, while
 * lifecycle, input and memory events are forwarded to the UnityPlayer.
 */
package com.unity3d.player;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.umeng.commonsdk.UMConfigure;
import com.vivo.mobilead.model.BackUrlInfo;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAd;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAdListener;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAd;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

public class UnityPlayerActivity extends FragmentActivity implements IUnityPlayerLifecycleEvents {
    protected UnityPlayer mUnityPlayer;

    /**
     * Points into the three slot lists at the slot whose view is in nativeAdLayout. PlayNative
     * sets it, and CloseNative and onAdClose reset it to -1 after reloading that slot.
     */
    private int curNativeAdvanceIndex = -1;//当前展示的原生广告位索引，-1表示无
    /**
     * Day of year used for the daily reset in StartGame, which compares it after SystemHelper.Load
     * has run. For example, saved 45 and today 46 stores 46 and empties AdData.
     */
    public static int SaveAdDataDay;
    /**
     * Static, so its contents outlive this activity instance. On a new day it is replaced by a
     * fresh empty map rather than cleared.
     */
    public static LinkedHashMap<String, String> AdData=new LinkedHashMap<String, String> ();

    private BannerFragment banner;
    private UnifiedVivoRewardVideoAd vivoRewardVideoAd;
    /**
     * These three lists always have the same length after StartGame, and index i in each refers to
     * the slot loaded from NATIVE_ADVANCE_POS_ID[i].
     */
    private final ArrayList<UnifiedVivoNativeExpressAd> UnifiedVivoNativeExpressAdList = new ArrayList<>();//广告对象
    private final ArrayList<VivoNativeExpressView> VivoNativeExpressViewList = new ArrayList<>();//原生广告缓存对象
    /**
     * True means the slot's view has loaded and has not been shown yet. PlayNative sets it back to
     * false when it takes the slot.
     */
    private final ArrayList<Boolean> NativeAdReadyList = new ArrayList<>();//原生广告缓存标记
    /**
     * Each schedule call checks isDestroyed first, because a cancelled java.util.Timer throws
     * IllegalStateException when given new tasks.
     */
    private final Timer timer = new Timer();//所有延时任务共用一个线程，onDestroy时取消

    // Override this in your custom UnityPlayerActivity to tweak the command line arguments passed to the Unity Android Player
    // UnityPlayerActivity calls this from 'onCreate'
    // @param cmdLine the current command line arguments, may be null
    // @return the modified command line string or null
    protected String updateUnityCommandLineArguments(String cmdLine) {
        // The default returns the arguments unchanged, so the Unity player receives exactly what
        // the launching intent carried.
        return cmdLine;
    }

    // Setup activity layout
    @Override protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        // The adjusted value is written back into the intent before the UnityPlayer is built, so
        // the player reads the modified command line.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);
        // This activity is passed both as the context and as the lifecycle listener that receives
        // onUnityPlayerUnloaded and onUnityPlayerQuitted.
        mUnityPlayer = new UnityPlayer(this, this);
        setContentView(R.layout.game_layout);//获取主活动UI布局文件，侧重是Unity游戏固有的相关内容
        ViewGroup layout = findViewById(R.id.gameLayout);//id在game_layout.xml已定义
        layout.addView(mUnityPlayer);//把Unity处理游戏的层加入进去
        mUnityPlayer.requestFocus();//获取键盘的焦点

        //启动和初始化广告渠道
        ShowPrivacyDialog();//弹窗
    }

    private void ShowPrivacyDialog()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The flag only becomes true in onAgreeClicked. After that, later launches go straight to
        // StartGame without showing the dialog.
        boolean privacyAgreed = sp.getBoolean("vivo_privacy_show", false);
        if (!privacyAgreed) {
            PrivacyDialog privacyDialog = new PrivacyDialog(this);
            // Neither an outside touch nor the back key dismisses the dialog, so only the agree or
            // refuse buttons can end it.
            privacyDialog.setCanceledOnTouchOutside(false);
            privacyDialog.setCancelable(false);
            privacyDialog.setPrivacyDialogListener(new PrivacyDialogListener() {
                @Override
                public void onAgreeClicked() {
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putBoolean("vivo_privacy_show", true);
                    edit.apply();
                    // apply writes to disk asynchronously, but the in-memory preference already
                    // holds true before StartGame runs.
                    StartGame();//进入游戏初始化
                }

                @Override
                public void onRefuseClicked() {
                    // Refusing closes the activity without initializing any SDK. The flag stays
                    // false, so the dialog appears again on the next launch.
                    finish();
                }
            });
            privacyDialog.show();

            Window dialogWindow = privacyDialog.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            // The width is the screen width minus 200 pixels. On a 1080-pixel-wide screen the
            // dialog is 880 pixels wide, with height fitted to its content.
            dialogWindow.setLayout(getResources().getDisplayMetrics().widthPixels - 200, ViewGroup.LayoutParams.WRAP_CONTENT);//初始大小按屏幕宽度
            dialogWindow.setBackgroundDrawable(new BitmapDrawable());//去除直角背景
        } else {
            StartGame();//进入游戏初始化
        }
    }

    private void StartGame()//进入游戏界面的准备
    {
        //初始化VivoSDK
        VivoConfigInfo vivoConfigInfo = new VivoConfigInfo();
        // Privacy is reported as passed because StartGame is only reached after agreement, either
        // just given or stored earlier.
        vivoConfigInfo.setPassPrivacy(true);
        VivoUnionSDK.initSdk(this, "YOUR_VIVO_APP_ID", false, vivoConfigInfo);
        VivoUnionSDK.login(this);

        //初始化友盟数据统计
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "vivo", UMConfigure.DEVICE_TYPE_PHONE, "");

        //初始化广告渠道
        for(int i = 0; i< Constants.NATIVE_ADVANCE_POS_ID.length; i++){
            UnifiedVivoNativeExpressAdList.add(null);
            VivoNativeExpressViewList.add(null);
            NativeAdReadyList.add(false);
        }
        // GlobalControl is handed to SystemHelper as a callback rather than called directly here.
        SystemHelper.GetAdProperty(this::GlobalControl);
        SystemHelper.Load(this);
        // Compares only the day of year. A stored 45 against today's 46 triggers the reset, while
        // 46 against 46 keeps AdData as loaded.
        if(SaveAdDataDay!= Calendar.getInstance().get(Calendar.DAY_OF_YEAR)){//每天重置广告数据
            SaveAdDataDay=Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            AdData=new LinkedHashMap<String, String> ();
        }

        // The splash is a separate activity started on top of this one. The native ad preloading
        // below continues without waiting for it.
        PlaySplash();
        LoadNativeAdvance();
        // 通知Unity当前渠道
        UnityPlayer.UnitySendMessage("AdManager","GetChannel","2");
    }

    private void GlobalControl()
    {
        // When the flag is set, the first native display is delayed by GlobalControlTime
        // milliseconds. When it is clear, nothing is scheduled here.
        if(AdConstans.GlobalControl)//开启全局控制
        {
            TimerTask repeatNative = new TimerTask() {
                public void run() {
                    //关闭全局控制，按广告渠道默认的播放策略进行
                    AdConstans.GlobalControl=false;//恢复初始化
                    PlayNative2();//广告开始播放
                }
            };
            if (!isDestroyed()) timer.schedule(repeatNative,AdConstans.GlobalControlTime);
        }
    }

    //开屏广告
    private void PlaySplash()
    {
        startActivity(new Intent(this,SplashActivity.class));
    }

    //联运接入渠道接口
    private void Quit()
    {
        // Confirming in the exit dialog finishes the activity. Cancelling does nothing, so the
        // game keeps running.
        VivoUnionSDK.exit(this, new VivoExitCallback() {
            @Override
            public void onExitConfirm() {
                finish();
            }

            @Override
            public void onExitCancel() {
                //退出取消的回调，游戏需要处理
            }
        });
    }

    //banner广告
    private void PlayBanner()
    {
        // Runs on the UI thread because fragment transactions and view changes must happen there.
        runOnUiThread(() -> {
            if (banner != null) {
                // The old banner is closed and removed before a new fragment replaces the contents
                // of bannerLayout. commitAllowingStateLoss lets this commit even after the
                // activity state has been saved.
                banner.closeAd();
                getSupportFragmentManager().beginTransaction().remove(banner).commitAllowingStateLoss();
                banner = null;
            }
            banner = new BannerFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.bannerLayout, banner).commitAllowingStateLoss();
        });
    }

    //激励视频广告
    private void PlayRewardVideo(boolean play) {
        // A false argument returns before any ad object is created or loaded.
        if(!play){
            return;
        }
        AdParams.Builder builder = new AdParams.Builder("YOUR_REWARD_VIDEO_POS_ID");
        BackUrlInfo backUrlInfo = new BackUrlInfo("vivobrowser://browser.vivo.com","testabcdteststststststtsst");
        builder.setBackUrlInfo(backUrlInfo);
        AdParams adParams = builder.build();
        // Each call builds a new ad object and overwrites the previous one. onAdReady shows it
        // straight away, so loading and showing happen in one step.
        vivoRewardVideoAd = new UnifiedVivoRewardVideoAd(this, adParams, new UnifiedVivoRewardVideoAdListener() {
            @Override//广告加载成功
            public void onAdReady() {
                if(vivoRewardVideoAd != null) vivoRewardVideoAd.showAd(UnityPlayerActivity.this);
            }

            @Override//广告加载失败
            public void onAdFailed(VivoAdError vivoAdError) {
                SystemHelper.Log("Video:onAdFailed"+vivoAdError.toString());
                // The same toast is shown for a load failure and for a playback error reported by
                // the media listener.
                Toast.makeText(UnityPlayerActivity.this, "广告准备中", Toast.LENGTH_SHORT).show();
            }

            @Override//广告关闭回调
            public void onAdClose(){}

            @Override//广告曝光回调
            public void onAdShow(){}

            @Override//广告点击回调
            public void onAdClick(){}

            @Override//已经达到奖励条件
            public void onRewardVerify() {//给金币
                // This is the only place the reward reaches Unity. Closing the ad or finishing
                // playback sends nothing.
                UnityPlayer.UnitySendMessage("AdManager", "OnRewardVideoPlayed", "");
            }
        });

        vivoRewardVideoAd.setMediaListener(new MediaListener() {// 媒体事件回调，仅激励视频有效
            @Override
            public void onVideoStart(){}

            @Override
            public void onVideoPlay(){}

            @Override
            public void onVideoPause(){}

            @Override
            public void onVideoCompletion(){}

            @Override
            public void onVideoError(VivoAdError vivoAdError) {
                // 部分机型视频播放失败时会回调
                SystemHelper.Log("Video:onAdFailed"+vivoAdError.toString());
                Toast.makeText(UnityPlayerActivity.this, "广告准备中", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onVideoCached() {
                // 部分机型视频资源缓存成功回调
            }
        });

        vivoRewardVideoAd.loadAd();
    }

    private void LoadNativeAdvance() {
        // Starts every slot's load at once, and each slot fills in independently as its own
        // callback arrives.
        for (int i = 0; i < Constants.NATIVE_ADVANCE_POS_ID.length; i++) {
            LoadNativeAdvance(i);
        }
    }

    //原生广告加载步骤
    private void LoadNativeAdvance(final int index) {
        //新建适配器
        AdParams.Builder builder = new AdParams.Builder(Constants.NATIVE_ADVANCE_POS_ID[index]);
        builder.setVideoPolicy(1);//播放策略，可以选择“自动播放网络”还是“始终播放”
        // The template ad is requested at 640 by 320. The comment in the code calls this the
        // expected size for the template.
        builder.setNativeExpressWidth(640);//模板广告期望宽高640*320
        builder.setNativeExpressHegiht(320);
        // The listener captures index, so every callback writes its result into the slot that made
        // the request.
        UnifiedVivoNativeExpressAdList.set(index,new UnifiedVivoNativeExpressAd(UnityPlayerActivity.this, builder.build(), new UnifiedVivoNativeExpressAdListener() {
            @Override
            public void onAdReady(final VivoNativeExpressView nativeVideoView) {
                if (nativeVideoView != null){
                    nativeVideoView.setMediaListener(new MediaListener() {
                        @Override
                        public void onVideoError(VivoAdError vivoAdError) {
                            SystemHelper.Log("NativeExpress:onAdFailed"+vivoAdError.toString());
                        }

                        @Override
                        public void onVideoStart() {
                        }

                        @Override
                        public void onVideoPlay() {

                        }

                        @Override
                        public void onVideoPause() {
                        }

                        @Override
                        public void onVideoCompletion() {
                        }

                        @Override
                        public void onVideoCached() {
                        }
                    });
                    // The view is stored before the ready flag is set, so PlayNative never finds a
                    // ready slot whose view is still null.
                    VivoNativeExpressViewList.set(index,nativeVideoView);
                    NativeAdReadyList.set(index,true);
                }
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                // Each failure schedules one retry after nativeAutoFreshDelayTime ms, so a slot
                // that keeps failing keeps retrying at that interval until the activity is
                // destroyed. The retry runs LoadNativeAdvance on the Timer thread.
                TimerTask addCache = new TimerTask() {
                    @Override
                    public void run() {
                        LoadNativeAdvance(index);
                    }
                };
                if (!isDestroyed()) timer.schedule(addCache,AdConstans.nativeAutoFreshDelayTime);
                SystemHelper.Log("NativeExpress:加载原生广告-" + index + "失败,msg:" + vivoAdError.toString());
            }

            @Override
            public void onAdClose(final VivoNativeExpressView nativeVideoView) {
                // Repeats CloseNative's steps on the UI thread. It clears the layout, destroys the
                // shown view, empties that slot and starts reloading it.
                runOnUiThread(() -> {
                    FrameLayout nativeAdLayout = findViewById(R.id.nativeAdLayout);
                    nativeAdLayout.setVisibility(View.GONE);
                    nativeAdLayout.removeAllViews();

                    //关闭原生广告，并创建新的缓存
                    if (curNativeAdvanceIndex != -1) {
                        if (VivoNativeExpressViewList.get(curNativeAdvanceIndex) != null) {
                            VivoNativeExpressViewList.get(curNativeAdvanceIndex).destroy();
                        }
                        VivoNativeExpressViewList.set(curNativeAdvanceIndex,null);
                        UnifiedVivoNativeExpressAdList.set(curNativeAdvanceIndex,null);
                        LoadNativeAdvance(curNativeAdvanceIndex);
                    }

                    nativeIsOpened=false;
                    curNativeAdvanceIndex = -1;
                });

                // Called from the callback thread right away, so the next display is scheduled
                // without waiting for the UI-thread block above to finish.
                PlayNativeDelay();//循环播放开始

                // 当用户主动关闭模板view时会回调，此时游戏可移除模板view
            }

            @Override
            public void onAdShow(VivoNativeExpressView nativeVideoView) {
                // 广告内容可见回调
            }

            @Override
            public void onAdClick(VivoNativeExpressView nativeVideoView) {
                // 广告被点击的回调
            }
        }));
        UnifiedVivoNativeExpressAdList.get(index).loadAd();
    }

    //防误点，再次请求广告（多一次请求广告）
    private void PlayNative1()
    {
        // Both calls post to the UI thread in order, so the close finishes first. PlayNative then
        // takes another ready slot, because the one just freed is only reloading.
        CloseNative();
        PlayNative();
    }

    //循环广告，首次延时由广告渠道默认广告初始化而定
    private void PlayNative2()
    {
        // Does nothing when native display is turned off. When an ad is already open, it
        // reschedules instead of replacing that ad.
        if (AdConstans.NativeAdvanceNeedShow ) {//检测是否打开了原生广告，并且是否开始播放
            if(!nativeIsOpened){
                PlayNative();//开启原生广告展示
            }
            else
            {
                PlayNativeDelay();//循环播放开始
                SystemHelper.Log("NativeExpress:已有原生打开，屏蔽循环原生广告");
            }
        }
    }

    private void PlayNative()
    {
        runOnUiThread(() -> {
            //获取下一个存在NativeExpressView的广告位置
            for (int i = 0; i < NativeAdReadyList.size(); i++) {
                if(NativeAdReadyList.get(i)){
                    curNativeAdvanceIndex=i;
                    NativeAdReadyList.set(i,false);
                    break;
                }
            }

            //加载原生广告
            if (curNativeAdvanceIndex != -1) {
                final FrameLayout nativeAdLayout = findViewById(R.id.nativeAdLayout);
                nativeAdLayout.removeAllViews();
                nativeAdLayout.setVisibility(View.VISIBLE);
                nativeAdLayout.addView(VivoNativeExpressViewList.get(curNativeAdvanceIndex));
                // While this is true, PlayNative2 and the timer tasks in PlayNativeDelay skip
                // showing another ad.
                nativeIsOpened=true;
                SystemHelper.Log("NativeExpress:播放原生广告-" + curNativeAdvanceIndex);
            } else {
                SystemHelper.Log("NativeExpress:加载原生广告-" + curNativeAdvanceIndex + "失败,缓存暂未填充");
                //循环原生广告，设置延时再次获取广告显示
                PlayNativeDelay();
            }
        });
    }

    //关闭原生广告
    public void CloseNative()
    {
        runOnUiThread(() -> {
            final FrameLayout nativeAdLayout = findViewById(R.id.nativeAdLayout);
            nativeAdLayout.setVisibility(View.GONE);
            nativeAdLayout.removeAllViews();

            //关闭原生广告，并创建新的缓存
            if (curNativeAdvanceIndex != -1) {
                if (VivoNativeExpressViewList.get(curNativeAdvanceIndex) != null) {
                    VivoNativeExpressViewList.get(curNativeAdvanceIndex).destroy();
                }
                VivoNativeExpressViewList.set(curNativeAdvanceIndex,null);
                UnifiedVivoNativeExpressAdList.set(curNativeAdvanceIndex,null);
                LoadNativeAdvance(curNativeAdvanceIndex);
            }
            nativeIsOpened=false;
            curNativeAdvanceIndex = -1;
        });
    }

    //循环原生广告，设置延时再次获取广告显示
    public void PlayNativeDelay() {
        // Each call schedules exactly one task, NativeAdvanceControlTime milliseconds later. If an
        // ad is open by then, the task does nothing, and the cycle only resumes through a later
        // close or PlayNative's empty branch.
        if(AdConstans.NativeAdvanceNeedShow ) {//仅仅打开原生广告和当前没有开始时才可以进入循环
            TimerTask timerTask = new TimerTask() {
                public void run() {
                    //再次获取广告
                    if(!nativeIsOpened) PlayNative();
                }
            };
            if (!isDestroyed()) timer.schedule(timerTask,AdConstans.NativeAdvanceControlTime);
        }
    }

    // Quit Unity
    @Override protected void onDestroy ()
    {
        // Cancelled before the player is destroyed, so queued retries and display tasks stop and
        // cannot call PlayNative or LoadNativeAdvance afterwards.
        timer.cancel();//停止重试和循环广告
        mUnityPlayer.destroy();
        super.onDestroy();
    }

    @Override
    public void onUnityPlayerUnloaded() {
        // Unity has unloaded but the process stays alive, so the task is sent to the background
        // instead of being finished.
        moveTaskToBack(true);//如果为true，任务栈将在后台可见（而不是在前台）。
    }

    @Override
    public void onUnityPlayerQuitted() {
        // Ends the whole process once Unity reports that it has quit.
        Process.killProcess(Process.myPid());//结束进程
    }

    // Pause Unity
    @Override protected void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();
    }

    // Resume Unity
    @Override protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the critical trim level is forwarded to Unity. Milder levels stop at the
        // superclass.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
        {
            mUnityPlayer.lowMemory();
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE events go straight to Unity. All other key events take normal dispatch,
        // which reaches onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onTouchEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onGenericMotionEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return the newest one before
        // Unity is notified.
        setIntent(intent);
        mUnityPlayer.newIntent(intent);
    }

    /**
     * Static, so the open-ad state is shared by every instance and read from both the UI thread
     * and the timer thread.
     */
    public static boolean nativeIsOpened =false;
}
