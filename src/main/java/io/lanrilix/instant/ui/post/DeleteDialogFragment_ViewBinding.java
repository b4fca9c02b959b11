/*
 * Wires the delete dialog's cancel and delete buttons to deleteCancelDownload and deleteDownload
 * through debouncing click listeners, keeping both views so unbind can release them. The dialog
 * has no bound fields, so unbind only clears the target and the two button references; calling it
 * a second time throws IllegalStateException.
 */
package io.lanrilix.instant.ui.post;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.lanrilix.instant.R;

public class DeleteDialogFragment_ViewBinding implements Unbinder {
  private DeleteDialogFragment target;

  private View cancelButton;

  private View deleteButton;

  public DeleteDialogFragment_ViewBinding(final DeleteDialogFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails at once if the id is missing from the dialog layout, and the message names
    // the method the view was meant for.
    view = Utils.findRequiredView(source, R.id.download_cancel_button, "method 'deleteCancelDownload'");
    cancelButton = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deleteCancelDownload();
      }
    });
    view = Utils.findRequiredView(source, R.id.download_delete_button, "method 'deleteDownload'");
    deleteButton = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deleteDownload();
      }
    });
  }

  @Override
  public void unbind() {
    DeleteDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    cancelButton = null;
    deleteButton = null;
  }
}
