/*
 * Opens the how-to-use screen the way a user does, by clicking MainActivity's menu item and then
 * starting the intent that click produced. It then checks that the pager has five pages and that
 * the indicator has one dot per page with exactly one marked. It also checks that the mark follows
 * the current page and that the close control finishes the activity.
 */
package io.lanrilix.instant.ui.how_to_use;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import io.lanrilix.instant.R;
import io.lanrilix.instant.TestSupport;
import io.lanrilix.instant.ui.MainActivity;
import io.lanrilix.instant.util.CustomCircleIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** How to use from MainActivity's menu. */
@RunWith(RobolectricTestRunner.class)
public class HTUActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test so that singleton state left over from another test cannot change
        // what the screens load.
        TestSupport.resetSingletons();
    }

    @Test
    public void fivePagesWithDotsFollowingThePageAndClose() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menuHowToUse);
        // The intent is the one MainActivity actually started, so the screen gets whatever extras
        // the menu click put in it.
        Intent open = shadowOf(main).getNextStartedActivity();
        HTUActivity activity = Robolectric.buildActivity(HTUActivity.class, open).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpHowToUse);
        CustomCircleIndicator dots = (CustomCircleIndicator) activity.findViewById(R.id.dotlayout);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, dots.getChildCount());
        assertEquals(0, selectedDot(dots));

        pager.setCurrentItem(3);
        // Draining the main looper lets any posted indicator update run before the dot is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, selectedDot(dots));
        pager.setCurrentItem(4);
        assertEquals(4, selectedDot(dots));

        activity.findViewById(R.id.llClose).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Reports which dot shows the selected drawable, judged by the resource that drawable was
     * created from. The inner assert fails the test if a second dot also matches, so the result is
     * the one selected index, or -1 if none is selected. For example, after setCurrentItem(3) only
     * child 3 matches, so 3 is returned.
     */
    private static int selectedDot(CustomCircleIndicator dots) {
        int selected = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            int res = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
            if (res == R.drawable.indicator_circle_select) {
                assertEquals(-1, selected);
                selected = i;
            }
        }
        return selected;
    }
}
