/*
 * Holds an ad-slot row for the album grid and finds its album-frame LinearLayout once, when the
 * holder is built from the inflated row view.
 */
package io.lanrilix.instant.ui.ad.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import io.lanrilix.instant.R;

public class AlbumFrameAdHolder extends RecyclerView.ViewHolder
{

    private Context context;
    private LinearLayout albumFrame;


    public AlbumFrameAdHolder(Context context, View itemView)
    {
        super(itemView);
        this.context = context;

        albumFrame = (LinearLayout) itemView.findViewById(R.id.li_album_frame);
    }

}
