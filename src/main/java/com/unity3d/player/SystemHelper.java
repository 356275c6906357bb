/*
 * Static helpers: a debug logger under the tag SystemHelper, a background fetch of JSON ad
 * settings that overwrites matching AdConstans fields by reflection, and a loader that fills
 * UnityPlayerActivity's saved ad day and ad map from the default shared preferences.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Scanner;

public class SystemHelper {
    public static void Log(String msg) {
        Log.d("SystemHelper", msg);
    }

    //后台线程获取广告配置，设置与键同名的AdConstans开关，然后执行回调；失败时保留默认值
    public static void GetAdProperty(Runnable callback) {
        new Thread(() -> {
            try {
                URLConnection connection = new URL(AdConstans.AdPropertyUrl).openConnection();
                // Both 5000 ms limits bound how long an unreachable or silent server can hold back
                // the callback.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                try (InputStream in = connection.getInputStream()) {
                    // The \A delimiter makes next() return the whole body as one token; an empty
                    // body makes next() throw, which lands in the catch and keeps every default.
                    JSONObject property = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                    for (Field field : AdConstans.class.getFields()) {
                        // Field.set unboxes and widens, so JSON 100 fits the long
                        // GlobalControlTime; a value of the wrong type throws, and since one catch
                        // wraps the loop, every later field keeps its old value.
                        if (property.has(field.getName())) field.set(null, property.get(field.getName()));
                    }
                }
            } catch (Exception e) {
                Log("GetAdProperty:获取广告配置失败," + e);
            }
            // Runs on the background thread after success and failure alike, so the callback has
            // to post any view work to the main thread itself.
            callback.run();
        }).start();
    }

    //读取保存的广告数据及其日期
    public static void Load(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        UnityPlayerActivity.SaveAdDataDay = sp.getInt("SaveAdDataDay", 0);
        // The map is replaced before parsing, so a corrupt AdData string leaves it empty rather
        // than null; LinkedHashMap keeps keys in the order keys() returns them.
        UnityPlayerActivity.AdData = new LinkedHashMap<String, String>();
        try {
            JSONObject adData = new JSONObject(sp.getString("AdData", "{}"));
            for (Iterator<String> keys = adData.keys(); keys.hasNext(); ) {
                String key = keys.next();
                UnityPlayerActivity.AdData.put(key, adData.getString(key));
            }
        } catch (Exception e) {
            Log("Load:读取广告数据失败," + e);
        }
    }
}
