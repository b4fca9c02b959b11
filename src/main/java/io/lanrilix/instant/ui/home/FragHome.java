/*
 * Drives the home screen, with a URL field, a paste button, a button that calls
 * IAMan.openInstagram, a download button and a native ad slot. onCreateView binds the views and
 * then either hides the ad slot or requests an AdMob native ad. When that request fails, a
 * Facebook native ad is requested instead. Every edit of the URL field re-runs instaUrlSearch,
 * which decides whether the download button is enabled. A download click then starts IDService
 * directly or shows DownloadDialogFragment, depending on IAMan.isPremium.
 */
package io.lanrilix.instant.ui.home;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import io.lanrilix.instant.IAMan;
import io.lanrilix.instant.R;
import io.lanrilix.instant.service.IDService;
import io.lanrilix.instant.ui.UiCallback;
import io.lanrilix.instant.ui.download.DownloadDialogFragment;
import io.lanrilix.instant.util.DebugLog;
import io.lanrilix.instant.util.EmptyValueChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * The Fragment of the main screen.
 * It shows banners, buttons and etc.
 */
public class FragHome extends Fragment {

    /**
     * Stays null when the attaching context does not implement UiCallback.
     */
    private UiCallback host;
    /**
     * Set only by loadFacebookAd, so it stays null until an AdMob request has failed.
     */
    private NativeAd adFbHome;

    /**
     * These view fields are package-private because FragHome_ViewBinding, in the same package,
     * assigns them directly. ButterKnife.bind fills them in onCreateView, and the binding's unbind
     * sets them back to null.
     */
    @BindView(R.id.edtURL)
    EditText m_edtURL;
    @BindView(R.id.homeBtnDownload)
    ImageButton m_btnDownload;
    @BindView(R.id.btnOpenInsta)
    ImageButton m_btnOpenInsta;
    @BindView(R.id.homeBtnCopy)
    RelativeLayout m_btnCopy;
    @BindView(R.id.homeAds)
    FrameLayout nativeAdsLayout;

    /**
     * Replaced by a new instance on each non-premium download click.
     */
    private DownloadDialogFragment downloadDialog;
    /**
     * Built once and then reused, so later calls to loadAdmobAd only send a new request on the
     * same loader.
     */
    private AdLoader adLoader;

