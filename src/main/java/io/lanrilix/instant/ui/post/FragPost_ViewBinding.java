/*
 * Sends clicks on the empty-state card to FragPost.emptyViewClick through a debouncing listener
 * and keeps the card so unbind can release it; unbind works once and throws IllegalStateException
 * on a second call.
 */
package io.lanrilix.instant.ui.post;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.lanrilix.instant.R;

public class FragPost_ViewBinding implements Unbinder {
  private FragPost target;

  private View emptyCardView;

  public FragPost_ViewBinding(final FragPost target, View source) {
    this.target = target;

    View view;
    // Fails at once if the fragment layout lacks this card id.
    view = Utils.findRequiredView(source, R.id.download_empty_cardview, "method 'emptyViewClick'");
    emptyCardView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.emptyViewClick();
      }
    });
  }

  @Override
  public void unbind() {
    FragPost target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    emptyCardView = null;
  }
}
