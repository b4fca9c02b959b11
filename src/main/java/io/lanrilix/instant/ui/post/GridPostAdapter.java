/*
 * Backs a RecyclerView grid whose list mixes Post objects with other entries: each Post gets a
 * SelectableViewHolder showing its cached thumbnail, and every other entry gets a NativeAdHolder
 * filled with a native ad. Binding an ad slot stores that holder in adFrameHolder and asks one
 * lazily built AdLoader for an ad. A loaded app-install or content ad is inflated into a new view
 * by bindInstallAd or bindContentAd and handed to adFrameHolder, while a failed load falls back to
 * loadFacebookAd and showFacebookAd. Post actions from the holders return through the
 * PostActionListener methods, which delegate to IAMan or to the optional PostListener.
 */
package io.lanrilix.instant.ui.post;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import io.common.util.Helper;
import io.lanrilix.instant.IAMan;
import io.lanrilix.instant.R;
import io.lanrilix.instant.media.MediaFile;
import io.lanrilix.instant.media.Post;
import io.lanrilix.instant.ui.ad.holder.NativeAdHolder;
import io.lanrilix.instant.ui.post.view_holder.PostActionListener;
import io.lanrilix.instant.ui.post.view_holder.SelectableViewHolder;
import io.lanrilix.instant.util.EmptyValueChecker;
import io.lanrilix.instant.util.FilePathUtils;

import java.io.File;
import java.util.ArrayList;

public class GridPostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PostActionListener {

    /**
     * Raw list of mixed entries whose class alone decides each position's view type, so ad slots
     * sit wherever the caller puts non-Post entries.
     */
    protected ArrayList posts;
    /**
     * Stays null until setListener is called, and onPostDeleted reports nothing while it is null.
     */
    protected PostListener listener;

    /**
     * Cast to Activity whenever an ad view is inflated, so ad slots need an Activity context.
     */
    private Context context;
    private Helper helper = new Helper();
    /**
     * Overwritten on every ad-slot bind; the loader callbacks show their ad in whatever holder
     * this points to when the ad arrives, not necessarily the one that made the request.
     */
    private NativeAdHolder adFrameHolder;

    /**
     * Built on the first ad-slot bind and reused afterwards; later binds only issue a new request
     * on it.
     */
    private AdLoader adLoader;
    /**
     * Latest loaded ads and the views built for them, replaced on each load.
     */
    private NativeAppInstallAd installAd;
    private NativeAppInstallAdView installAdView;
    private NativeContentAd contentAd;
    private NativeContentAdView contentAdView;

