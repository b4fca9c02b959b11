/*
 * Shows a dialog that downloads the URL passed to newInstance, animates its progress with one
 * Lottie animation and shows a native ad below. newInstance stores the URL in the arguments and
 * onCreate reads it back. A click runs startDownloadUi and then startDownloadService, which hands
 * the URL to IDService. The result comes back as a Holders.FlagHolder on the application's tracker
 * stream, subscribed in onResume and cleared in onPause: true plays the completion slice, and
 * false rewinds to the retry state. The downloading field blocks a second start until resetToRetry
 * clears it, while the ad path tries the Google native ad first and falls back to the Facebook
 * one.
 */
package io.lanrilix.instant.ui.download;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.lanrilix.instant.IAMan;
import io.lanrilix.instant.R;
import io.lanrilix.instant.event.Holders;
import io.lanrilix.instant.service.IDService;
import io.lanrilix.instant.ui.setting.PermissionDialogFragment;
import io.lanrilix.instant.util.EmptyValueChecker;

import java.util.ArrayList;
import java.util.List;

public class DownloadDialogFragment extends DialogFragment {

    /**
     * Built on the first loadGoogleAd call and reused for any later load, so its listeners are
     * fixed at that point.
     */
    private AdLoader adLoader;
    /**
     * Assigned only in loadFacebookAd, and the listener callbacks read this field rather than
     * their Ad argument.
     */
    private NativeAd facebookAd;
    /**
     * Created in the constructor so onResume can add to it. onPause clears it rather than
     * disposing it, so the same container is reused on the next resume.
     */
    private CompositeDisposable disposables;

    /**
     * True from startDownloadUi until resetToRetry. showCompleteState leaves it true, so after a
     * success every start click is ignored.
     */
    private boolean downloading = false;
    private String instagramUrl;

    private int counter = 0;

    @BindView(R.id.downloadLoading) LottieAnimationView downloadLoading;
    @BindView(R.id.completeButton) LinearLayout downloadCompleteButton;
    @BindView(R.id.cancelButton) LinearLayout downloadRetryButton;

    @BindView(R.id.download_single_button) Button downloadSingleButton;
    @BindView(R.id.downloadLayout) LinearLayout downloadFrameLayout;
    @BindView(R.id.downloadStatus) LinearLayout downloadStatus;

    @BindView(R.id.download_adview) FrameLayout nativeAdsLayout;


    /**
     * The URL goes into the arguments Bundle under "instagram_url" so it survives re-creation of
     * the fragment; onCreate reads it with the same key.
     */
    public static DownloadDialogFragment newInstance(String instagramUrl) {
        DownloadDialogFragment fragment = new DownloadDialogFragment();

        Bundle args = new Bundle();
        args.putString("instagram_url", instagramUrl);
        fragment.setArguments(args);

        return fragment;
    }

    public DownloadDialogFragment() {
        disposables = new CompositeDisposable();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_download, container, false);
        ButterKnife.bind(this, rootView);

        // Animation
        downloadLoading.loop(true);
        // Idle state loops the 0.34–0.629 slice. The other states use 0.670–0.832 while
        // downloading, 0.832–1 played once on success, and 0–0.32 rewound on failure.
        downloadLoading.setMinAndMaxProgress(0.34f, 0.629f);
        downloadLoading.playAnimation();

