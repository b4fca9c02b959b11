package io.lanrilix.instant.ui.post;

import android.view.View;

import butterknife.Unbinder;
import butterknife.a.b_2;

import io.lanrilix.instant.R;

public class DeleteDialogFragment_ViewBinding implements Unbinder {
  private DeleteDialogFragment target;

  private View cancelButton;

  private View deleteButton;

  /**
   * Both click handlers call back into the fragment held in target.
   */
  public DeleteDialogFragment_ViewBinding(final DeleteDialogFragment target, View source) {
    this.target = target;

    View view;
    // download_cancel_button only dismisses the dialog. download_delete_button runs
    // deleteDownload, which also dismisses it.
    view = b_2.a(source, R.id.download_cancel_button, "method 'deleteCancelDownload'");
    cancelButton = view;
    view.setOnClickListener(new butterknife.a.a_2() {
      @Override
      public void a(View v) {
        target.deleteCancelDownload();
      }
    });
    view = b_2.a(source, R.id.download_delete_button, "method 'deleteDownload'");
    deleteButton = view;
    view.setOnClickListener(new butterknife.a.a_2() {
      @Override
      public void a(View v) {
        target.deleteDownload();
      }
    });
  }
}
