/*
 * Shows a TapTap splash ad at launch, then hands off to the host app's main activity.
 * fetchSplashAd reads the asset config through Utils and checks five required keys. It then
 * initializes the ad SDK, and splashAD requests the splash ad. A missing key, a load error, a skip
 * or the end of the countdown each end in goMainActivity, which starts the main activity and
 * finishes this one.
 */
package com.welretia.sdk.channel.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.welretia.sdk.SDKParams;
import com.welretia.sdk.plugin.WelretiaAnalytics;
import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.TapAdCustomController;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapAdSdk;
import com.tapsdk.tapad.TapSplashAd;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends Activity {
    private static final int FETCH_TIME_OUT = 3 * 1000;

    private static final int REQUEST_PERMISSIONS_CODE = 100;
    private static final String TAG = "WelretiaSDK_TapSplash";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name in the app's own package at runtime, so the host app
        // must ship a layout called activity_splash.
        setContentView(getResources().getIdentifier("activity_splash", "layout", getPackageName()));

        fetchSplashAd();
    }

    private void fetchSplashAd() {
        // Sets the static preferences handle in Utils, which readPreferences and writePreferences
        // need before they can be called.
        Utils.initPreferences(this);
        SDKParams sdkParams = Utils.getSDKParams(this);
        // The checks run in order, and the first missing key is logged before the ad is skipped; a
        // config with TAP_MEDIA_ID but no TAP_MEDIA_NAME stops at the second check and goes
        // straight to the main activity.
        if(sdkParams == null||!sdkParams.contains("TAP_MEDIA_ID")){
            Log.d(TAG,"未找到TAP_MEDIA_ID参数，不展示开屏");
            goMainActivity();
            return;
        }
        if(sdkParams == null||!sdkParams.contains("TAP_MEDIA_NAME")){
            Log.d(TAG,"未找到TAP_MEDIA_NAME参数，不展示开屏");
            goMainActivity();
            return;
        }
        if(sdkParams == null||!sdkParams.contains("TAP_MEDIA_KEY")){
            Log.d(TAG,"未找到TAP_MEDIA_KEY参数，不展示开屏");
            goMainActivity();
            return;
        }
        if(sdkParams == null||!sdkParams.contains("TAP_CLIENT_ID")){
            Log.d(TAG,"未找到TAP_CLIENT_ID参数，不展示开屏");
            goMainActivity();
            return;
        }
        if(sdkParams == null||!sdkParams.contains("TAP_SPLASH_ID")){
            Log.d(TAG,"未找到TAP_SPLASH_ID参数，不展示开屏");
            goMainActivity();
            return;
        }

        // The media id is read as a long, while the splash space id is read later as an int.
        TapAdConfig tapAdConfig = new TapAdConfig.Builder()
                .withMediaId(sdkParams.getLong("TAP_MEDIA_ID"))
                .withMediaName(sdkParams.getString("TAP_MEDIA_NAME"))
                .withMediaKey(sdkParams.getString("TAP_MEDIA_KEY"))
                .withMediaVersion("1")
                .withTapClientId(sdkParams.getString("TAP_CLIENT_ID"))
                .enableDebug(false)
                .withGameChannel("taptap")
                .withCustomController(new TapAdCustomController() {
                })
                .build();
        TapAdSdk.init(this, tapAdConfig);
        splashAD(sdkParams);
    }

    private void splashAD(SDKParams sdkParams){
        //拉取开屏广告代码
        TapAdNative tapAdNative = TapAdManager.get().createAdNative(this);
        int splashId = sdkParams.getInt("TAP_SPLASH_ID");
        AdRequest splashAdSlot = new AdRequest.Builder()
                .withSpaceId(splashId)//开屏广告对应的 SpacedId
                .build();
        tapAdNative.loadSplashAd(splashAdSlot, new TapAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG,"错误码：" + code + ",错误信息：" + message);
                // On a load error the user goes straight to the main activity with nothing shown.
                goMainActivity();
            }

            @Override
            public void onSplashAdLoad(TapSplashAd tapSplashAd) {
                Log.i(TAG,"获取成功，播放广告");
                tapSplashAd.setSplashInteractionListener(new TapSplashAd.AdInteractionListener() {

                    @Override
                    public void onAdSkip() {
                        Log.i(TAG,"跳过广告，进入主页");
                        goMainActivity();
                    }

                    // Only a countdown that runs out records a display event; a skip leaves
                    // without recording one.
                    @Override
                    public void onAdTimeOver() {
                        //广告倒计时结束
                        UploadMessage("开屏-展示");
                        goMainActivity();
                    }
                });
                tapSplashAd.show(SplashActivity.this);
            }
        });
    }

    private void goMainActivity(){
        Intent intent = new Intent();
        // The target class name comes from a string resource named MainActivity in the host
        // package; finish removes the splash from the back stack, so Back does not return to it.
        intent.setClassName(this, getString(getResources().getIdentifier("MainActivity", "string", getPackageName())));
        startActivity(intent);
        finish();
    }

    /**
     * Sends the given event name to the analytics plugin with one attribute naming the ad channel,
     * using a new map on each call.
     */
    public void UploadMessage(String message) {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("广告渠道","TapTap");
        WelretiaAnalytics.getInstance().event(message,resultMap);
    }
}
