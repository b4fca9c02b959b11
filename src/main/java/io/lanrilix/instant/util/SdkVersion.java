/*
 * Compares the running device's API level with a given one; both checks include the given level
 * itself.
 */
package io.lanrilix.instant.util;

import android.os.Build;

public class SdkVersion {
    public static int getSdkInt() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static boolean isSdkAtLeast( int version ) {
        return getSdkInt() >= version;
    }

    public static boolean isSdkAtMost( int version ) {
        return getSdkInt() <= version;
    }
}
