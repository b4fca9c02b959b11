/*
 * Connects FragHome to its inflated layout. The constructor looks up each required view by id,
 * casts it into the fragment's field and wires listeners. A text change in the URL field calls
 * instaUrlSearch, and a click on the download, open or copy button calls the matching method. The
 * views and the watcher are kept so that unbind can detach the watcher and clear every field; a
 * second unbind throws.
 */
package io.lanrilix.instant.ui.home;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.lanrilix.instant.R;

public class FragHome_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which uses it to tell that the bindings were already cleared.
     */
    private FragHome target;
    private View urlView;
    private TextWatcher urlTextWatcher;
    private View btnDownloadView;
    private View btnOpenInstaView;
    private View btnCopyView;

    public FragHome_ViewBinding(final FragHome target, View source) {
        this.target = target;
        View view;
        // The description string names the field and method that needed this view, for the error
        // raised when the id is missing from the layout.
        view = Utils.findRequiredView(source, R.id.edtURL, "field 'm_edtURL' and method 'instaUrlSearch'");
        target.m_edtURL = Utils.castView(view, R.id.edtURL, "field 'm_edtURL'", EditText.class);
        urlView = view;

        // Only onTextChanged forwards, so instaUrlSearch runs once per change, including text set
        // by copyUrlButton.
        urlTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.instaUrlSearch();
            }

            @Override
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {

            }

            @Override
            public void afterTextChanged(Editable p0) {

            }
        };
        ((TextView) view).addTextChangedListener(urlTextWatcher);

        view = Utils.findRequiredView(source, R.id.homeBtnDownload, "field 'm_btnDownload' and method 'downLoadInstaButton'");
        target.m_btnDownload = Utils.castView(view, R.id.homeBtnDownload, "field 'm_btnDownload'", ImageButton.class);
        btnDownloadView = view;
        // The debouncing listener ignores rapid repeat clicks, so a double tap calls
        // downLoadInstaButton once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.downLoadInstaButton();
            }
        });

        view = Utils.findRequiredView(source, R.id.btnOpenInsta, "field 'm_btnOpenInsta' and method 'openInstaButton'");
        target.m_btnOpenInsta = Utils.castView(view, R.id.btnOpenInsta, "field 'm_btnOpenInsta'", ImageButton.class);
        btnOpenInstaView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openInstaButton();
            }
        });

        view = Utils.findRequiredView(source, R.id.homeBtnCopy, "field 'm_btnCopy' and method 'copyUrlButton'");
        target.m_btnCopy = Utils.castView(view, R.id.homeBtnCopy, "field 'm_btnCopy'", RelativeLayout.class);
        btnCopyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.copyUrlButton();
            }
        });

        // The ad slot gets no listener, so it is looked up and cast in one step.
        target.nativeAdsLayout = Utils.findRequiredViewAsType(source, R.id.homeAds, "field 'nativeAdsLayout'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        FragHome target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.m_edtURL = null;
        target.m_btnDownload = null;
        target.m_btnOpenInsta = null;
        target.m_btnCopy = null;
        target.nativeAdsLayout = null;

        ((TextView) urlView).removeTextChangedListener(urlTextWatcher);
        urlTextWatcher = null;

        urlView = null;
        btnDownloadView = null;
        btnOpenInstaView = null;
        btnCopyView = null;
    }
}
