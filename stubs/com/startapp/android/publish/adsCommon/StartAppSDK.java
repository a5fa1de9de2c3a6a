// Stand-in for the StartApp ad SDK's entry point: it talks to no ad server.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {

    /**
     * All three arguments are ignored; StartApp's init registers the app under appId.
     */
    public static void init(Context context, String appId, boolean returnAds) {
    }
}
