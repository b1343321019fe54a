/*
 * Sets up the main screen's ads and rating prompt: it adds a smart banner to adsBox, preloads an
 * interstitial, and passes launch data to RateMeDialogTimer to decide whether a rating dialog
 * shows. On request it loads a fresh interstitial and shows it as soon as it loads. The
 * showInterstitialAds flag is shared between the requester and the ad's onAdLoaded callback, so an
 * ad loaded after a request is shown while the preload is not. Closing the shown ad or a failed
 * load calls the stored listener's onNext. The listener is kept afterwards, so every close or
 * failure of a later ad calls it again.
 */
package com.library.base;

import android.os.Bundle;
import android.os.Parcel;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jalrilio.ringtones.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.library.OnRatingListener;
import com.library.RateMeDialog;
import com.library.RateMeDialogTimer;

public class BaseMainActivity extends AppCompatActivity {
    private InterstitialAd adMob_interstitial;

    private AdView adMob_smart;

    boolean showInterstitialAds = false;
    private OnAdInterstitialListener onAdInterstitialListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void initAdsService() {
        // Cleared so the preload started below stays hidden when it loads, even if an earlier
        // request left the flag set.
        showInterstitialAds = false;
        adMob_smart = new AdView(this);
        adMob_smart.setAdUnitId(getString(R.string.adMobUnitId_banner));
        adMob_smart.setAdSize(AdSize.SMART_BANNER);

        ((ViewGroup) findViewById(R.id.adsBox)).removeAllViews();
        ((ViewGroup) findViewById(R.id.adsBox)).addView(adMob_smart);
        AdRequest.Builder builder = new AdRequest.Builder();

        adMob_smart.loadAd(builder.build());
        adMobFullScreen();
        // The launchTimes string must hold a decimal integer, or parseInt throws
        // NumberFormatException; the parsed value and 2 go to RateMeDialogTimer, whose answer
        // decides whether the dialog shows.
        String appLaunchTimes = getString(R.string.launchTimes);
        int launchTime = Integer.parseInt(appLaunchTimes);
        RateMeDialogTimer.onStart(this);
        if (RateMeDialogTimer.shouldShowRateDialog(this, 2, launchTime)) {
            showCustomRateMeDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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

    private void showCustomRateMeDialog() {
        RateMeDialog rateMeDialog = new RateMeDialog.Builder(getPackageName(), getString(R.string.rateme__dialog_first_title)) // Package name as app uid
                .setShowShareButton(true) // Show the Share button in the dialog
                .setOnRatingListener(new OnRatingListener() {
                    @Override
                    public void onRating(RatingAction action, float rating) {
                        // For example, a rating of 3 or 3.5 shows the toast, while 4 shows
                        // nothing.
                        if (rating <= 3.5) { // Low rating: thank the user
                            Toast.makeText(BaseMainActivity.this, getString(R.string.rateAppThankyou), Toast.LENGTH_LONG).show();
                        }
                    }

                    // The listener type requires these parcel methods; this listener has no state,
                    // so it reports 0 and writes nothing.
                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {

                    }
                })
                .build();
        rateMeDialog.show(getFragmentManager(), "custom-dialog");
    }



    public void showInterstitialAds(OnAdInterstitialListener onAdInterstitialListener) {
        // The flag is set before loading so the new ad's onAdLoaded shows it; adMobFullScreen
        // replaces any preload rather than reusing it.
        showInterstitialAds = true;
        this.onAdInterstitialListener = onAdInterstitialListener;
        adMobFullScreen();
    }

    private void openActivity() {
        if (onAdInterstitialListener != null) {
            onAdInterstitialListener.onNext();
        }
    }

    void adMobFullScreen() {
        // The ad that is replaced, such as a preload still loading, calls back no more.
        if (adMob_interstitial != null) {
            adMob_interstitial.setAdListener(null);
        }
        adMob_interstitial = new InterstitialAd(this);
        adMob_interstitial.setAdUnitId(getString(R.string.adMobUnitId_Interstitial));
        AdRequest.Builder builder = new AdRequest.Builder();
        adMob_interstitial.loadAd(builder.build());
        adMob_interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (showInterstitialAds) {
                    adMob_interstitial.show();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                openActivity();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                openActivity();
            }
        });
    }


}
