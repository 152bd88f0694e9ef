/*
 * Stand-in for Google's ad SDK, which no registry here serves: it has no ad to give, so every
 * load fails at once with the no-fill code, and show() shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    /** The load went through but no ad was there to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
        }
    }

    public void show() {
    }
}
