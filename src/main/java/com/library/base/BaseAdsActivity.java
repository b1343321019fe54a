/*
 * Shows a smart banner in the layout's adsBox container and preloads one interstitial, then lets
 * subclasses run a step behind that interstitial. A subclass calls initAdsService once its layout
 * is set. Later calls to showInterstitialAds store a listener and either show the preloaded ad or
 * go on at once. The listener field is shared with the ad's callbacks, and openActivity clears it
 * before calling onNext, so each stored listener gets at most one onNext. The banner's resume and
 * pause follow the activity's once the banner exists.
 */
package com.library.base;

import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.jalrilio.ringtones.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class BaseAdsActivity extends AppCompatActivity {
    protected InterstitialAd adMob_interstitial;
    private AdView adMob_smart;

    private OnAdInterstitialListener onAdInterstitialListener;

    /**
     * Needs a layout with an adsBox ViewGroup already set, because findViewById returns null
     * before then; clearing the box first means a repeat call leaves only the newest banner.
     */
    protected void initAdsService() {
        adMob_smart = new AdView(this);
        adMob_smart.setAdUnitId(getString(R.string.adMobUnitId_banner));
        adMob_smart.setAdSize(AdSize.SMART_BANNER);

        ((ViewGroup) findViewById(R.id.adsBox)).removeAllViews();
        ((ViewGroup) findViewById(R.id.adsBox)).addView(adMob_smart);
        AdRequest.Builder builder = new AdRequest.Builder();

        adMob_smart.loadAd(builder.build());
        adMobFullScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check covers resumes and pauses that happen before initAdsService has built the
        // banner.
        if (adMob_smart != null) {
            adMob_smart.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adMob_smart != null) {
            adMob_smart.pause();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void showInterstitialAds(OnAdInterstitialListener onAdInterstitialListener) {
        this.onAdInterstitialListener = onAdInterstitialListener;
        showAdmobInterstitial();
    }

    private void openActivity() {
        if (onAdInterstitialListener != null) {
            // Each request goes on once, so a later load failure calls no listener again.
            OnAdInterstitialListener listener = onAdInterstitialListener;
            onAdInterstitialListener = null;
            listener.onNext();
        }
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
                openActivity();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A load failure calls onNext only for a listener still waiting. During the preload
                // that is none, as showInterstitialAds goes on at once while no ad is loaded.
                openActivity();
            }
        });
    }

    private void showAdmobInterstitial() {
        // isLoaded is false while the preload is still loading or after it failed, so the caller
        // goes on at once and never waits for the ad.
        if (adMob_interstitial != null && adMob_interstitial.isLoaded()) {
            adMob_interstitial.show();
        } else {
            openActivity();
        }
    }
}
