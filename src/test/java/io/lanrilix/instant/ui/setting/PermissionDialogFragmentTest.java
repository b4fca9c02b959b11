/*
 * Shows PermissionDialogFragment on MainActivity's framework fragment manager under the tag
 * "permission" and works through its two toggles. The storage toggle starts the system permission
 * request, and the overlay toggle opens the manage-overlay settings screen. Each toggle's checked
 * state follows the result fed back through ShadowActivity.receiveResult, and the OK button
 * removes the dialog.
 */
package io.lanrilix.instant.ui.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ToggleButton;

import io.lanrilix.instant.R;
import io.lanrilix.instant.TestSupport;
import io.lanrilix.instant.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The permission dialog, shown on the activity's fragment manager as the download dialog does. */
@RunWith(RobolectricTestRunner.class)
public class PermissionDialogFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void togglesAskAndTakeTheResultThenOkDismisses() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PermissionDialogFragment dialog = PermissionDialogFragment.newInstance();
        dialog.show(activity.getFragmentManager(), "permission");
        // Idling commits the show transaction, so getView() is not null below.
        shadowOf(Looper.getMainLooper()).idle();
        ToggleButton storage = (ToggleButton) dialog.getView().findViewById(R.id.btn_allow_toggle);
        ToggleButton overlay = (ToggleButton) dialog.getView().findViewById(R.id.btn_drawing_toggle);
        assertFalse(storage.isChecked());
        assertFalse(overlay.isChecked());

        storage.performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent ask = shadow.getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // A denied result is built by hand with the names and results extras the permission
        // request returns; delivering it leaves storage unchecked.
        Intent denied = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED});
        shadow.receiveResult(ask, Activity.RESULT_OK, denied);
        assertFalse(storage.isChecked());
        // Idling between rounds lets queued work from the last result run. A second click starts a
        // new request, which is read again.
        shadowOf(Looper.getMainLooper()).idle();
        storage.performClick();
        ask = shadow.getNextStartedActivityForResult().intent;
        // Copies the denied result and overwrites only the results extra, so this time the toggle
        // turns checked.
        Intent granted = new Intent(denied)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED});
        shadow.receiveResult(ask, Activity.RESULT_OK, granted);
        assertTrue(storage.isChecked());

        shadowOf(Looper.getMainLooper()).idle();
        overlay.performClick();
        Intent settings = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // The result is CANCELED with no data, yet the toggle ends checked once canDrawOverlays is
        // true, so its state comes from that check, not from the result code.
        shadow.receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(overlay.isChecked());

        shadowOf(Looper.getMainLooper()).idle();
        dialog.getView().findViewById(R.id.ok_permission_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After OK and an idle, the tag no longer finds the fragment.
        assertNull(activity.getFragmentManager().findFragmentByTag("permission"));
    }
}
