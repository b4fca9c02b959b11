/*
 * Connects HTUActivity to its inflated layout. The constructor looks up the indicator and pager by
 * id into the activity's fields and sends clicks on the close row to exitClick through a
 * debouncing listener. unbind clears those references and may run only once; a second call throws
 * IllegalStateException.
 */
package io.lanrilix.instant.ui.how_to_use;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.lanrilix.instant.R;
import io.lanrilix.instant.util.CustomCircleIndicator;

public class HTUActivity_ViewBinding implements Unbinder {
  private HTUActivity target;

  private View closeButton;

  public HTUActivity_ViewBinding(final HTUActivity target, View source) {
    this.target = target;

    View view;
    target.customCircleIndicator = Utils.findRequiredViewAsType(source, R.id.dotlayout, "field 'customCircleIndicator'", CustomCircleIndicator.class);
    target.m_vpHTU = Utils.findRequiredViewAsType(source, R.id.vpHowToUse, "field 'm_vpHTU'", ViewPager.class);
    // findRequiredView fails when the id is absent, and its message names the method the view was
    // meant for.
    view = Utils.findRequiredView(source, R.id.llClose, "method 'exitClick'");
    closeButton = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.exitClick();
      }
    });
  }

  @Override
  public void unbind() {
    HTUActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a repeated unbind throw instead of running again.
    this.target = null;

    target.customCircleIndicator = null;
    target.m_vpHTU = null;

    closeButton = null;
  }
}
