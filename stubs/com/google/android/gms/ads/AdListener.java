// Stand-in for the ads SDK, an ad service that is not rebuilt here: no ad ever calls these.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
