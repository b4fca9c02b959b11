/*
 * Connects AlbumCreateDialogFragment to its layout using the ButterKnife binding pattern. The
 * constructor finds the EditText and both buttons in the inflated view, then attaches debounced
 * click listeners that call the cancel and create methods. unbind clears the field and the held
 * views, and can run only once.
 */
package io.lanrilix.instant.ui.album;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import io.lanrilix.instant.R;

public class AlbumCreateDialogFragment_ViewBinding implements Unbinder {
  private AlbumCreateDialogFragment target;

  private View cancelView;

  private View createView;

  public AlbumCreateDialogFragment_ViewBinding(final AlbumCreateDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // The findRequired helpers throw, naming the quoted field or method, when the id is absent. A
    // layout without one of these views therefore fails at bind time.
    target.editCreateAlbum = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.edittext_create_album, "field 'editCreateAlbum'", EditText.class);
    view = butterknife.internal.Utils.findRequiredView(source, R.id.create_cancel_button, "method 'cancelCreateAlbum'");
    cancelView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelCreateAlbum();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.create_button, "method 'createAlbum'");
    createView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createAlbum();
      }
    });
  }

  @Override
  public void unbind() {
    AlbumCreateDialogFragment target = this.target;
    // Clearing target first means a second unbind sees null and throws instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editCreateAlbum = null;

    cancelView = null;
    createView = null;
  }
}
