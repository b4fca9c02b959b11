// Stand-in for the AdMob video controller: that SDK is not served here. The app only fetches it.
package com.google.android.gms.ads;

public class VideoController {
}
