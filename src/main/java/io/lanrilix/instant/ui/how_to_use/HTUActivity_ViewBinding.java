package io.lanrilix.instant.ui.how_to_use;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.a.b_2;

import io.lanrilix.instant.R;
import io.lanrilix.instant.util.CustomCircleIndicator;

public class HTUActivity_ViewBinding implements Unbinder {
  private HTUActivity target;

  private View closeButton;

  /**
   * Fills the activity's fields and wires its close click from the given root view.
   */
  public HTUActivity_ViewBinding(final HTUActivity target, View source) {
    this.target = target;

    View view;
    // The layout must contain dotlayout, vpHowToUse and llClose, because each is looked up by id.
    target.customCircleIndicator = b_2.a(source, R.id.dotlayout, "field 'customCircleIndicator'", CustomCircleIndicator.class);
    target.m_vpHTU = b_2.a(source, R.id.vpHowToUse, "field 'm_vpHTU'", ViewPager.class);
    view = b_2.a(source, R.id.llClose, "method 'exitClick'");
    closeButton = view;
    // A click on llClose calls exitClick, which finishes the activity.
    view.setOnClickListener(new butterknife.a.a_2() {
      @Override
      public void a(View v) {
        target.exitClick();
      }
    });
  }
}
