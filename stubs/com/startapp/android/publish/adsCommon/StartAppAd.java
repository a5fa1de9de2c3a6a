// Stand-in for the StartApp ad SDK's interstitials: none is ever shown.
package com.startapp.android.publish.adsCommon;

public class StartAppAd {

    public static void enableAutoInterstitial() {
    }
}
