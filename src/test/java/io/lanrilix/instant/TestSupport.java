package io.lanrilix.instant;

import io.lanrilix.instant.database.InstantDatabase;
import io.lanrilix.instant.download.DownloadManager2;
import io.lanrilix.instant.service.NotificationHelper;
import io.lanrilix.instant.ui.overlay.OverlayView;

import java.lang.reflect.Field;

/**
 * Shared by the tests: Robolectric gives each test a new application, so the app's singletons,
 * which keep the first context they see, are cleared before each test.
 */
public class TestSupport {

    public static void resetSingletons() throws Exception {
        clear(InstantDatabase.class, "instance");
        clear(DownloadManager2.class, "mInstance");
        clear(NotificationHelper.class, "instance");
        clear(OverlayView.class, "instance");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
