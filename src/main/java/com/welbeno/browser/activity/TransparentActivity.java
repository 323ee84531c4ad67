/*
 * Shows one interstitial ad over the app and closes itself when the ad ends. When opened from
 * MainActivity it always loads the regular interstitial. Otherwise it picks the full-screen video
 * ad at the stored percentage rate and falls back to the regular one. For either ad, no ad, a
 * render failure or a close finishes the activity, and back is swallowed so only those callbacks
 * end it.
 */
package com.welbeno.browser.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.SPUtils;
import com.welbeno.browser.R;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.Random;

public class TransparentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent);
        try {
            boolean fromMainActivity = getIntent().getBooleanExtra("from_main_activity", false);
            if (fromMainActivity) {
                showAd();
            } else {
                // rate is a percentage: nextInt(100) + 1 gives 1 to 100, so a rate of 30 picks
                // video for draws 1 through 30, or 30 percent of the time. A rate of 0 never picks
                // it, and 100 or more always does.
                int rate = SPUtils.getInstance().getInt("video_insert_ad_rate", 0);
                if (rate >= new Random().nextInt(100) + 1) {
                    showVideoAd();
                } else {
                    showAd();
                }
            }
        } catch (Exception e) {
            // Any failure while choosing or starting an ad closes the screen at once rather than
            // leaving it open with no ad.
            finish();
        }
    }

    /**
     * Assigned before loadAD so the render callback can reach it.
     */
    private UnifiedInterstitialAD insertAd;

    private void showAd() {
        insertAd = new UnifiedInterstitialAD(this, "YOUR_INTERSTITIAL_AD_POS_ID", new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {

            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onNoAD(AdError adError) {
                finish();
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
                finish();
            }

            @Override
            public void onRenderSuccess() {
                // The ad is shown only after rendering succeeds; the null check guards the
                // callback.
                if (insertAd != null) {
                    insertAd.show();
                }
            }

            @Override
            public void onRenderFail() {
                finish();
            }
        });
        insertAd.loadAD();
    }

    /**
     * Separate field for the video variant, which is loaded with loadFullScreenAD and shown with
     * showFullScreenAD.
     */
    private UnifiedInterstitialAD videoInsertAd;

    private void showVideoAd() {
        videoInsertAd = new UnifiedInterstitialAD(this, "YOUR_FULL_SCREEN_AD_POS_ID", new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {

            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onNoAD(AdError adError) {
                finish();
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
                finish();
            }

            @Override
            public void onRenderSuccess() {
                if (videoInsertAd != null) {
                    videoInsertAd.showFullScreenAD(TransparentActivity.this);
                }
            }

            @Override
            public void onRenderFail() {
                finish();
            }
        });
        // Video creatives start muted.
        VideoOption option = new VideoOption.Builder()
                .setAutoPlayMuted(true)
                .build();
        videoInsertAd.setVideoOption(option);
        videoInsertAd.loadFullScreenAD();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are consumed, so the user cannot leave before the ad callbacks finish the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
