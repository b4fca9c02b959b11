/*
 * Shows a dialog with two toggles, one for the external-storage write permission and one for
 * drawing over other apps, and keeps their checked state in step with the system. onCreateView
 * binds the toggle fields through PermissionDialogFragment_ViewBinding before it calls
 * updateToggles, because the fields are null until they are bound. Switching a toggle on starts a
 * request: a runtime permission request with code 1001, or the overlay settings screen with code
 * 5469. The matching callback, onRequestPermissionsResult or onActivityResult, then sets the
 * toggle from the real outcome.
 */
package io.lanrilix.instant.ui.setting;

import android.Manifest;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.lanrilix.instant.R;
import io.lanrilix.instant.util.SdkVersion;

public class PermissionDialogFragment extends DialogFragment {

    @BindView(R.id.btn_allow_toggle) ToggleButton allowMediaToggle;
    @BindView(R.id.btn_drawing_toggle) ToggleButton drawingToggle;

    public static PermissionDialogFragment newInstance() {
        PermissionDialogFragment fragment = new PermissionDialogFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_permission_dialog, container, false);

        ButterKnife.bind(this, view);

        updateToggles();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run here, before the dialog is built later in the lifecycle, or the theme
        // would not apply.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    }

    public void updateToggles(){
        int permissionState = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Below API 23 permissions are not requested at runtime, so both toggles stay locked
        // there.
        if(SdkVersion.isSdkAtLeast(Build.VERSION_CODES.M)){
            allowMediaToggle.setEnabled(true);
            drawingToggle.setEnabled(true);
        } else {
            allowMediaToggle.setEnabled(false);
            drawingToggle.setEnabled(false);
        }

        // A granted storage permission shows checked and locked, since the app cannot revoke it; a
        // denied one stays enabled on API 23 and up, so the user can ask again.
        if(permissionState != PackageManager.PERMISSION_GRANTED){
            allowMediaToggle.setChecked(false);
        } else {
            allowMediaToggle.setChecked(true);
            allowMediaToggle.setEnabled(false);
        }

        // Settings.canDrawOverlays exists only from API 23, so on older devices the drawing toggle
        // keeps whatever checked state it already had.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getActivity())) {
                drawingToggle.setChecked(false);
            } else {
                drawingToggle.setChecked(true);
            }
        }
    }

    @OnClick(R.id.btn_allow_toggle)
    public void allowAccess(){
        // The click has already flipped the toggle, so this acts only when the user switched it
        // on; switching it off sends nothing. Fragment.requestPermissions delivers the answer to
        // this fragment's onRequestPermissionsResult.
        if (allowMediaToggle.isChecked()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1001);
            }
        }
    }

    @OnClick(R.id.btn_drawing_toggle)
    public void overlayPermission(){
        // Only switching on opens the overlay screen for this app's package. If no activity
        // handles that action, the general app list opens instead, started without a request code,
        // so onActivityResult is not called for it.
        if (drawingToggle.isChecked()) {
            try {
                // 5469 is the request code checked in onActivityResult
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, 5469);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                startActivity(intent);
            }
        }
    }

    @OnClick(R.id.ok_permission_button)
    public void dismissPermissionButton(){
        dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 1001: {
                // An empty grantResults array, as when the request is interrupted, counts as
                // denied and unchecks the toggle.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    allowMediaToggle.setChecked(true);
                } else {
                    allowMediaToggle.setChecked(false);
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored; the overlay state is read again from Settings.canDrawOverlays,
        // whatever the settings screen returned.
        if (requestCode == 5469) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(getActivity())) {
                    drawingToggle.setChecked(false);
                } else {
                    drawingToggle.setChecked(true);
                }
            }
        }
    }
}