    /**
     * Keeps the caller's list reference, so later changes the caller makes to it show up on the
     * next count or bind once the adapter is notified.
     */
    public GridPostAdapter(Context context, ArrayList posts) {
        this.context = context;
        this.posts = posts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // getItemViewType only returns 0 or 1, so type 1 gets the post cell and 0 gets the ad
        // frame.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_post_grid, parent, false);
            holder = new SelectableViewHolder(context, itemView, false);
        } else {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_post_grid_ad_frame, parent, false);
            holder = new NativeAdHolder(context, itemView);

        }
        return holder;
    }

    public void setListener(PostListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // An ad slot starts a new ad request on every bind, including rebinds after scrolling
        // back.
        if (getItemViewType(position) == 0) {
            // Stored before the request so the asynchronous callbacks can find a holder to fill.
            adFrameHolder = (NativeAdHolder) holder;
            loadNativeAds();
        } else {

            SelectableViewHolder h = (SelectableViewHolder) holder;
            // The adapter receives this cell's page, repost, share and delete actions.
            h.setListener(this);

            Post p = (Post) posts.get(position);
            h.bind(p);

            // A null thumbnail URL means no thumbnail is requested for this cell.
            if (p.getThumbnailUrl() != null) {
                // Thumbnails are looked up by the name extractFileName gives. If no file exists
                // under that name, the last path segment of the thumbnail URL is tried instead, without
                // an existence check.
                String fileName = FilePathUtils.extractFileName(p.getThumbnailUrl());
                String path = FilePathUtils.filesThumbnailPath(context, fileName);
                File thumbFile = new File(path);
                if (thumbFile.exists()) {
                    // Glide crops the file to fill the cell's main image view.
                    Glide.with(context).load(thumbFile).centerCrop().into(h.getMainImage());
                } else {
                    fileName = FilePathUtils.lastPathSegment(p.getThumbnailUrl());
                    path = FilePathUtils.filesThumbnailPath(context, fileName);
                    thumbFile = new File(path);
                    Glide.with(context).load(thumbFile).centerCrop().into(h.getMainImage());
                }
            }

        }
    }

    @Override
    public int getItemCount() {
        // Ad entries are counted too, since they take positions in the same list.
        return posts.size();
    }

    // Posts use view type 1, every other entry is an ad slot (0).
    @Override
    public int getItemViewType(int position) {
        // For a list [Post, marker, Post], positions 0 and 2 give 1 and position 1 gives 0; a null
        // entry also fails instanceof and becomes an ad slot.
        return posts.get(position) instanceof Post ? 1 : 0;
    }

    @Override
    public void onPageClicked(MediaFile mf) {
        IAMan.openFile(mf);
    }

    @Override
    public void onRepost(MediaFile mediaFile, String mention, String caption) {
        // Concatenates two string resources around the mention and caption with no separators,
        // e.g. mention "@a" and caption "hi" give REPOST_TAG + "@a" + REPOST_FROM + "hi".
        String tag = context.getString(R.string.REPOST_TAG)
                + mention
                + context.getString(R.string.REPOST_FROM)
                + caption;
        // Copied first, so the text is already on the clipboard when the repost call runs.
        IAMan.copyToClipboard(context, context.getString(R.string.Copy_From_Instant), tag);
        IAMan.repostToInstagram(context, mediaFile);
    }

    @Override
    public void onShare(ArrayList<MediaFile> files) {
        IAMan.shareFiles(context, files);
    }

    @Override
    public void onPostDeleted(Post p) {
        if (listener != null) {
            // The listener is optional. A deletion reports the post's contents key through
            // onPostRemoved.
            listener.onPostRemoved(p.getContentsKey());
        }
    }

    /**
     * Returns 1 for every position, so ad slots occupy one column just like posts.
     */
    public int getSpanSize(int position) {
        return 1;
    }
    /**
     * Facebook native ad from the latest fallback request, replaced each time the Google loader
     * fails.
     */
    private NativeAd fbNativeAd;
    private LinearLayout fbAdContainer;
    /**
     * Reached only from the Google loader's failure callback; it creates a fresh NativeAd for the
     * grid placement string, loads it and shows it through showFacebookAd once loaded.
     */
    private void loadFacebookAd(){
        // Registers a test device id with AdSettings before each request.
        AdSettings.addTestDevice("083b3b0f0390726f58ead06d42190e54");

        fbNativeAd = new NativeAd(context, context.getString(R.string.AD_FB_POST_GRID));

        fbNativeAd.setAdListener(new com.facebook.ads.AdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                // Errors are only logged; the ad slot is not touched.
                Log.d("detect", "getErrorMessage :" + error.getErrorMessage());
                Log.d("detect", "getErrorCode :" + error.getErrorCode());

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Clears any view registration of this ad before showFacebookAd builds new views
                // for it.
                if (fbNativeAd != null) {
                    fbNativeAd.unregisterView();
                }
                showFacebookAd();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // MediaCacheFlag.ALL requests caching of all of the ad's media as part of the load.
        fbNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);

    }

    private void loadNativeAds() {
        // EmptyValueChecker decides whether a loader exists yet; only the first call builds it
        // with its callbacks.
        if (EmptyValueChecker.isEmptyValue(adLoader)) {
            adLoader = new AdLoader.Builder(context, context.getString(R.string.AD_NATIVE_DOWNLOAD))
                    .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd ad) {

                            // The ad is dropped when EmptyValueChecker reports the Activity, the
                            // ad or its inflater as empty, because binding inflates the ad view
                            // from that Activity.
                            if (EmptyValueChecker.isEmptyValue((Activity) context) ||
                                    EmptyValueChecker.isEmptyValue(ad) ||
                                    EmptyValueChecker.isEmptyValue(((Activity) context).getLayoutInflater())) {
                                return;
                            }

                            // bindInstallAd leaves its new view in installAdView, which is then
                            // handed to the last bound ad holder.
                            installAd = ad;
                            bindInstallAd(installAd);
                            adFrameHolder.showAppInstallAd(installAdView);

                        }
                    })
                    .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd ad) {

                            if (EmptyValueChecker.isEmptyValue((Activity) context)
                                    || EmptyValueChecker.isEmptyValue(ad)
                                    || EmptyValueChecker.isEmptyValue(
                                    ((Activity) context).getLayoutInflater())) {
                                return;
                            } else {

                                // Same path as install ads: bindContentAd fills contentAdView,
                                // which is then shown in the last bound holder.
                                contentAd = ad;
                                bindContentAd(contentAd);
                                adFrameHolder.showContentAd(contentAdView);
                            }
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // Any Google failure, whatever its error code, switches this request
                            // to the Facebook fallback.
                            loadFacebookAd();
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .build()).build();
        }

        // A fresh request goes out on the shared loader for every ad-slot bind.
        adLoader.loadAd(IAMan.buildAdRequest());

    }

    private void showFacebookAd(){
        // Drops earlier view registration of the loaded ad before new views are inflated for it.
        if(fbNativeAd.isAdLoaded()){
            fbNativeAd.unregisterView();
        }

        // Inflated with no parent, leaving attachment to the holder.
        fbAdContainer = (LinearLayout) ((Activity)context).getLayoutInflater().inflate(R.layout.li_post_grid_facebook_ad, null);
        TextView adTitle = (TextView) fbAdContainer.findViewById(R.id.native_ad_title);
        MediaView adIcon = (MediaView) fbAdContainer.findViewById(R.id.native_ad_media);
        TextView adBody = (TextView) fbAdContainer.findViewById(R.id.native_ad_body);
        LinearLayout adChoicesContainer = (LinearLayout) fbAdContainer.findViewById(R.id.ad_choices_container);

        adTitle.setText(fbNativeAd.getAdTitle());
        adBody.setText(fbNativeAd.getAdBody());

        // The MediaView draws the ad's media straight from the NativeAd.
        adIcon.setNativeAd(fbNativeAd);

        // Hands the filled container and the ad to the last bound ad holder.
        adFrameHolder.showFacebookAd(fbAdContainer, fbNativeAd);
    }

    private void bindInstallAd(NativeAppInstallAd nativeAppInstallAd) {
        // A new view is inflated for every loaded ad instead of reusing the previous
        // installAdView.
        installAdView = (NativeAppInstallAdView) ((Activity) context).getLayoutInflater()
                .inflate(R.layout.li_post_grid_google_install_ad, null);

        // Asset views are registered before any text is set, because the casts below read them
        // back through these getters.
        installAdView.setHeadlineView(installAdView.findViewById(R.id.native_ad_title));
        installAdView.setBodyView(installAdView.findViewById(R.id.native_ad_body));
        installAdView.setCallToActionView(installAdView.findViewById(R.id.ad_choices_container));

        com.google.android.gms.ads.formats.MediaView mediaView =
                (com.google.android.gms.ads.formats.MediaView) installAdView.findViewById(R.id.google_appinstall_media);
        installAdView.setMediaView(mediaView);

        ((TextView) installAdView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) installAdView.getBodyView()).setText(nativeAppInstallAd.getBody());

        // setNativeAd comes last, after every asset view is registered and filled.
        installAdView.setNativeAd(nativeAppInstallAd);

    }

    private void bindContentAd(NativeContentAd nativeContentAd) {
        // Inflates a new content-ad view per loaded ad, as bindInstallAd does.
        contentAdView = (NativeContentAdView) ((Activity) context).getLayoutInflater()
                .inflate(R.layout.li_post_grid_google_content_ad, null);

        contentAdView.setHeadlineView(contentAdView.findViewById(R.id.native_ad_title));
        contentAdView.setBodyView(contentAdView.findViewById(R.id.native_ad_body));
        contentAdView.setImageView(contentAdView.findViewById(R.id.google_contentad_image));
        contentAdView.setCallToActionView(contentAdView.findViewById(R.id.ad_choices_container));

        // When EmptyValueChecker reports the view as empty, binding stops here with no text, image
        // or ad set on it.
        if (EmptyValueChecker.isEmptyValue(contentAdView)) {
            return;
        }

        ((TextView) contentAdView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) contentAdView.getBodyView()).setText(nativeContentAd.getBody());

        // Only the first image is used; with no images the image view keeps what the layout gives
        // it.
        if (nativeContentAd.getImages().size() > 0) {
            ((ImageView) contentAdView.getImageView())
                    .setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
        }

        contentAdView.setNativeAd(nativeContentAd);

    }
}
