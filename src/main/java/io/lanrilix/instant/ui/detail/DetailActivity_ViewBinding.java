/*
 * Binds each of DetailActivity's @BindView fields to its view inside the given root and clears
 * them again on unbind. Each lookup fails at once if its id is missing or the view has another
 * class, and unbind drops the stored target so it can run only once.
 */
package io.lanrilix.instant.ui.detail;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;

import io.lanrilix.instant.R;
import io.lanrilix.instant.ui.post.view_holder.PageItem.PostPageSwipeView;

public class DetailActivity_ViewBinding implements Unbinder {
  private DetailActivity target;

  /**
   * findRequiredViewAsType throws with the quoted field name in its message when the id is absent
   * or the view's class differs, so a layout mismatch surfaces at bind time instead of as a later
   * null field.
   */
  public DetailActivity_ViewBinding(DetailActivity target, View source) {
    this.target = target;

    target.downloadDetailToolbar = Utils.findRequiredViewAsType(source, R.id.download_detail_toolbar, "field 'downloadDetailToolbar'", Toolbar.class);
    target.m_flContainer = Utils.findRequiredViewAsType(source, R.id.flContainer, "field 'm_flContainer'", FrameLayout.class);
    target.m_Toolbar = Utils.findRequiredViewAsType(source, R.id.cardToolBar, "field 'm_Toolbar'", Toolbar.class);
    target.m_ivProfile = Utils.findRequiredViewAsType(source, R.id.ivProfile, "field 'm_ivProfile'", ImageView.class);
    target.m_tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'm_tvName'", TextView.class);
    target.m_swView = Utils.findRequiredViewAsType(source, R.id.swipeView, "field 'm_swView'", PostPageSwipeView.class);
    target.m_tvNumberOfPage = Utils.findRequiredViewAsType(source, R.id.tvNumberOf, "field 'm_tvNumberOfPage'", TextView.class);
    target.m_tvSwipe = Utils.findRequiredViewAsType(source, R.id.tvSwipeMore, "field 'm_tvSwipe'", TextView.class);
    target.m_tvContents = Utils.findRequiredViewAsType(source, R.id.tvContents, "field 'm_tvContents'", TextView.class);
    target.m_btnRepost = Utils.findRequiredViewAsType(source, R.id.btnRepost, "field 'm_btnRepost'", LinearLayout.class);
    target.m_btnShare = Utils.findRequiredViewAsType(source, R.id.btnShare, "field 'm_btnShare'", LinearLayout.class);
    target.m_btnAlbum = Utils.findRequiredViewAsType(source, R.id.btnAlbum, "field 'm_btnAlbum'", LinearLayout.class);
    target.m_AdView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'm_AdView'", AdView.class);
  }

  @Override
  public void unbind() {
    DetailActivity target = this.target;
    // Unbinding twice is an error, because target is set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field lets the views be freed while the activity object itself lives on.
    target.downloadDetailToolbar = null;
    target.m_flContainer = null;
    target.m_Toolbar = null;
    target.m_ivProfile = null;
    target.m_tvName = null;
    target.m_swView = null;
    target.m_tvNumberOfPage = null;
    target.m_tvSwipe = null;
    target.m_tvContents = null;
    target.m_btnRepost = null;
    target.m_btnShare = null;
    target.m_btnAlbum = null;
    target.m_AdView = null;
  }
}
