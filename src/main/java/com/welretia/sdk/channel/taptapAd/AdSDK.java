/*
 * Wraps the TapTap ad SDK as a process-wide singleton that loads and shows rewarded video,
 * interstitial and banner ads on one activity. getParamsAndInit must run first. It stores the
 * activity, reads credentials and space ids from the SDK parameters, prepares the bottom-centred
 * banner layout, schedules splash event reporting and initializes the SDK, creating the
 * TapAdNative that every show method uses. Each show method returns early when its space id is
 * zero; otherwise it requests a fresh ad and shows it from the load callback. Display and click
 * events go to the analytics plugin with a shared attribute map naming the channel.
 */
package com.welretia.sdk.channel.taptapAd;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welretia.sdk.WelretiaSDK;
import com.welretia.sdk.IAdsListener;
import com.welretia.sdk.SDKParams;
import com.welretia.sdk.channel.splash.Utils;
import com.welretia.sdk.log.LogUtil;
import com.welretia.sdk.plugin.WelretiaAnalytics;
import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.TapAdCustomController;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapAdSdk;
import com.tapsdk.tapad.TapBannerAd;
import com.tapsdk.tapad.TapInterstitialAd;
import com.tapsdk.tapad.TapRewardVideoAd;

import java.util.HashMap;
import java.util.Map;

public class AdSDK {
    private static final String TAG = "WelretiaSDK_TapAdSDK";
    /**
     * Shared attribute map sent with every analytics event; it is filled in getParamsAndInit.
     */
    private Map<String, Object> map = new HashMap<>();
    private long mMediaId;
    private String mMediaName;
    private String mMediaKey;
    private String mTapClientId;
    private int mSplashId;
    private int mVideoId;
    private int mBannerId;
    private int mInterstitialId;
    /**
     * Activity from the latest getParamsAndInit call; ads are shown on it, and the banner is added
     * to its content view.
     */
    private Activity mActivity;
    /**
     * The banner currently attached, kept so that the next banner replaces it instead of stacking
     * on it.
     */
    private View mBannerView;
    private TapAdNative tapAdNative;
    private ViewGroup viewGroup;
    private FrameLayout.LayoutParams layoutParams;
    public LogUtil log;
    public static AdSDK getInstance() {
        return AdSDKHolder.sInstance;
    }
    /**
     * Calling this again re-reads every parameter, rebinds to the new activity and initializes the
     * SDK again; log must be set here, because each show method uses it when its id is zero.
     */
    public void getParamsAndInit(Activity activity){
        log = LogUtil.of("Tap Tap", "广告");
        map.put("广告渠道","TapTap");
        mActivity = activity;
        SDKParams sdkParams = WelretiaSDK.getInstance().getSDKParams();
        mMediaId = sdkParams.getLong("TAP_MEDIA_ID");
        mMediaName = sdkParams.getString("TAP_MEDIA_NAME");
        mMediaKey = sdkParams.getString("TAP_MEDIA_KEY");
        mTapClientId = sdkParams.getString("TAP_CLIENT_ID");
        mSplashId = sdkParams.getInt("TAP_SPLASH_ID");
        mVideoId = sdkParams.getInt("TAP_VIDEO_ID");
        mBannerId = sdkParams.getInt("TAP_BANNER_ID");
        mInterstitialId = sdkParams.getInt("TAP_INTERSTITIAL_ID");
        // android.R.id.content is the container that addContentView adds to, so showBanner can
        // remove earlier banners from this group.
        viewGroup = mActivity.findViewById(android.R.id.content);
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        ReportSplash();
        initTapAd();
    }

