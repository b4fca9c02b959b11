/*
 * Wires PermissionDialogFragment to its inflated layout. The constructor looks up the two toggles
 * and the OK button by id, stores the toggles in the fragment's fields and attaches click
 * listeners that call the fragment's handlers; unbind releases those references.
 */
package io.lanrilix.instant.ui.setting;

import android.view.View;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.lanrilix.instant.R;

public class PermissionDialogFragment_ViewBinding implements Unbinder {
  private PermissionDialogFragment target;

  private View allowToggleView;

  private View drawingToggleView;

  private View okButtonView;

  public PermissionDialogFragment_ViewBinding(final PermissionDialogFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if source has no view with this id, using the description to name
    // the field and method that needed it.
    view = Utils.findRequiredView(source, R.id.btn_allow_toggle, "field 'allowMediaToggle' and method 'allowAccess'");
    target.allowMediaToggle = Utils.castView(view, R.id.btn_allow_toggle, "field 'allowMediaToggle'", ToggleButton.class);
    allowToggleView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap cannot start two
    // requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.allowAccess();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_drawing_toggle, "field 'drawingToggle' and method 'overlayPermission'");
    target.drawingToggle = Utils.castView(view, R.id.btn_drawing_toggle, "field 'drawingToggle'", ToggleButton.class);
    drawingToggleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.overlayPermission();
      }
    });
    view = Utils.findRequiredView(source, R.id.ok_permission_button, "method 'dismissPermissionButton'");
    okButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dismissPermissionButton();
      }
    });
  }

  @Override
  public void unbind() {
    PermissionDialogFragment target = this.target;
    // target is cleared first, so a second unbind call fails here instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.allowMediaToggle = null;
    target.drawingToggle = null;

    allowToggleView = null;
    drawingToggleView = null;
    okButtonView = null;
  }
}
