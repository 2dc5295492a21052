// Stand-in for Facebook's ad SDK (an ad service, not rebuilt here): its network fills every
// request, and the ad it shows has nothing to look at, so it is dismissed as soon as it is shown.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private boolean adLoaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Calls back before returning; the real SDK loads asynchronously.
     */
    public void loadAd() {
        adLoaded = true;
        listener.onAdLoaded(this);
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public void show() {
        adLoaded = false;
        listener.onInterstitialDisplayed(this);
        listener.onInterstitialDismissed(this);
    }

    public void destroy() {
        adLoaded = false;
        listener = null;
    }
}
