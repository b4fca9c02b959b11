/*
 * Backs a RecyclerView list whose list mixes Post objects with other entries, inflating the same
 * linear post layout into a PostViewHolder for both kinds. Post entries are bound with bindPost
 * and use the adapter as their action listener, while other entries store their holder in a field
 * and request a native ad from a lazily built AdLoader. A loaded app-install or content ad is
 * inflated into a new view, filled by bindInstallAd or bindContentAd and shown in the last bound
 * ad holder, and a failed Google load falls back to a Facebook native ad shown by showFacebookAd.
 * Post actions go to IAMan, and deletions go to the optional PostListener.
 */
package io.lanrilix.instant.ui.post;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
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

import io.lanrilix.instant.IAMan;
import io.lanrilix.instant.R;
import io.lanrilix.instant.media.MediaFile;
import io.lanrilix.instant.media.Post;
import io.lanrilix.instant.ui.post.view_holder.PostActionListener;
import io.lanrilix.instant.ui.post.view_holder.PostViewHolder;
import io.lanrilix.instant.util.EmptyValueChecker;

import java.util.ArrayList;

public class LinearPostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PostActionListener {

    /**
     * Raw list of mixed entries; getItemViewType treats each Post as a post row and anything else
     * as an ad slot.
     */
    protected ArrayList posts;
    /**
     * Optional; deletions go unreported while it is null.
     */
    protected PostListener listener;
    private AdLoader adLoader;
    /**
     * Cast to Activity for every ad inflation, so ad slots need an Activity context.
     */
    private Context context;
    /**
     * Holder of the most recently bound ad slot, separate from the local holder variables; the
     * loader callbacks show their ad in whatever holder this names when the ad arrives.
     */
    private PostViewHolder holder;
    /**
     * Facebook native ad from the latest fallback request.
     */
    private NativeAd fbNativeAd;

