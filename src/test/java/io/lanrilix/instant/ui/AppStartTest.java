/*
 * Builds MainActivity through setup() and checks that its ViewPager starts on page 0 with the
 * home, post and album fragments attached. It then replays the service intent the activity sent on
 * a built IDService and checks that the service runs in the foreground with the running text.
 * Last, it draws the decor view into a bitmap and writes it to target/main-screen.png.
 */
package io.lanrilix.instant.ui;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import io.lanrilix.instant.R;
import io.lanrilix.instant.TestSupport;
import io.lanrilix.instant.service.IDService;
import io.lanrilix.instant.ui.album.AlbumListFragment;
import io.lanrilix.instant.ui.home.FragHome;
import io.lanrilix.instant.ui.post.FragPost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app starts. Also draws the first screen to target/main-screen.png (README's start
 * command runs this test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void showsThreePagesAndStartsTheServiceInTheForeground() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpMain);
        assertEquals(0, pager.getCurrentItem());
        List<Class<?>> pages = new ArrayList<>();
        // The manager may hold fragments that are not pages, so only membership is checked, not
        // order or count.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            pages.add(fragment.getClass());
        }
        assertTrue(pages.contains(FragHome.class));
        assertTrue(pages.contains(FragPost.class));
        assertTrue(pages.contains(AlbumListFragment.class));

        // Robolectric records a started service without running it, so the test builds IDService
        // itself with that intent.
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals("StartService", start.getAction());
        IDService service = Robolectric.buildService(IDService.class, start).create().startCommand(0, 1).get();
        ShadowService shadowService = shadowOf(service);
        // The foreground notice uses id 1000 and the Noti_Service_Running text.
        assertEquals(1000, shadowService.getLastForegroundNotificationId());
        Notification notification = shadowService.getLastForegroundNotification();
        assertEquals(activity.getString(R.string.Noti_Service_Running),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        View root = activity.getWindow().getDecorView();
        // createBitmap throws if the width or height is zero, so this relies on setup() having
        // laid the view out.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // A relative path, resolved against the working directory; the stream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream(new File("target/main-screen.png"))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
