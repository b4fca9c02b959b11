/*
 * Exercises DownloadDialogFragment shown over MainActivity's fragment manager. Each test drives
 * the dialog by clicking its views and by emitting Holders objects on the app tracker, which the
 * dialog reacts to. After each action, pending transactions are executed and the main looper is
 * advanced five seconds. Started services are read from the shadow application to check the
 * download action and URL. Every tracker event is also collected, so the test can inspect what the
 * dialog emitted.
 */
package io.lanrilix.instant.ui.download;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import io.lanrilix.instant.IAMan;
import io.lanrilix.instant.R;
import io.lanrilix.instant.TestSupport;
import io.lanrilix.instant.event.Holders;
import io.lanrilix.instant.ui.MainActivity;
import io.lanrilix.instant.ui.setting.PermissionDialogFragment;
import io.lanrilix.instant.ui.web.WebActivity;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The download dialog over MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {

    private static final String POST = "https://www.instagram.com/p/ABC/";
    private static final String PROFILE = "https://www.instagram.com/someone/";

    private Application app;
    private MainActivity activity;
    private DownloadDialogFragment dialog;
    /**
     * Filled by the subscription made in setUp; it receives both the events the tests emit and
     * those the dialog sends.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.immediateIo();
        app = RuntimeEnvironment.getApplication();
        ((IAMan) app).getTracker().asObservable().subscribe(event -> events.add(event));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        // The download-popup flag is static on IAMan and outlives the activity, so it is cleared
        // here along with the RxJava plugin hooks.
        IAMan.setDownloadPopup(false);
    }

    private void show(String url) {
        dialog = DownloadDialogFragment.newInstance(url);
        dialog.show(activity.getFragmentManager(), "download");
        idle();
    }

    private void idle() {
        activity.getFragmentManager().executePendingTransactions();
        // Advancing five seconds also runs tasks posted with a delay inside that window, not just
        // those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private View view(int id) {
        return dialog.getDialog().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private void emit(Object event) {
        ((IAMan) app).getTracker().emit(event);
        idle();
    }

    private Holders.FlagHolder flag(boolean value) {
        Holders.FlagHolder holder = new Holders.FlagHolder();
        holder.setValue(value);
        return holder;
    }

    private Intent lastService() {
        List<Intent> started = shadowOf(app).getAllStartedServices();
        // Returns the newest started service and throws if none has been started.
        return started.get(started.size() - 1);
    }

    private boolean showing() {
        return activity.getFragmentManager().findFragmentByTag("download") != null;
    }

    @Test
    public void postUrlDownloadsThenSeeDownloadShowsPosts() {
        show(POST);
        assertTrue(IAMan.isDownloadPopup());
        click(R.id.download_single_button);
        Intent start = lastService();
        assertEquals("DownloadStart", start.getAction());
        assertEquals(POST, start.getStringExtra("DownloadURL"));

        // A true flag acts as a finished download: the complete button shows and both the cancel
        // button and the status text are hidden.
        emit(flag(true));
        assertEquals(View.VISIBLE, view(R.id.completeButton).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.cancelButton).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.downloadStatus).getVisibility());

        click(R.id.btnSeeDownload);
        // The last event the dialog emits is a CounterHolder of 1, and the pager moves to page 1
        // once the dialog closes.
        Holders.CounterHolder counter = (Holders.CounterHolder) events.get(events.size() - 1);
        assertEquals(1, (int) counter.getValue());
        assertFalse(showing());
        assertFalse(IAMan.isDownloadPopup());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vpMain)).getCurrentItem());
    }

    @Test
    public void profileUrlFailsToRetryAndAsksForMissingPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Storage permission and overlay access are granted up front, so the first failure shows
        // no permission dialog.
        ShadowSettings.setCanDrawOverlays(true);
        show(PROFILE);
        click(R.id.downloadLoading);
        assertEquals("ProfileDownloadStart", lastService().getAction());
        assertEquals(PROFILE, lastService().getStringExtra("DownloadURL"));

        // A false flag acts as a failure: the cancel button shows and the complete button is
        // hidden.
        emit(flag(false));
        assertEquals(View.VISIBLE, view(R.id.cancelButton).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.completeButton).getVisibility());
        assertNull(activity.getFragmentManager().findFragmentByTag("permission"));

        int starts = shadowOf(app).getAllStartedServices().size();
        click(R.id.btnDownloadRetry);
        // Retry starts exactly one more service, again a profile download.
        assertEquals(starts + 1, shadowOf(app).getAllStartedServices().size());
        assertEquals("ProfileDownloadStart", lastService().getAction());

        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage permission now denied, the same failure also adds a
        // PermissionDialogFragment under the tag "permission".
        emit(flag(false));
        assertEquals(View.VISIBLE, view(R.id.cancelButton).getVisibility());
        assertTrue(activity.getFragmentManager().findFragmentByTag("permission") instanceof PermissionDialogFragment);
    }

    @Test
    public void completeOpensInstagramAndOutsideTapDismisses() {
        show(POST);
        click(R.id.download_single_button);
        emit(flag(true));
        click(R.id.btnDownloadComplete);
        assertFalse(showing());
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://www.instagram.com/", open.getStringExtra("OpenURL"));

        show(POST);
        click(R.id.download_main_body);
        assertTrue(showing());
        // A tap on the dialog body keeps it open, while a tap on the outer layout dismisses it.
        click(R.id.download_outline_layout);
        assertFalse(showing());
    }
}
