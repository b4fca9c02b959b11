package io.lanrilix.instant.ui.album;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.lanrilix.instant.R;
import io.lanrilix.instant.database.InstantDatabase;
import io.lanrilix.instant.media.FeedItem;
import io.lanrilix.instant.ui.MainActivity;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the album tests.
 */
public class AlbumTestSupport {

    /** Starts the app and turns to the Albums page; returns its fragment. */
    public static AlbumListFragment openAlbumsPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.vpMain)).setCurrentItem(2);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AlbumListFragment) return (AlbumListFragment) f;
        }
        return null;
    }

    /** The page's album grid, laid out (the fragment may have put in a new adapter). */
    public static RecyclerView grid(AlbumListFragment page) {
        return laidOut((RecyclerView) page.getView().findViewById(R.id.rcAlbum));
    }

    /** The post count shown on the card with this title. */
    public static String postCount(AlbumListFragment page, String title) {
        return ((TextView) card(grid(page), title).findViewById(R.id.tvPostCnt)).getText().toString();
    }

    /** Runs the main looper until the list's rows are laid out. */
    public static RecyclerView laidOut(RecyclerView list) {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
        }
        return list;
    }

    /** The album card in the grid whose title is the given text, or null. */
    public static View card(RecyclerView list, String title) {
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView tv = (TextView) child.findViewById(R.id.tvTitle);
            if (tv != null && title.equals(tv.getText().toString())) return child;
        }
        return null;
    }

    public static List<String> albumNames(InstantDatabase db) {
        List<String> names = new ArrayList<>();
        for (FeedItem item : db.getAllCollections()) names.add(item.getLabel());
        return names;
    }
}