    /**
     * Keeps the caller's list reference, so changes to it appear on the next count or bind once
     * the adapter is notified.
     */
    public LinearPostAdapter(Context context, ArrayList posts) {
        this.context = context;
        this.posts = posts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PostViewHolder holder;
        // Both branches inflate li_post_linear into a PostViewHolder, so ad slots reuse the post
        // row layout and onBindViewHolder can cast every holder to PostViewHolder.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_post_linear, parent, false);
            holder = new PostViewHolder(context, itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_post_linear, parent, false);
            holder = new PostViewHolder(context, itemView);
        }
        return holder;
    }

    public void setListener(PostListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == 0) {
            // Written before the request so the asynchronous callbacks have a holder to fill;
            // every ad-slot bind issues a new request.
            this.holder = (PostViewHolder) holder;
            loadNativeAds();
        } else {
            PostViewHolder h = (PostViewHolder) holder;
            // Registers the adapter for the row's page, repost, share and delete actions, then
            // fills the row from the Post at this position.
            h.setActionListener(this);
            h.bindPost((Post) posts.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // Ad entries are counted too, since they share the list's positions.
        return posts.size();
    }

    // Posts use view type 1, every other entry is an ad slot (0).
    @Override
    public int getItemViewType(int position) {
        // For [marker, Post], position 0 gives 0 (ad) and position 1 gives 1; a null entry also
        // becomes an ad slot.
        return posts.get(position) instanceof Post ? 1 : 0;
    }

    @Override
    public void onPageClicked(MediaFile mf) {
        IAMan.openFile(mf);
    }

    @Override
    public void onRepost(MediaFile mediaFile, String mention, String caption) {
        // Joins REPOST_TAG, the mention, REPOST_FROM and the caption with no separators; mention
        // "@a" and caption "hi" give REPOST_TAG + "@a" + REPOST_FROM + "hi".
        String tag = context.getString(R.string.REPOST_TAG)
                + mention
                + context.getString(R.string.REPOST_FROM)
                + caption;
        // Copied before the repost call, so the text is on the clipboard while it runs.
        IAMan.copyToClipboard(context, context.getString(R.string.Copy_From_Instant), tag);
        IAMan.repostToInstagram(context, mediaFile);
    }

    @Override
    public void onShare(ArrayList<MediaFile> files) {
        IAMan.shareFiles(context, files);
    }

    @Override
    public void onPostDeleted(Post p) {
        // The deleted post is reported by its contents key, and only when a listener is set.
        if (listener != null) {
            listener.onPostRemoved(p.getContentsKey());
        }
    }

    /**
     * Reached only when the Google loader fails; it creates a fresh NativeAd for the placement
     * string, loads it with all media cached and shows it once loaded.
     */
    private void loadFacebookAd() {

        fbNativeAd = new NativeAd(context, context.getString(R.string.AD_FB_POST_GRID));

        fbNativeAd.setAdListener(new com.facebook.ads.AdListener() {

            // Errors are ignored, so the slot gets no ad from this request.
            @Override
            public void onError(Ad ad, AdError error) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Clears any earlier view registration of this ad before showFacebookAd builds new
                // views for it.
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
        fbNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);

    }

    private void loadNativeAds() {
        // EmptyValueChecker decides whether a loader exists yet; only the first call builds it,
        // and later binds reuse its callbacks.
        if (EmptyValueChecker.isEmptyValue(adLoader)) {
            adLoader = new AdLoader.Builder(context, context.getString(R.string.AD_NATIVE_DOWNLOAD))
                    .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                            // The ad is dropped when EmptyValueChecker reports the Activity, the
                            // ad or its inflater as empty, since the ad view is inflated from that
                            // Activity.
                            if (EmptyValueChecker.isEmptyValue((Activity) context)
                                    || EmptyValueChecker.isEmptyValue(ad)
                                    || EmptyValueChecker.isEmptyValue(
                                    ((Activity) context).getLayoutInflater())) {
                                return;
                            } else {


                                // A new view is built for every loaded ad and inflated without a
                                // parent, so the holder decides where it goes.
                                NativeAppInstallAdView adView = (NativeAppInstallAdView) ((Activity) context)
                                        .getLayoutInflater()
                                        .inflate(R.layout.li_post_linear_google_install_ad, null);

                                bindInstallAd(ad, adView);
                                // Shown in whichever holder onBindViewHolder stored last.
                                holder.showInstallAd(adView);

                            }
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
                                // Same path for content ads: inflate, fill with bindContentAd,
                                // show in the last bound holder.
                                NativeContentAdView adView = (NativeContentAdView) ((Activity) context)
                                        .getLayoutInflater()
                                        .inflate(R.layout.li_post_linear_google_content_ad, null);

                                bindContentAd(ad, adView);
                                holder.showContentAd(adView);
                            }

                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // Any Google failure, whatever its error code, switches to the
                            // Facebook fallback.
                            loadFacebookAd();
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .build()).build();
        }

        // A fresh request goes out on the shared loader for every ad-slot bind.
        adLoader.loadAd(IAMan.buildAdRequest());
    }

    private void showFacebookAd() {

        // Drops earlier view registration of the loaded ad before new views are built for it.
        if (fbNativeAd.isAdLoaded()) {
            fbNativeAd.unregisterView();
        }

        // Uses post-row ids for the ad's parts: the title goes into tvName, the body into
        // tvContents and the icon into ivProfile.
        LinearLayout fbAdContainer = (LinearLayout) ((Activity) context).getLayoutInflater()
                .inflate(R.layout.li_post_linear_facebook_ad, null);

        ImageView adProfile = (ImageView) fbAdContainer.findViewById(R.id.ivProfile);
        TextView adTitle = (TextView) fbAdContainer.findViewById(R.id.tvName);
        MediaView adIcon = (MediaView) fbAdContainer.findViewById(R.id.native_ad_media);
        TextView adBody = (TextView) fbAdContainer.findViewById(R.id.tvContents);
        Button callToActionButton = (Button) fbAdContainer.findViewById(R.id.native_ad_call_to_action);

        adTitle.setText(fbNativeAd.getAdTitle());
        adBody.setText(fbNativeAd.getAdBody());
        callToActionButton.setText(fbNativeAd.getAdCallToAction());

        // Downloads the ad's icon straight into the profile image view.
        NativeAd.downloadAndDisplayImage(fbNativeAd.getAdIcon(), adProfile);
        adIcon.setNativeAd(fbNativeAd);

        // Hands the container and the ad to the last bound ad holder.
        holder.showNativeAd(fbAdContainer, fbNativeAd);
    }

    private void bindInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {

        // Asset views are registered first because the casts below read them back through the
        // getters, so the layout's call-to-action view must be a Button and the icon view an
        // ImageView.
        adView.setHeadlineView(adView.findViewById(R.id.tvName));
        adView.setBodyView(adView.findViewById(R.id.tvContents));
        adView.setCallToActionView(adView.findViewById(R.id.native_ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ivProfile));

        com.google.android.gms.ads.formats.MediaView mediaView =
                (com.google.android.gms.ads.formats.MediaView) adView.findViewById(R.id.google_appinstall_media);
        adView.setMediaView(mediaView);

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        // setNativeAd comes last, after every asset view is registered and filled.
        adView.setNativeAd(nativeAppInstallAd);
    }

    private void bindContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {


        // Same order as install ads: register the assets, then fill them; the logo goes into the
        // profile image view.
        adView.setHeadlineView(adView.findViewById(R.id.tvName));
        adView.setBodyView(adView.findViewById(R.id.tvContents));
        adView.setCallToActionView(adView.findViewById(R.id.native_ad_call_to_action));
        adView.setImageView(adView.findViewById(R.id.google_contentad_image));
        adView.setLogoView(adView.findViewById(R.id.ivProfile));


        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        // Only the first image is used; with no images the image view is left as inflated.
        if (nativeContentAd.getImages().size() > 0) {
            ((ImageView) adView.getImageView())
                    .setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
        }
        // A content ad without a logo hides the profile view with INVISIBLE, which keeps its space
        // in the row, while a logo is drawn and made visible.
        if (nativeContentAd.getLogo() == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(nativeContentAd.getLogo().getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // setNativeAd comes last, after every asset view is registered and filled.
        adView.setNativeAd(nativeContentAd);

    }
}
