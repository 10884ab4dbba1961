// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): only what the app calls.
package com.google.android.gms.ads;

/**
 * Only onAdLoaded is here; the SDK's listener also reports failures, opens and closes.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }
}