        // Outline
        downloadFrameLayout.bringToFront();
        // setClipToOutline and Context.getDrawable need API 21. On older versions the layout keeps
        // its own background and is not clipped to the drawable's outline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            GradientDrawable outlineShape = (GradientDrawable)getActivity().getDrawable(R.drawable.radius_album_background);
            downloadFrameLayout.setClipToOutline(true);
            downloadFrameLayout.setBackground(outlineShape);
        }

        // The ad request starts as soon as the view exists, independent of any download.
        loadGoogleAd();

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // The download result arrives on this stream and is observed on the main thread because
        // the handler changes views. Anything emitted while the dialog is paused is missed, since
        // onPause clears the subscription.
        disposables.add(((IAMan) getActivity().getApplicationContext()).getTracker()
                .asObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object event) {
                        // Events of any other type pass through without effect.
                        if (event instanceof Holders.FlagHolder) {
                            // On true, only the complete button stays visible and the success
                            // slice plays. On false, resetToRetry rewinds and then shows the retry
                            // button.
                            if (((Holders.FlagHolder) event).getValue()) {
                                downloadCompleteButton.setVisibility(View.VISIBLE);
                                downloadRetryButton.setVisibility(View.INVISIBLE);
                                downloadStatus.setVisibility(View.INVISIBLE);
                                showCompleteState();
                            } else {
                                resetToRetry();
                            }
                        }
                    }
                }));
    }


    @Override
    public void onPause() {
        super.onPause();
        disposables.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DownloadDialog);
        instagramUrl = getArguments().getString("instagram_url");
        // Raises a flag on IAMan for the dialog's lifetime; onDestroy lowers it, so the two calls
        // must stay paired.
        IAMan.setDownloadPopup(true);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        IAMan.setDownloadPopup(false);
    }

    /**
     * The annotation names no id, so the binding class attaches this handler to btnSeeDownload. It
     * emits a CounterHolder with value 1 on the tracker and then closes the dialog.
     */
    @OnClick
    public void seeDownload() {
        Holders.CounterHolder holder = new Holders.CounterHolder();
        holder.setValue(1);
        ((IAMan) getActivity().getApplicationContext()).getTracker().emit(holder);
        dismiss();
    }

    /**
     * Bound to btnDownloadComplete. It closes the dialog and hands the activity to
     * IAMan.openInstagram.
     */
    @OnClick
    public void downloadComplete() {
        dismiss();
        IAMan.openInstagram(getActivity());
    }

    /**
     * Bound to the animation view itself. This handler and the two below run the same guarded
     * start, so a tap on any of them during a download does nothing.
     */
    @OnClick
    public void downloadStart() {
        if (!downloading) {
            startDownloadUi();
            startDownloadService();
        }
    }

    @OnClick
    public void downloadRetry() {
        if (!downloading) {
            startDownloadUi();
            startDownloadService();
        }
    }

    @OnClick
    public void singleButtonFunc() {
        if (!downloading) {
            startDownloadUi();
            startDownloadService();
        }
    }

    /**
     * Plays the final 0.832–1 slice once. It does not clear downloading.
     */
    public void showCompleteState() {
        downloadLoading.loop(false);
        downloadLoading.setMinAndMaxProgress(.832f, 1f);
        downloadLoading.playAnimation();
    }

    /**
     * Clears downloading so a new start is accepted, then plays the progress backward. Only when
     * the rewind ends does it show the retry button and, if needed, the permission dialog.
     */
    public void resetToRetry() {
        downloading = false;
        downloadLoading.loop(false);
        downloadLoading.setMinAndMaxProgress(0.0f, 0.32f);

        // Rewind the animation from its current progress back to the start
        final float curProg = downloadLoading.getProgress();
        // Animates from -curProg up to 0, and the listener takes the absolute value, so progress
        // falls from curProg to 0. For example, with curProg 0.5 and a 2000 ms animation the
        // rewind lasts 1000 ms and moves progress from 0.5 to 0.
        final ValueAnimator rewind = ValueAnimator.ofFloat(-curProg, 0.0f)
                .setDuration((long)(downloadLoading.getDuration() * curProg));

        rewind.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                downloadLoading.setProgress(Math.abs((float) valueAnimator.getAnimatedValue()));
            }
        });

        rewind.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                downloadCompleteButton.setVisibility(View.INVISIBLE);
                downloadStatus.setVisibility(View.INVISIBLE);
                downloadRetryButton.setVisibility(View.VISIBLE);

                // The rewind finishes later, when the activity may be gone, so the permission
                // dialog is shown only if an activity is still attached and IAMan reports missing
                // permissions.
                if(!EmptyValueChecker.isEmptyValue(getActivity())){
                    if(!IAMan.hasRequiredPermissions()){
                        PermissionDialogFragment permissionFragment = PermissionDialogFragment.newInstance();
                        permissionFragment.show(getActivity().getFragmentManager(), "permission");
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        rewind.start();
    }

    /**
     * Bound to download_main_body. Having a click listener makes the view clickable, so taps on it
     * are consumed here and do nothing.
     */
    @OnClick
    public void mainBody() {

    }

    /**
     * Bound to download_outline_layout; a tap there closes the dialog.
     */
    @OnClick
    public void downloadOut() {
        dismiss();
    }

    /**
     * Shows only the status row, relabels the single button and loops the downloading slice.
     * Setting downloading here is what makes the three start handlers ignore repeats.
     */
    public void startDownloadUi() {
        downloadCompleteButton.setVisibility(View.INVISIBLE);
        downloadRetryButton.setVisibility(View.INVISIBLE);
        downloadStatus.setVisibility(View.VISIBLE);

        downloadSingleButton.setText(getString(R.string.Download_Progress));

        downloading = true;

        downloadLoading.loop(true);
        downloadLoading.setMinAndMaxProgress(0.670f, 0.832f);
        downloadLoading.playAnimation();
    }

    /**
     * Starts IDService with the URL in the "DownloadURL" extra. The action chosen below lets the
     * service tell the two URL kinds apart.
     */
    public void startDownloadService() {
        Intent downloadIntent = new Intent(getActivity(), IDService.class);
        downloadIntent.putExtra("DownloadURL", instagramUrl);

        // A post-prefix URL gets "DownloadStart", otherwise a valid Instagram URL gets
        // "ProfileDownloadStart". If neither matches, the intent is sent with no action, only the
        // URL extra.
        if (IAMan.isInstagramPostPrefix(instagramUrl)) {
            downloadIntent.setAction("DownloadStart");
        } else if (IAMan.isValidInstagramUrl(instagramUrl)) {
            downloadIntent.setAction("ProfileDownloadStart");
        }
        getActivity().startService(downloadIntent);
    }

    /**
     * The fallback ad, reached only from the Google loader's failure callback. On error it
     * destroys the ad and hides the container. On load it inflates its own layout, fills the text,
     * icon, media and AdChoices views, and registers them for interaction.
     */
    private void loadFacebookAd() {
        facebookAd = new NativeAd(getActivity(), getString(R.string.AD_FB_POPUP_DOWNLOAD));
        facebookAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if (facebookAd != null) {
                    facebookAd.destroy();
                }

                nativeAdsLayout.removeAllViews();
                nativeAdsLayout.setVisibility(View.GONE);
                if (getActivity() == null) {
                    return;
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (facebookAd.isAdLoaded()) {
                    facebookAd.unregisterView();
                }
                // Callbacks can arrive after the fragment detaches, and without an activity there
                // is no context for inflating or for building the AdChoicesView.
                if (getActivity() == null) {
                    return;
                }
                LinearLayout nativeAdContainer = (LinearLayout) LayoutInflater.from(
                        getActivity()).inflate(R.layout.download_facebook_ad, nativeAdsLayout, false);

                // Added without clearing the container first, unlike the Google path, so any views
                // already there remain.
                nativeAdsLayout.addView(nativeAdContainer);
                ImageView nativeAdIcon = (ImageView) nativeAdContainer.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) nativeAdContainer.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = (MediaView) nativeAdContainer.findViewById(R.id.native_ad_media);
                TextView nativeAdBody = (TextView) nativeAdContainer.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) nativeAdContainer.findViewById(R.id.native_ad_call_to_action);

                nativeAdTitle.setText(facebookAd.getAdTitle());
                nativeAdBody.setText(facebookAd.getAdBody());
                nativeAdCallToAction.setText(facebookAd.getAdCallToAction());

                NativeAd.downloadAndDisplayImage(facebookAd.getAdIcon(), nativeAdIcon);

                nativeAdMedia.setNativeAd(facebookAd);

                LinearLayout adChoicesContainer = (LinearLayout) nativeAdContainer.findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(getActivity(), facebookAd, true);
                adChoicesContainer.addView(adChoicesView);

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);

                // The whole container is registered for the ad, but only the title and
                // call-to-action are passed as click targets.
                facebookAd.registerViewForInteraction(nativeAdsLayout, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // MediaCacheFlag.ALL asks the SDK to fetch the ad's images and media as part of the load.
        facebookAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    private void loadGoogleAd() {
        // Built only once, so each later call issues a new request through the same listeners.
        if(EmptyValueChecker.isEmptyValue(adLoader)) {
            adLoader = new AdLoader.Builder(getActivity(), getString(R.string.AD_NATIVE_POPUP_DOWNLOAD))
                    .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                            // The ad can arrive after the fragment detaches, so the layout is
                            // inflated only while an activity exists. Inflating with a null parent
                            // and then replacing the container's children leaves exactly one ad
                            // view.
                            if (!EmptyValueChecker.isEmptyValue(getActivity()) &&
                                    !EmptyValueChecker.isEmptyValue(appInstallAd)
                                    && !EmptyValueChecker.isEmptyValue(getActivity().getLayoutInflater())) {
                                NativeAppInstallAdView adView = (NativeAppInstallAdView) getActivity().getLayoutInflater()
                                        .inflate(R.layout.download_google_install_ad, null);
                                populateInstallAdView(appInstallAd, adView);
                                nativeAdsLayout.removeAllViews();
                                nativeAdsLayout.addView(adView);
                            }
                        }
                    })
                    .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd contentAd) {
                            // The same guard and replace-all pattern as for install ads, using the
                            // content-ad layout.
                            if (!EmptyValueChecker.isEmptyValue(getActivity()) &&
                                    !EmptyValueChecker.isEmptyValue(contentAd)
                                    && !EmptyValueChecker.isEmptyValue(getActivity().getLayoutInflater())) {
                                NativeContentAdView adView = (NativeContentAdView) getActivity().getLayoutInflater()
                                        .inflate(R.layout.download_google_content_ad, null);
                                populateContentAdView(contentAd, adView);
                                nativeAdsLayout.removeAllViews();
                                nativeAdsLayout.addView(adView);
                            }
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int i) {
                            Log.d("hello", "googlead fail : " + i);
                            // Fall back to the Facebook ad
                            loadFacebookAd();
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder().build())
                    .build();
        }

        // Runs on every call, whether the loader was just built or reused.
        adLoader.loadAd(IAMan.buildAdRequest());
    }

    /**
     * Each asset view is registered on the ad view before setNativeAd so the SDK knows which views
     * hold which assets. The casts assume the layout uses these widget types.
     */
    private void populateInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));

        adView.setMediaView((com.google.android.gms.ads.formats.MediaView) adView.findViewById(R.id.appinstall_media));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        adView.setNativeAd(nativeAppInstallAd);
    }

    private void populateContentAdView(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        // Only the first image is shown. With no images, the image view keeps whatever the layout
        // gives it.
        if (nativeContentAd.getImages().size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
        }

        // The logo is optional: its view is hidden when the ad has none and made visible again
        // otherwise.
        if (nativeContentAd.getLogo() == null) {
            adView.getLogoView().setVisibility(View.GONE);

        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(
                    nativeContentAd.getLogo().getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeContentAd);
    }
}
