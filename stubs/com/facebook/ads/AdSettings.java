// Stand-in for the Audience Network settings: that SDK is not served here. Test devices mean
// nothing when no ads are requested, so the id is dropped.
package com.facebook.ads;

public class AdSettings {

    public static void addTestDevice(String deviceIdHash) {
    }
}
