/*
 * Launch screen that decides whether to show an ad before opening MainActivity. With the stored
 * splash-ad preference on (default true), an ad check chooses the path. On show, Android M and
 * later first request runtime permissions, and then a full-screen interstitial is loaded. On hide,
 * a disabled preference or any exception, the screen waits 1.5 seconds and moves on. No ad, a
 * render failure or a close each end in gotoMainActivity, which passes show_ad so MainActivity
 * runs its own check. A stored download link opens in an external viewer, and the back key is
 * swallowed.
 */
package com.welbeno.browser.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.welbeno.browser.R;
import com.welbeno.browser.base.BaseActivity;
import com.welbeno.browser.utils.CheckIsShowAdUtils;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {

    /**
     * Created while the activity is constructed on the main thread, so its delayed jump runs on
     * the main looper.
     */
    private final Handler mHandler = new Handler();

    /**
     * Kept in a field because onRenderSuccess needs the instance to show the ad.
     */
    private UnifiedInterstitialAD insertAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        BarUtils.setStatusBarLightMode(this, true);
        initView();
        try {
            boolean isShow = SPUtils.getInstance().getBoolean("is_show_advertisement_splash", true);
            if (isShow) {
                CheckIsShowAdUtils.getInstance().check(new CheckIsShowAdUtils.OnCheckListener() {
                    @Override
                    public void show() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermission();
                        } else {
                            requestFullScreenAd();
                        }
                    }

                    @Override
                    public void hide() {
                        delayToMainActivity();
                    }
                });
            } else {
                delayToMainActivity();
            }
        } catch (Exception e) {
            delayToMainActivity();
        }
    }

    /**
     * Falls back to a built-in address when none is stored; the block is wrapped so a failure here
     * does not stop the splash flow.
     */
    private void initView() {
        try {
            TextView appDownloadUrl = findViewById(R.id.app_download_url);
            String downloadUrl = SPUtils.getInstance().getString(
                    "app_download_url", "https://download.app.example/app/reader.apk");
            appDownloadUrl.setText(downloadUrl);
            appDownloadUrl.setPaintFlags(appDownloadUrl.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); //下划线
            LinearLayout linearLayout = findViewById(R.id.ll_download);
            // The address is captured when the view is set up, so a later change to the preference
            // does not affect this click.
            linearLayout.setOnClickListener(v -> {
                Uri uri = Uri.parse(downloadUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                ActivityUtils.startActivity(intent);
            });
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Waits 1500 ms, then opens MainActivity, closes the splash and applies a fade transition.
     */
    private void delayToMainActivity() {
        mHandler.postDelayed(() -> {
            gotoMainActivity();
            finish();//结束闪屏页
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }, 1500); //直接跳转到主界面
    }

    private void requestFullScreenAd() {
        // Waits one more second before building the ad; after loadFullScreenAD, the listener
        // callbacks decide everything.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                insertAd = new UnifiedInterstitialAD(SplashActivity.this, "YOUR_FULL_SCREEN_AD_POS_ID", new UnifiedInterstitialADListener() {
                    @Override
                    public void onADReceive() {

                    }

                    @Override
                    public void onVideoCached() {

                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        gotoMainActivity();
                    }

                    @Override
                    public void onADOpened() {

                    }

                    @Override
                    public void onADExposure() {

                    }

                    @Override
                    public void onADClicked() {

                    }

                    @Override
                    public void onADLeftApplication() {

                    }

                    @Override
                    public void onADClosed() {
                        gotoMainActivity();
                    }

                    @Override
                    public void onRenderSuccess() {
                        // The ad is shown only after it has rendered; insertAd is assigned before
                        // loading starts, so it is set by the time this runs.
                        insertAd.showFullScreenAD(SplashActivity.this);
                    }

                    @Override
                    public void onRenderFail() {
                        gotoMainActivity();
                    }
                });

                // Video creatives start muted.
                VideoOption videoOption = new VideoOption.Builder()
                        .setAutoPlayMuted(true)
                        .build();
                insertAd.setVideoOption(videoOption);
                insertAd.loadFullScreenAD();
            }
        }, 1000);
    }

    private static final int REQUEST_CODE = 2;
    private String[] mDynamicPermissions;

    /**
     * Collects only the permissions not yet granted. If none remain, the ad loads at once;
     * otherwise the system dialog opens with request code 1024 and onRequestPermissionsResult
     * continues the flow.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestPermission() {
        List<String> permissions = new ArrayList<>();
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissions.size() == 0) {//说明已经获取到全部权限
            requestFullScreenAd();
        } else {
            String[] permissionArray = new String[permissions.size()];
            permissions.toArray(permissionArray);
            requestPermissions(permissionArray, 1024); //申请权限
        }
    }

    /**
     * An empty results array returns true; a single DENIED entry returns false.
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The ad is requested in both branches. The toast asking for permissions appears when the
     * request code is not 1024 or any permission was denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //1024就是在刚刚请求权限的时候定义的。
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            requestFullScreenAd();
        } else {
            ToastUtils.make().show("为漫画能正常显示，及时更新解析，请同意相关权限");
            requestFullScreenAd();
        }
    }

    /**
     * Starts MainActivity with show_ad set to true, then finishes the splash.
     */
    private void gotoMainActivity() {
        Intent intent = new Intent();
        intent.putExtra("show_ad", true);
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private SplashAD adSplash;
    /**
     * isPause gates the splash-ad dismiss callback, so no jump happens while it is true; isAdClick
     * records that the splash ad was tapped.
     */
    private boolean isPause; //广点通广告
    private boolean isAdClick; //广点通广告
    private boolean loadAdOnly = false;

    /**
     * After a one-second delay, fetches a splash ad into adContainer; a dismissal or no ad leads
     * to jump, and the placeholder launch image is hidden once the ad appears.
     */
    private void requestSplashAd() {
        ViewGroup container = findViewById(R.id.adContainer);
        View launchImg = findViewById(R.id.launch_img);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            SplashADListener listener = new SplashADListener() {
                @Override
                public void onADDismissed() {
                    if (!isPause) {
                        jump();
                    }
                }

                @Override
                public void onNoAD(AdError error) {
                    jump();
                }

                @Override
                public void onADPresent() {
                    launchImg.setVisibility(View.GONE); // 广告展示后一定要把预设的开屏图片隐藏起来
                }

                @Override
                public void onADClicked() {
                    isAdClick = true;
                }

                @Override
                public void onADTick(long millisUntilFinished) {
                }

                @Override
                public void onADExposure() {
                }

                @Override
                public void onADLoaded(long expireTimestamp) {
                }
            };

            adSplash = new SplashAD(this, "YOUR_SPLASH_AD_POS_ID", listener);
            adSplash.fetchAndShowIn(container);

        }, 1000);
    }

    long fetchSplashADTime;

    /**
     * Single exit from the splash-ad listener to MainActivity.
     */
    private void jump() {
        gotoMainActivity();
    }

    /**
     * Consumes back presses so the splash can only end through the timer or an ad callback.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
