package io.lanrilix.instant.ui.post;

import android.view.View;

import butterknife.Unbinder;
import butterknife.a.b_2;

import io.lanrilix.instant.R;

public class FragPost_ViewBinding implements Unbinder {
  private FragPost target;

  private View emptyCardView;

  public FragPost_ViewBinding(final FragPost target, View source) {
    this.target = target;

    View view;
    // The layout must provide download_empty_cardview. A click on it opens Instagram through
    // emptyViewClick.
    view = b_2.a(source, R.id.download_empty_cardview, "method 'emptyViewClick'");
    emptyCardView = view;
    view.setOnClickListener(new butterknife.a.a_2() {
      @Override
      public void a(View v) {
        target.emptyViewClick();
      }
    });
  }
}
