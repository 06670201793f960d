// Stand-in for the Google Mobile Ads SDK's InterstitialAd: there is no ad network here, so every
// load is answered later on the main thread with onAdFailedToLoad, as the real SDK answers a failed load.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        Log.i("InterstitialAd", "would load interstitial " + adUnitId + ": no ad network");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /**
     * Only logs, unlike the SDK, which displays a loaded interstitial.
     */
    public void show() {
        Log.i("InterstitialAd", "would show interstitial " + adUnitId);
    }
}
