package io.lanrilix.instant.ui.album;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import io.lanrilix.instant.R;

/**
 * Same wiring as the create dialog. The cancel button calls the fragment method named
 * cancelCreateAlbum.
 */
public class AlbumEditTitleDialogFragment_ViewBinding implements Unbinder {
  private AlbumEditTitleDialogFragment target;

  private View cancelView;

  private View editView;

  public AlbumEditTitleDialogFragment_ViewBinding(final AlbumEditTitleDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.editAlbumTitle = butterknife.a.b_2.a(source, R.id.edittext_edit_album, "field 'editAlbumTitle'", EditText.class);
    view = butterknife.a.b_2.a(source, R.id.edit_cancel_button, "method 'cancelCreateAlbum'");
    cancelView = view;
    view.setOnClickListener(new butterknife.a.a_2() {
      @Override
      public void a(View p0) {
        target.cancelCreateAlbum();
      }
    });
    // These ids must match the @BindView and @OnClick annotations in AlbumEditTitleDialogFragment.
    view = butterknife.a.b_2.a(source, R.id.edit_button, "method 'editAlbum'");
    editView = view;
    view.setOnClickListener(new butterknife.a.a_2() {
      @Override
      public void a(View p0) {
        target.editAlbum();
      }
    });
  }
}
