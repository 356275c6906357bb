/*
 * Robolectric tests that drive UnityPlayerActivity from its launch intent: answering the privacy
 * dialog, calling its ad methods by name, and checking the results through views, shared
 * preferences and the log lines written under the tags Unity and SystemHelper. setUp resets the
 * static ad switches, the native position ID and the activity's static flag, since these statics
 * carry over from test to test. Main-thread work is run by hand with idle(), and waitFor polls for
 * results produced on other threads.
 */
package com.unity3d.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    @Before
    public void setUp() throws Exception {
        // Short 50 ms intervals keep loop and retry timers well inside waitFor's window; the
        // native loop stays off unless a test turns it on.
        AdConstans.GlobalControl = false;
        AdConstans.NativeAdvanceNeedShow = false;
        AdConstans.NativeAdvanceControlTime = 50;
        AdConstans.nativeAutoFreshDelayTime = 50;
        // Binding port 0 and then closing the socket gives a free port with nothing listening, so
        // GetAdProperty fails and leaves these values untouched.
        try (ServerSocket closed = new ServerSocket(0)) {
            AdConstans.AdPropertyUrl = "http://localhost:" + closed.getLocalPort() + "/";
        }
        // Entry 0 is reset here because failingNativeSlotRetries empties it and the static array
        // is shared by all tests.
        Constants.NATIVE_ADVANCE_POS_ID[0] = "YOUR_NATIVE_POS_ID_1";
        UnityPlayerActivity.nativeIsOpened = false;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Saving vivo_privacy_show first makes the activity skip the privacy dialog, as the consent
     * test shows; the assert checks that the package's launcher entry is UnityPlayerActivity.
     * setup() runs create, start, postCreate, resume and visible, and idle() then drains the posts
     * those steps made.
     */
    private static ActivityController<UnityPlayerActivity> start(boolean consent) {
        // commit() writes synchronously, so the value is already stored when the activity reads
        // it.
        if (consent) prefs().edit().putBoolean("vivo_privacy_show", true).commit();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.unity3d.player");
        assertEquals(UnityPlayerActivity.class.getName(), launcher.getComponent().getClassName());
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class, launcher).setup();
        idle();
        return controller;
    }

    private static UnityPlayerActivity launch() {
        return start(true).get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Unity calls the ad methods by name, private ones too
    private static void call(UnityPlayerActivity activity, String name, Object... args) throws Exception {
        // Matches by name and argument count only, so every overload with that count is invoked;
        // setAccessible lets private methods be called, and Boolean arguments are unboxed for
        // boolean parameters.
        for (Method method : UnityPlayerActivity.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                method.invoke(activity, args);
            }
        }
        // Ad requests answer through main-thread posts, so idling here lets the ad flow finish
        // before the caller asserts.
        idle();
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * Polls up to 200 times, 20 ms apart, about 4 seconds in all, idling the main looper each
     * round so posts from background threads run; the final assert fails the test if the condition
     * never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void launchPutsFocusedUnityPlayerIntoGameLayout() {
        UnityPlayerActivity activity = launch();
        // The engine view must sit at index 0 of gameLayout and hold focus after launch.
        assertSame(activity.mUnityPlayer, ((ViewGroup) activity.findViewById(R.id.gameLayout)).getChildAt(0));
        assertTrue(activity.mUnityPlayer.isFocused());
    }

    @Test
    public void agreeingToPrivacyStoresItAndStartsGame_laterLaunchSkipsDialog() {
        // Without saved consent the dialog must show and AdManager.GetChannel(2) must not be sent
        // yet.
        start(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        assertFalse(logs("Unity").contains("AdManager.GetChannel(2)"));
        dialog.findViewById(R.id.privacy_agree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(prefs().getBoolean("vivo_privacy_show", false));
        assertTrue(logs("Unity").contains("AdManager.GetChannel(2)"));
        // Clearing the dialog and log records lets the second launch prove, from the preference
        // written by the click, that it shows no dialog and starts the game at once.
        ShadowDialog.reset();
        ShadowLog.clear();
        start(false);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(logs("Unity").contains("AdManager.GetChannel(2)"));
    }

    @Test
    public void refusingPrivacyFinishesWithoutStarting() {
        // Refusing must finish the activity, store no consent and never send the start message.
        UnityPlayerActivity activity = start(false).get();
        ShadowDialog.getLatestDialog().findViewById(R.id.privacy_refuse).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(prefs().getBoolean("vivo_privacy_show", false));
        assertFalse(logs("Unity").contains("AdManager.GetChannel(2)"));
    }

    @Test
    public void startGameOpensSplashAndResetsAdDataOnlyOnAnotherDay() {
        // today % 365 + 1 never equals today: day 100 gives 101, 365 gives 1 and 366 gives 2, so
        // the second launch always sees a stale day.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // Keys saved as b then a, so the map's toString "{b=2, a=1}" proves the load keeps the
        // stored order.
        prefs().edit().putInt("SaveAdDataDay", today).putString("AdData", "{\"b\":\"2\",\"a\":\"1\"}").commit();
        UnityPlayerActivity activity = launch();
        assertEquals("{b=2, a=1}", UnityPlayerActivity.AdData.toString());
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(logs("Unity").contains("AdManager.GetChannel(2)"));

        prefs().edit().putInt("SaveAdDataDay", today % 365 + 1).commit();
        launch();
        // With a stale day the loaded data must be cleared and the saved day rewritten to today.
        assertTrue(UnityPlayerActivity.AdData.isEmpty());
        assertEquals(today, UnityPlayerActivity.SaveAdDataDay);
    }

    @Test
    public void globalControlFromServerPlaysNativeAfterItsTime() throws Exception {
        // The local server answers every path with the same three switches; GlobalControlTime 100
        // ms lets the delayed native ad appear well within waitFor's 4 seconds.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"GlobalControl\":true,\"GlobalControlTime\":100,\"NativeAdvanceNeedShow\":true}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        AdConstans.AdPropertyUrl = "http://localhost:" + server.getAddress().getPort() + "/ad_property.json";
        try {
            UnityPlayerActivity activity = launch();
            ViewGroup nativeAdLayout = activity.findViewById(R.id.nativeAdLayout);
            waitFor(() -> nativeAdLayout.getChildCount() == 1);
            // GlobalControl must be off again once the delayed ad has played, while
            // GlobalControlTime keeps the served 100.
            assertFalse(AdConstans.GlobalControl);
            assertEquals(100, AdConstans.GlobalControlTime);
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void adPropertyServerDownKeepsDefaultsAndStillRunsCallback() throws Exception {
        CountDownLatch called = new CountDownLatch(1);
        SystemHelper.GetAdProperty(called::countDown);
        assertTrue(called.await(10, TimeUnit.SECONDS));
        assertFalse(AdConstans.GlobalControl);
        assertEquals(50, AdConstans.NativeAdvanceControlTime);
    }

    @Test
    public void splashShowsAdThenFinishesWhenTimeIsOver() {
        Intent intent = shadowOf(launch()).getNextStartedActivity();
        // The intent is the SplashActivity start recorded by the launch, built here into a real
        // splash activity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        idle();
        ViewGroup content = splash.findViewById(android.R.id.content);
        // Child 0 of the content view is the FrameLayout set by setContentView, and the ready ad
        // must be its only child.
        assertEquals(1, ((ViewGroup) content.getChildAt(0)).getChildCount());
        assertFalse(splash.isFinishing());
        // Moving looper time forward 3 seconds runs the ad's delayed time-over callback, which
        // finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void playBannerShowsOneBannerAndReplacesIt() throws Exception {
        UnityPlayerActivity activity = launch();
        ViewGroup bannerLayout = activity.findViewById(R.id.bannerLayout);
        // Each PlayBanner must leave exactly one banner container: the second call replaces the
        // first, empties the old one and fills the new one.
        call(activity, "PlayBanner");
        ViewGroup first = (ViewGroup) bannerLayout.getChildAt(0);
        assertEquals(1, first.getChildCount());
        call(activity, "PlayBanner");
        assertEquals(1, bannerLayout.getChildCount());
        assertNotSame(first, bannerLayout.getChildAt(0));
        assertEquals(0, first.getChildCount());
        assertEquals(1, ((ViewGroup) bannerLayout.getChildAt(0)).getChildCount());
    }

    @Test
    public void rewardVideoSendsRewardToGameOnlyWhenAsked() throws Exception {
        UnityPlayerActivity activity = launch();
        // The boolean decides whether AdManager.OnRewardVideoPlayed() reaches the game; both calls
        // complete during call()'s idle.
        call(activity, "PlayRewardVideo", false);
        assertFalse(logs("Unity").contains("AdManager.OnRewardVideoPlayed()"));
        call(activity, "PlayRewardVideo", true);
        assertTrue(logs("Unity").contains("AdManager.OnRewardVideoPlayed()"));
    }

    @Test
    public void nativeAdsShowCloseAndLoopWithoutReplacingAnOpenAd() throws Exception {
        AdConstans.NativeAdvanceNeedShow = true;
        UnityPlayerActivity activity = launch();
        ViewGroup nativeAdLayout = activity.findViewById(R.id.nativeAdLayout);
        // PlayNative1 must show one ad and make the layout visible; CloseNative must hide and
        // empty it.
        call(activity, "PlayNative1");
        assertEquals(View.VISIBLE, nativeAdLayout.getVisibility());
        assertEquals(1, nativeAdLayout.getChildCount());
        activity.CloseNative();
        assertEquals(View.GONE, nativeAdLayout.getVisibility());
        assertEquals(0, nativeAdLayout.getChildCount());

        call(activity, "PlayNative1");
        ViewGroup closed = (ViewGroup) nativeAdLayout.getChildAt(0);
        // Child 0 of the ad is its own close button; clicking it must hide the layout, and with
        // NativeAdvanceNeedShow on, a new, different ad must later fill the layout.
        closed.getChildAt(0).performClick();
        assertEquals(View.GONE, nativeAdLayout.getVisibility());
        waitFor(() -> nativeAdLayout.getChildCount() == 1);
        View shown = nativeAdLayout.getChildAt(0);
        assertNotSame(closed, shown);

        // PlayNative2 while an ad is showing must keep that ad; the 200 ms wait spans several 50
        // ms intervals before the check.
        call(activity, "PlayNative2");
        Thread.sleep(200);
        idle();
        assertSame(shown, nativeAdLayout.getChildAt(0));
    }

    @Test
    public void failingNativeSlotRetries() throws Exception {
        // An empty position ID makes AdParams.request report failure, so at least two failure logs
        // for slot 0 show that a retry after nativeAutoFreshDelayTime took place; finally restores
        // the ID for later tests.
        Constants.NATIVE_ADVANCE_POS_ID[0] = "";
        try {
            launch();
            waitFor(() -> logs("SystemHelper").stream().filter(msg -> msg.startsWith("NativeExpress:加载原生广告-0失败")).count() >= 2);
        } finally {
            Constants.NATIVE_ADVANCE_POS_ID[0] = "YOUR_NATIVE_POS_ID_1";
        }
    }

    @Test
    public void quitAsksAndFinishesOnlyOnConfirm() throws Exception {
        UnityPlayerActivity activity = launch();
        // Quit opens an exit dialog; its negative button must leave the activity running and its
        // positive button must finish it.
        call(activity, "Quit");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        call(activity, "Quit");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void engineLifecycleReachesUnityPlayer() {
        ActivityController<UnityPlayerActivity> controller = start(true);
        UnityPlayerActivity activity = controller.get();
        // Clearing drops the launch-time lines so only the calls below are compared.
        ShadowLog.clear();
        controller.pause().resume();
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The three memory calls together must yield exactly two lowMemory entries.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        activity.onLowMemory();
        activity.onConfigurationChanged(new Configuration());
        activity.onWindowFocusChanged(false);
        controller.newIntent(new Intent("next"));
        // assertSame holds only if the activity now keeps the new intent, whose action is the same
        // string literal.
        assertSame("next", activity.getIntent().getAction());
        controller.destroy();
        // replaceAll cuts each message at its first '(', so for example windowFocusChanged(false)
        // is compared as windowFocusChanged.
        assertEquals(Arrays.asList("pause", "resume", "injectEvent", "injectEvent", "lowMemory", "lowMemory",
                "configurationChanged", "windowFocusChanged", "newIntent", "destroy"),
                logs("Unity").stream().map(msg -> msg.replaceAll("\\(.*", "")).collect(Collectors.toList()));
        // After destroy, unloading must move the task to the back and quitting must kill the
        // current process.
        activity.onUnityPlayerUnloaded();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        activity.onUnityPlayerQuitted();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
