// Stand-in for the Audience Network ad type: that SDK is not served here. The app only passes it
// through the listener callbacks.
package com.facebook.ads;

public interface Ad {
}
