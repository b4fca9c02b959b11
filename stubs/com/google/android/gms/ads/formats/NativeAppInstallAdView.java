// Stand-in for the AdMob app install ad view: that SDK is not served here. It is a plain layout
// that only remembers the asset views it is given.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView {

    private View iconView;

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getIconView() {
        return iconView;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public void setStoreView(View view) {
    }

    public void setMediaView(MediaView view) {
    }
}
