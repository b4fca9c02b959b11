/*
 * Shows one native ad at a time inside a single FrameLayout found in the row view. Each show
 * method empties the frame before adding the new ad view, so a recycled holder holds only the
 * latest ad view after any call.
 */
package io.lanrilix.instant.ui.ad.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

import io.lanrilix.instant.R;

public class NativeAdHolder extends RecyclerView.ViewHolder
{
    private Context context;
    private View itemView;
    private FrameLayout adFrame;

    public NativeAdHolder(Context context, View itemView)
    {
        super(itemView);
        this.context = context;
        this.itemView = itemView;

        adFrame = (FrameLayout) itemView.findViewById(R.id.native_ad_unit);
    }

    public void showFacebookAd(LinearLayout adView, NativeAd nativeAd)
    {
        adFrame.removeAllViews();
        adFrame.addView(adView);
        // Registration comes after addView, so the frame handed to the ad already contains adView.
        nativeAd.registerViewForInteraction(adFrame);
    }

    public void showContentAd(NativeContentAdView nativeContentAdView)
    {
        adFrame.removeAllViews();
        adFrame.addView(nativeContentAdView);
    }

    public void showAppInstallAd(NativeAppInstallAdView nativeAppInstallAdView)
    {
        adFrame.removeAllViews();
        adFrame.addView(nativeAppInstallAdView);
    }
}
