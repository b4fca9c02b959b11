/*
 * Connects AlbumEditTitleDialogFragment to its layout using the ButterKnife binding pattern. The
 * constructor finds the title EditText and both buttons in the inflated view, then attaches
 * debounced click listeners that call cancelCreateAlbum and editAlbum. unbind clears the field and
 * the held views, and can run only once.
 */
package io.lanrilix.instant.ui.album;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import io.lanrilix.instant.R;

public class AlbumEditTitleDialogFragment_ViewBinding implements Unbinder {
  private AlbumEditTitleDialogFragment target;

  private View cancelView;

  private View editView;

  public AlbumEditTitleDialogFragment_ViewBinding(final AlbumEditTitleDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // The findRequired helpers throw, naming the quoted field or method, when the id is absent. A
    // layout without one of these views therefore fails at bind time.
    target.editAlbumTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.edittext_edit_album, "field 'editAlbumTitle'", EditText.class);
    view = butterknife.internal.Utils.findRequiredView(source, R.id.edit_cancel_button, "method 'cancelCreateAlbum'");
    cancelView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelCreateAlbum();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.edit_button, "method 'editAlbum'");
    editView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editAlbum();
      }
    });
  }

  @Override
  public void unbind() {
    AlbumEditTitleDialogFragment target = this.target;
    // Clearing target first means a second unbind sees null and throws instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editAlbumTitle = null;

    cancelView = null;
    editView = null;
  }
}
