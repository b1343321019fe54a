/*
 * Holds the splash screen for a set time while an interstitial loads, then shows the ad if it is
 * ready or finishes at once, and reports the end through OnSplashScreenListener. onStartSplash
 * starts the load and posts a timer. The timer, the ad's close and its load failure all lead to
 * openMain, which cancels the other paths before calling the listener. Tapping the privacy-policy
 * text pauses both paths, and confirming the dialog starts the whole sequence again with a shorter
 * wait. The handler, runnable and ad fields are shared by these paths and replaced on each start.
 */
package com.library.base;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.jalrilio.ringtones.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.library.PrivacyDialog;

public class BaseSplashActivity extends AppCompatActivity {

    /**
     * Wait before the timer acts, in milliseconds: 5000 at first, then 1000 once the privacy
     * dialog is confirmed; being static, the shorter wait holds for later splash screens in the
     * same process.
     */
    private static int SPLASH_TIME_OUT = 5000;
    private InterstitialAd adMob_interstitial;
    private AdView adMob_smart;

    private Handler handler;
    private Runnable runnable;

    private OnSplashScreenListener splashListener;
    private String adsType = "1";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    protected void onStartSplash(OnSplashScreenListener splash) {
        this.splashListener = splash;
        TextView privacyPolicyClick = findViewById(R.id.tvPolicy);
        privacyPolicyClick.setPaintFlags(privacyPolicyClick.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        privacyPolicyClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the timer and the ad's callbacks so the splash does not finish while the
                // policy dialog is open.
                if (handler != null && runnable != null) {
                    handler.removeCallbacks(runnable);
                }
                adMob_interstitial.setAdListener(null);
                PrivacyDialog.onShowPrivacy(BaseSplashActivity.this, new PrivacyDialog.OnPrivacyListenter() {
                    @Override
                    public void OnPrivacyReadOkayListener() {
                        // Restarting builds a new ad, handler and runnable and posts the timer
                        // with the new 1000 ms wait.
                        SPLASH_TIME_OUT = 1000;
                        onStartSplash(splash);
                    }
                });
            }
        });
        //ADS configuration
        adMobFullScreen();

        // The ad is created above before the timer is posted, so the click handler and
        // onBackPressed find a non-null ad once onStartSplash has run.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                if (adMob_interstitial != null && adMob_interstitial.isLoaded()) {
                    adMob_interstitial.show();
                } else {
                    openMain();
                }
            }
        };
        handler.postDelayed(runnable, SPLASH_TIME_OUT);
    }

    void adMobFullScreen() {
        adMob_interstitial = new InterstitialAd(this);
        adMob_interstitial.setAdUnitId(getString(R.string.adMobUnitId_Interstitial));
        AdRequest.Builder builder = new AdRequest.Builder();
        adMob_interstitial.loadAd(builder.build());
        adMob_interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                openMain();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                openMain();
            }
        });
    }

    /**
     * Cancels the timer and the ad's callbacks so the listener is not called a second time when
     * the timer fires or the ad fails to load later.
     */
    public void openMain() {
        if (runnable != null && handler != null)
            handler.removeCallbacks(runnable);
        adMob_interstitial.setAdListener(null);
        if (splashListener != null) {
            splashListener.onSplashScreenFinished();
        }
    }

    /**
     * Requires onStartSplash to have run, since handler, runnable and the ad are used here without
     * null checks.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving the splash cancels the timer and the ad's callbacks so the listener is not
        // called afterwards.
        handler.removeCallbacks(runnable);
        adMob_interstitial.setAdListener(null);
    }

    public interface OnSplashScreenListener {
        void onSplashScreenFinished();
    }
}
