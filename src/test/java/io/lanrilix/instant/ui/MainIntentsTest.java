/*
 * Drives MainActivity with intents that carry CurrentPos or DownloadURL, and with a CounterHolder
 * on the app tracker, then checks the page selected and the download dialog. emitUntil emits again
 * and again because the subscriber runs on another thread and may miss the first emit.
 */
package io.lanrilix.instant.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import io.lanrilix.instant.IAMan;
import io.lanrilix.instant.R;
import io.lanrilix.instant.TestSupport;
import io.lanrilix.instant.event.Holders;
import io.lanrilix.instant.ui.download.DownloadDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The intents and tracker events that select a page or open the download dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MainIntentsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    /** Emits until the subscriber (subscribed on the io thread) has handled the event. */
    public static boolean emitUntil(MainActivity activity, Object event, java.util.concurrent.Callable<Boolean> done) throws Exception {
        // At most 200 rounds of emit, idle and a 10 ms sleep, about two seconds plus idle time;
        // the final call returns whether the condition held rather than failing.
        for (int i = 0; i < 200 && !done.call(); i++) {
            ((IAMan) activity.getApplication()).getTracker().emit(event);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return done.call();
    }

    @Test
    public void positionExtraDownloadUrlAndCounterHolderSelectThePage() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("CurrentPos", 2)).setup();
        final MainActivity activity = controller.get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.vpMain);
        assertEquals(2, pager.getCurrentItem());

        // newIntent delivers to the live activity, which selects page 1 without being recreated.
        controller.newIntent(new Intent().putExtra("CurrentPos", 1));
        assertEquals(1, pager.getCurrentItem());

        controller.newIntent(new Intent().putExtra("DownloadURL", "https://www.instagram.com/p/abc/"));
        // The dialog goes through the framework fragment manager, so pending transactions are run
        // before it is looked up by the tag "download".
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(activity.getFragmentManager().findFragmentByTag("download") instanceof DownloadDialogFragment);

        Holders.CounterHolder holder = new Holders.CounterHolder();
        // A CounterHolder with value 0 moves the pager back to page 0 from page 1.
        holder.setValue(0);
        assertTrue(emitUntil(activity, holder, () -> pager.getCurrentItem() == 0));
    }
}
