// Stand-in for the AdMob SDK class of the same name: that SDK is not served here, so the app
// compiles and runs against this plain version. It carries no targeting data.
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