    public FragHome() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A context that is not a UiCallback is ignored rather than rejected.
        if (context instanceof UiCallback) {
            host = (UiCallback) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppEventsLogger.newLogger(getActivity()).logEvent("FragHome onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.frag_home, container, false);
        ButterKnife.bind(this, view);

        // Disabled only when the field starts empty. With text present, the layout's enabled state
        // holds until instaUrlSearch runs on the next edit.
        if (EmptyValueChecker.isEmptyValue(m_edtURL.getText().toString())) {
            m_btnDownload.setEnabled(false);
        }

        // Premium users get no ads, so the ad slot is hidden instead of requested.
        if(IAMan.isPremium()) {
            nativeAdsLayout.setVisibility(View.GONE);
        } else {
            loadAdmobAd();
        }

        return view;
    }

    /**
     * Fallback ad path, called only from the AdMob failure callback. It builds a NativeAd with the
     * placement id from resources. Its listener fills nativeAdsLayout when the ad loads and clears
     * the slot on error. Loading uses MediaCacheFlag.ALL, which asks the SDK to cache the ad's
     * media before reporting the load.
     */
    private void loadFacebookAd() {
        // Instantiate a NativeAd object.
        adFbHome = new NativeAd(getActivity(), getString(R.string.AD_FB_HOME));

        // Set a listener to get notified on changes or when the user interact with the ad.
        adFbHome.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                // Ad error callback
                if(adFbHome != null) {
                    adFbHome.destroy();
                }
                // Empties the slot so no partial ad view stays visible after an error.
                nativeAdsLayout.removeAllViews();
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                // Ad loaded callback
                if (adFbHome.isAdLoaded()) {
                    adFbHome.unregisterView();
                }
                // Inflate Native Ad into Container
                if (getActivity() == null) {
                    return;
                }

                LinearLayout adView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fan_native_main, nativeAdsLayout, false);
                nativeAdsLayout.addView(adView);

                // Create native UI using the ad metadata.
                ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                // Set the Text.
                nativeAdTitle.setText(adFbHome.getAdTitle());
                nativeAdBody.setText(adFbHome.getAdBody());
                nativeAdCallToAction.setText(adFbHome.getAdCallToAction());

                // Download and display the ad icon.
                NativeAd.downloadAndDisplayImage(adFbHome.getAdIcon(), nativeAdIcon);

                // Download and display the cover image.
                nativeAdMedia.setNativeAd(adFbHome);

                // Add adChoices icon
                LinearLayout adChoicesView = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
                // The AdChoices icon goes into the container that the layout reserves for it.
                adChoicesView.addView(new com.facebook.ads.AdChoicesView(getActivity(), adFbHome, true));

                // Register the title and the call to action as clickable views.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // Registers the whole slot as the ad's container, while only the title and
                // call-to-action take clicks.
                adFbHome.registerViewForInteraction(nativeAdsLayout, clickableViews);
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
                // Ad impression logged callback
            }
        });

        // Request an ad
        adFbHome.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    /**
     * Accepts both the app-install and the content native formats. A loaded ad of either format
     * replaces the slot's contents. Any failure hands off to loadFacebookAd.
     */
    private void loadAdmobAd() {
        if (EmptyValueChecker.isEmptyValue(adLoader)) {
            adLoader = new AdLoader.Builder(getActivity(), getString(R.string.AD_NATIVE_HOME))
                    .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

                        @Override
                        public void onAppInstallAdLoaded(final NativeAppInstallAd adInstall) {
                            // The ad can arrive after the fragment has detached. With no activity
                            // there is no inflater, so the ad is dropped.
                            if (EmptyValueChecker.isEmptyValue(getActivity()) || EmptyValueChecker.isEmptyValue(adInstall)) {
                                return;
                            }
                            if (EmptyValueChecker.isEmptyValue(getActivity().getLayoutInflater())) {
                                return;
                            }
                            final NativeAppInstallAdView adView =
                                    (NativeAppInstallAdView) getActivity().getLayoutInflater()
                                            .inflate(R.layout.admob_app_install_main, null);
                            populateAppInstallAd(adInstall, adView);
                            // Clearing before adding keeps a single ad in the slot when loadAd
                            // runs again on the reused loader.
                            nativeAdsLayout.removeAllViews();
                            nativeAdsLayout.addView(adView);
                        }
                    }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd adContent) {
                            if (EmptyValueChecker.isEmptyValue(getActivity()) || EmptyValueChecker.isEmptyValue(adContent)) {
                                return;
                            }
                            if (EmptyValueChecker.isEmptyValue(getActivity().getLayoutInflater())) {
                                return;
                            }
                            final NativeContentAdView adView =
                                    (NativeContentAdView) getActivity().getLayoutInflater()
                                            .inflate(R.layout.admob_content_main, null);
                            populateContentAd(adContent, adView);
                            nativeAdsLayout.removeAllViews();
                            nativeAdsLayout.addView(adView);
                        }
                    }).withAdListener(new AdListener() {
                        // errorCode is not inspected. Every failure, including no fill, triggers
                        // one Facebook request.
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // Fall back to the Facebook native ad.
                            loadFacebookAd();
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .build())
                    .build();
        }

        adLoader.loadAd(IAMan.buildAdRequest());
    }

    /**
     * Registers the layout's views with the ad view as its asset slots and copies the headline,
     * body, call-to-action and icon into them. setNativeAd comes last, so the SDK binds views that
     * are already filled.
     */
    private void populateAppInstallAd(NativeAppInstallAd adInstall, NativeAppInstallAdView adView) {
        adInstall.getVideoController();

        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));
        adView.setMediaView((com.google.android.gms.ads.formats.MediaView)adView.findViewById(R.id.appinstall_media));

        ((TextView) adView.getHeadlineView()).setText(adInstall.getHeadline());
        ((TextView) adView.getBodyView()).setText(adInstall.getBody());
        ((Button) adView.getCallToActionView()).setText(adInstall.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(adInstall.getIcon().getDrawable());

        // Call the NativeAppInstallAdView's setNativeAd method to register the
        // NativeAdObject.
        adView.setNativeAd(adInstall);
    }

    /**
     * Works like populateAppInstallAd for the content format, adding an image and an optional
     * logo.
     */
    private void populateContentAd(NativeContentAd adContent, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

        ((TextView)adView.getHeadlineView()).setText(adContent.getHeadline());
        ((TextView)adView.getBodyView()).setText(adContent.getBody());
        ((Button)adView.getCallToActionView()).setText(adContent.getCallToAction());

        // Only the first image is shown. With an empty list, the image view keeps whatever the
        // layout gives it.
        if(adContent.getImages().size() > 0) {
            ((ImageView)adView.getImageView()).setImageDrawable(adContent.getImages().get(0).getDrawable());
        }

        // A missing logo hides its view. Otherwise the logo is set and its view is made visible
        // explicitly, so visibility does not depend on the layout default.
        if(adContent.getLogo() == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView)adView.getLogoView()).setImageDrawable(adContent.getLogo().getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(adContent);
    }

    /**
     * Runs on every text change. The download button ends enabled only when the text passes
     * IAMan.isValidUrl and is either not an Instagram URL or allowed by a debuggable build or a
     * premium user. For example, a valid Instagram URL typed by a non-premium user in a
     * non-debuggable build leaves the button disabled.
     */
    @OnTextChanged(R.id.edtURL)
    void instaUrlSearch() {
        // Disabling first means any text that fails the checks below leaves the button disabled.
        m_btnDownload.setEnabled(false);

        if (IAMan.isValidUrl(m_edtURL.getText().toString())) {
            // Instagram links need a debuggable build or a premium user; other valid URLs are
            // always allowed.
            if(IAMan.isInstagramUrl(m_edtURL.getText().toString())) {
                // Instagram
                if (DebugLog.isDebuggable(IAMan.getAppContext())) {
                    m_btnDownload.setEnabled(true);
                } else if (IAMan.isPremium()) {
                    m_btnDownload.setEnabled(true);
                }
            } else {
                m_btnDownload.setEnabled(true);
            }
        }
    }

    /**
     * Pastes the first clipboard item's text into the URL field. Setting the text fires
     * instaUrlSearch through the text watcher, which updates the download button. An empty
     * clipboard, zero items, a non-text item or empty text each leave the field unchanged.
     */
    @OnClick(R.id.homeBtnCopy)
    void copyUrlButton() {
        ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        // 클립보드에 복사된 항목이 있는지 검사
        if (EmptyValueChecker.isEmptyValue(clip.getPrimaryClip())) {
            return;
        }

        if (clip.getPrimaryClip().getItemCount() > 0) {
            CharSequence clipText = clip.getPrimaryClip().getItemAt(0).getText();
            // ClipData.Item.getText returns null for items that carry no text, such as a URI or
            // intent.
            if (clipText == null) {
                return;
            }
            String strURL = clipText.toString();

            if(EmptyValueChecker.isEmptyValue(strURL)) {
                return;
            } else {
                m_edtURL.setText(strURL);
            }
        }
    }

    @OnClick(R.id.btnOpenInsta)
    void openInstaButton() {
        IAMan.openInstagram(getActivity());
    }

    /**
     * Reads the URL straight from the field and does not check the button state itself.
     */
    @OnClick(R.id.homeBtnDownload)
    void downLoadInstaButton() {
        // Premium users download directly in the service; everyone else goes through the dialog.
        if(IAMan.isPremium()) {
            Intent intent = new Intent(getActivity(), IDService.class);
            intent.putExtra("DownloadURL", m_edtURL.getText().toString());

            // A post URL is downloaded alone, another Instagram URL as a profile.
            if(IAMan.isInstagramPostPrefix(m_edtURL.getText().toString())) {
                intent.setAction("DownloadStart");
            } else if(IAMan.isValidInstagramUrl(m_edtURL.getText().toString())) {
                intent.setAction("ProfileDownloadStart");
            }

            getActivity().startService(intent);
        } else {
            downloadDialog = DownloadDialogFragment.newInstance(m_edtURL.getText().toString());
            // Shown through the activity's platform FragmentManager under the tag download, not
            // through this fragment's child manager.
            downloadDialog.show(getActivity().getFragmentManager(), "download");
        }
    }
}
