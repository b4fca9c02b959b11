// Stand-in for the AdMob SDK class of the same name: that SDK is not served here. Only the
// callback the app overrides is kept.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }
}
