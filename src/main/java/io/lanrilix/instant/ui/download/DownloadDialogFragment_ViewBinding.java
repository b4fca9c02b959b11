/*
 * Wires the fragment's @BindView fields and @OnClick methods to views of the inflated layout,
 * because the annotations give no ids for the click handlers. The constructor looks up each view,
 * failing if one is missing, and attaches a debounced listener that calls the matching fragment
 * method; unbind reverses all of this. The downloadLoading and download_single_button views serve
 * as both a field and a click target.
 */
package io.lanrilix.instant.ui.download;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;

import io.lanrilix.instant.R;

public class DownloadDialogFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null here means the bindings are already released.
   */
  private DownloadDialogFragment target;

  /**
   * Each of these fields keeps a view that received a listener so unbind can detach it.
   */
  private View downloadLoadingView;

  private View singleButtonView;

  private View seeDownloadView;

  private View downloadCompleteView;

  private View downloadRetryView;

  private View downloadOutView;

  private View mainBodyView;

  public DownloadDialogFragment_ViewBinding(final DownloadDialogFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description if the id is absent, so every view bound here
    // must exist in the layout.
    view = Utils.findRequiredView(source, R.id.downloadLoading, "field 'downloadLoading' and method 'downloadStart'");
    target.downloadLoading = Utils.castView(view, R.id.downloadLoading, "field 'downloadLoading'", LottieAnimationView.class);
    downloadLoadingView = view;
    // DebouncingOnClickListener drops rapid repeat clicks. Taps on the animation start the
    // download through downloadStart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.downloadStart();
      }
    });
    target.downloadCompleteButton = Utils.findRequiredViewAsType(source, R.id.completeButton, "field 'downloadCompleteButton'", LinearLayout.class);
    target.downloadRetryButton = Utils.findRequiredViewAsType(source, R.id.cancelButton, "field 'downloadRetryButton'", LinearLayout.class);
    target.downloadFrameLayout = Utils.findRequiredViewAsType(source, R.id.downloadLayout, "field 'downloadFrameLayout'", LinearLayout.class);
    target.downloadStatus = Utils.findRequiredViewAsType(source, R.id.downloadStatus, "field 'downloadStatus'", LinearLayout.class);
    target.nativeAdsLayout = Utils.findRequiredViewAsType(source, R.id.download_adview, "field 'nativeAdsLayout'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.download_single_button, "field 'downloadSingleButton' and method 'singleButtonFunc'");
    target.downloadSingleButton = Utils.castView(view, R.id.download_single_button, "field 'downloadSingleButton'", Button.class);
    singleButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.singleButtonFunc();
      }
    });
    // Click-only ids differ from the field ids. btnDownloadComplete and btnDownloadRetry receive
    // clicks, while completeButton and cancelButton are the layouts the fragment shows and hides.
    view = Utils.findRequiredView(source, R.id.btnSeeDownload, "method 'seeDownload'");
    seeDownloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.seeDownload();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDownloadComplete, "method 'downloadComplete'");
    downloadCompleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.downloadComplete();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDownloadRetry, "method 'downloadRetry'");
    downloadRetryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.downloadRetry();
      }
    });
    view = Utils.findRequiredView(source, R.id.download_outline_layout, "method 'downloadOut'");
    downloadOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.downloadOut();
      }
    });
    view = Utils.findRequiredView(source, R.id.download_main_body, "method 'mainBody'");
    mainBodyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.mainBody();
      }
    });
  }

  @Override
  public void unbind() {
    DownloadDialogFragment target = this.target;
    // A second call throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields and detaching the listeners drops references to the view tree
    // once it is no longer used.
    target.downloadLoading = null;
    target.downloadCompleteButton = null;
    target.downloadRetryButton = null;
    target.downloadFrameLayout = null;
    target.downloadStatus = null;
    target.nativeAdsLayout = null;
    target.downloadSingleButton = null;

    downloadLoadingView.setOnClickListener(null);
    downloadLoadingView = null;
    singleButtonView.setOnClickListener(null);
    singleButtonView = null;
    seeDownloadView.setOnClickListener(null);
    seeDownloadView = null;
    downloadCompleteView.setOnClickListener(null);
    downloadCompleteView = null;
    downloadRetryView.setOnClickListener(null);
    downloadRetryView = null;
    downloadOutView.setOnClickListener(null);
    downloadOutView = null;
    mainBodyView.setOnClickListener(null);
    mainBodyView = null;
  }
}
