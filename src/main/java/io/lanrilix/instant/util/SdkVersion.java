package io.lanrilix.instant.util;

import android.os.Build;

public class SdkVersion {
    public static int getSdkInt() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static boolean isSdkAtLeast( int intervalVersion ) {
        return getSdkInt() >= intervalVersion;
    }

    public static boolean isSdkAtMost( int intervalVersion ) {
        return getSdkInt() <= intervalVersion;
    }
}
