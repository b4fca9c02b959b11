/*
 * Opens Settings from MainActivity's menu and checks its six-row list. The last row shows the
 * version text. The storage and overlay toggles ask for their permissions and pick up granted
 * state after a pause and resume. Another toggle creates and deletes a .nomedia file in the
 * package's external folder. The h1000dp qualifier gives a tall screen, so all six rows are laid
 * out and their views can be found by position.
 */
package io.lanrilix.instant.ui.setting;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.ToggleButton;

import io.lanrilix.instant.R;
import io.lanrilix.instant.TestSupport;
import io.lanrilix.instant.ui.MainActivity;
import io.lanrilix.instant.util.FilePathUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings from MainActivity's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SettingActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void rowsShowAndAskForPermissionsAndToggleNomedia() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menuSetting);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class, open).setup();
        SettingActivity activity = controller.get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rcSetting);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, list.getAdapter().getItemCount());
        // Row 5 shows the VERSION_INSTANT string followed by "1.0".
        assertEquals(activity.getString(R.string.VERSION_INSTANT) + "1.0",
                ((TextView) list.getChildAt(5).findViewById(R.id.tvVersion)).getText().toString());

        ToggleButton storage = toggle(list, 1);
        assertFalse(storage.isChecked());
        // The storage row asks through requestPermissions with request code 1001.
        storage.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        ToggleButton overlay = toggle(list, 2);
        // The overlay row opens the overlay settings screen for this app's package URI.
        overlay.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals(Uri.parse("package:io.lanrilix.instant"), settings.getData());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        // Once permission and overlay are granted, a pause and resume make the rows re-read them.
        // The storage toggle then turns checked and disabled, and the overlay toggle turns
        // checked.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toggle(list, 1).isChecked());
        assertFalse(toggle(list, 1).isEnabled());
        assertTrue(toggle(list, 2).isChecked());

        File nomedia = new File(FilePathUtils.externalPackagePath(activity, ".nomedia"));
        // Each click on row 4 flips both the file and the checked state, so checked always matches
        // whether .nomedia exists.
        ToggleButton media = toggle(list, 4);
        assertFalse(media.isChecked());
        media.performClick();
        assertTrue(nomedia.exists());
        assertTrue(media.isChecked());
        media.performClick();
        assertFalse(nomedia.exists());
        assertFalse(media.isChecked());
    }

    private static ToggleButton toggle(RecyclerView list, int row) {
        // findViewHolderForAdapterPosition returns null for a row that is not bound, so this
        // throws if the row is off screen.
        return (ToggleButton) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.btnToggle);
    }
}
