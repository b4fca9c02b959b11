package io.lanrilix.instant.ui.post.view_holder;

import android.content.Context;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import io.lanrilix.instant.IAMan;
import io.lanrilix.instant.R;
import io.lanrilix.instant.media.MediaFile;
import io.lanrilix.instant.util.PagedScrollView;

import java.io.File;
import java.util.List;

/**
 * Holds the swipeable page view of a post's media files.
 */
public class PageItem {

    /**
     * One page per media file: the downloaded image, or a frame of the downloaded video with a
     * play button that reports the file to the listener.
     */
    public static class PostPageSwipeView extends PagedScrollView {

        public interface OnPlayClickListener {
            void onPlayClicked(MediaFile item);
        }

        public PostPageSwipeView(Context context) {
            super(context);
        }

        public PostPageSwipeView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setPages(List<MediaFile> files, final OnPlayClickListener listener) {
            resetState();
            for (final MediaFile file : files) {
                View page = LayoutInflater.from(getContext()).inflate(R.layout.li_post_page, this, false);
                ImageView image = (ImageView) page.findViewById(R.id.ivPage);
                ImageView play = (ImageView) page.findViewById(R.id.ivPlay);
                File media = IAMan.getMediaFile(file);

                // Kind 2 is a video; every other kind is shown as an image.
                if (file.getType().getKind() == 2) {
                    image.setImageBitmap(ThumbnailUtils.createVideoThumbnail(media.getPath(), MediaStore.Video.Thumbnails.MINI_KIND));
                    play.setVisibility(View.VISIBLE);
                    play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onPlayClicked(file);
                        }
                    });
                } else {
                    Glide.with(getContext()).load(media).into(image);
                    play.setVisibility(View.GONE);
                }
                addView(page);
            }
        }
    }
}