    /**
     * After a 3-second delay, sends the splash display and click flags saved in the event
     * preferences and resets each to false, so each saved flag is reported once. A zero splash id
     * skips this. The no-argument Handler posts to the looper of the calling thread.
     */
    private void ReportSplash() {
        if(mSplashId != 0){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The preferences handle is reopened here because the one in Utils is static
                    // and may not be set yet in this process.
                    Utils.initPreferences(mActivity);
                    boolean isShow = Utils.readPreferences("show");
                    boolean isClick = Utils.readPreferences("click");
                    if (isShow){
                        WelretiaAnalytics.getInstance().event("开屏-展示",map);
                        Utils.writePreferences("show",false);
                    }
                    if (isClick){
                        WelretiaAnalytics.getInstance().event("开屏-点击",map);
                        Utils.writePreferences("click",false);
                    }
                }
            }, 3 * 1000);
        }
    }

    /**
     * Builds the same media config as the splash screen, but with a controller that returns true
     * from each callback it overrides, then creates the TapAdNative used by every show method.
     */
    private void initTapAd() {
        TapAdConfig tapAdConfig = new TapAdConfig.Builder()
                .withMediaId(mMediaId)
                .withMediaName(mMediaName)
                .withMediaKey(mMediaKey)
                .withMediaVersion("1")
                .withTapClientId(mTapClientId)
                .enableDebug(false)
                .withGameChannel("taptap")
                .withCustomController(new TapAdCustomController() {
                    @Override
                    public boolean isCanUseLocation() {
                        return true;
                    }
                    @Override
                    public boolean isCanUseWriteExternal() {
                        return true;
                    }

                    @Override
                    public boolean isCanUseWifiState() {
                        return true;
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        return true;
                    }

                    @Override
                    public boolean alist() {
                        return true;
                    }
                })
                .build();
        TapAdSdk.init(mActivity, tapAdConfig);
        tapAdNative = TapAdManager.get().createAdNative(mActivity);
    }

    /**
     * onAdsLoaded fires once the video is cached, onAdsFailed only on a load error, and
     * onAdsComplete only for a verified reward; a zero id returns without calling the listener at
     * all.
     */
    public void showVideo(IAdsListener iAdsListener){
        if (mVideoId == 0){
            log.parameter("激励ID为空 无法播放激励视频");
            return;
        }
        //拉取激励视频代码
        AdRequest adSlot = new AdRequest.Builder()
                .withSpaceId(mVideoId)//激励视频广告位
                .build();
        // Each call loads a fresh ad and shows it as soon as it is cached. A load error is
        // logged and passed to the caller.
        tapAdNative.loadRewardVideoAd(adSlot, new TapAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG,"激励广告错误码：" + code + ",错误信息：" + message);
                iAdsListener.onAdsFailed();
            }

            @Override
            public void onRewardVideoAdLoad(TapRewardVideoAd tapRewardVideoAd) {
                Log.i(TAG,"获取广告成功");
            }

            @Override
            public void onRewardVideoCached(TapRewardVideoAd ad) {
                iAdsListener.onAdsLoaded();
                Log.i(TAG,"获取成功，播放激励广告");
                ad.setRewardAdInteractionListener(new TapRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        WelretiaAnalytics.getInstance().event("激励-展示",map);
                    }

                    @Override
                    public void onAdClose() {
                        Log.i(TAG,"激励广告已经关闭");
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.i(TAG,"视频播放结束");
                    }

                    @Override
                    public void onVideoError() {
                        Log.i(TAG,"视频出错");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {
                        // The listener hears of completion only for a verified reward, while the
                        // log line below runs either way.
                        if (rewardVerify){
                            iAdsListener.onAdsComplete();
                            }
                        Log.i(TAG,"奖励已发放");
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.i(TAG,"激励视频被跳过");
                    }
                });
                ad.showRewardVideoAd(mActivity);
            }
        });
    }

    /**
     * Unlike showVideo, there is no caller callback: load errors and display failures are only
     * logged.
     */
    public void showInterstitial(){
        if (mInterstitialId == 0){
            log.parameter("插屏ID为空 无法展示插屏");
            return;
        }
        AdRequest adSlot = new AdRequest.Builder()
                .withSpaceId(mInterstitialId)
                .build();
        tapAdNative.loadInterstitialAd(adSlot, new TapAdNative.InterstitialAdListener() {
            @Override
            public void onInterstitialAdLoad(TapInterstitialAd tapInterstitialAd) {
                tapInterstitialAd.setInteractionListener(new TapInterstitialAd.InterstitialAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        Log.i(TAG,"展示插屏广告");
                        WelretiaAnalytics.getInstance().event("插屏-展示",map);
                    }
                    @Override
                    public void onAdClose() {
                        Log.i(TAG,"关闭插屏广告");
                    }

                    @Override
                    public void onAdError() {
                        Log.i(TAG,"插屏广告展示失败");
                    }
                });
                tapInterstitialAd.show(mActivity);
            }

            @Override
            public void onError(int code, String message) {
                Log.e(TAG,"插屏广告错误码：" + code + ",错误信息：" + message);
            }
        });
    }

    /**
     * Each call loads a new banner; the previous banner is removed from the content view before
     * the new one is added at the bottom centre.
     */
    public void showBanner(){
        if (mBannerId == 0){
            log.parameter("bannerID为空 无法展示banner");
            return;
        }
        //拉取 banner 广告代码
        AdRequest bannerAdSlot = new AdRequest.Builder().withSpaceId(mBannerId)
                .build();
        tapAdNative.loadBannerAd(bannerAdSlot, new TapAdNative.BannerAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG,"banner广告错误码：" + code + ",错误信息：" + message);
            }
            @Override
            public void onBannerAdLoad(TapBannerAd ad) {
                ad.setBannerInteractionListener(new TapBannerAd.BannerInteractionListener(){
                    @Override
                    public void onAdShow() {
                        // banner 广告展示
                        Log.i(TAG,"banner广告展示");
                        WelretiaAnalytics.getInstance().event("横幅-展示",map);
                    }

                    @Override
                    public void onAdClose() {
                        // banner 被关闭
                        Log.i(TAG,"广告已关闭");
                    }

                    @Override
                    public void onAdClick() {
                        //banner 广告点击
                        Log.i(TAG,"点击了 banner 广告");
                        WelretiaAnalytics.getInstance().event("横幅-点击",map);
                    }

                    // A tap on the download button is recorded as the same click event as a plain
                    // banner click.
                    @Override
                    public void onDownloadClick() {
                        Log.i(TAG,"玩家点击了下载按钮");
                        WelretiaAnalytics.getInstance().event("横幅-点击",map);
                    }
                });
                if (mBannerView != null) {
                    viewGroup.removeView(mBannerView);
                }
                mBannerView = ad.getBannerView();
                if (mBannerView != null) {
                    // A view that already has a parent cannot be added again, so it is first
                    // removed from the content group.
                    if (mBannerView.getParent() != null){
                        viewGroup.removeView(mBannerView);
                    }
                    mActivity.addContentView(mBannerView, layoutParams);
                }
            }
        });
    }

    /**
     * This class is loaded only when getInstance first touches it, which delays creating the
     * singleton until then.
     */
    private static class AdSDKHolder {
        private static final AdSDK sInstance = new AdSDK();
    }
}
