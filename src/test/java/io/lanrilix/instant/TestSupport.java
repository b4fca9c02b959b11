package io.lanrilix.instant;

import android.content.Context;

import butterknife.internal.DebouncingOnClickListener;

import io.lanrilix.instant.database.InstantDatabase;
import io.lanrilix.instant.download.DownloadManager2;
import io.lanrilix.instant.media.Account;
import io.lanrilix.instant.media.MediaFile;
import io.lanrilix.instant.media.MediaType;
import io.lanrilix.instant.media.Post;
import io.lanrilix.instant.service.NotificationHelper;
import io.lanrilix.instant.ui.overlay.OverlayView;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;

/**
 * Shared by the tests: Robolectric gives each test a new application, so the app's singletons,
 * which keep the first context they see, are cleared before each test.
 */
public class TestSupport {

    public static void resetSingletons() throws Exception {
        clear(InstantDatabase.class, "instance");
        clear(DownloadManager2.class, "mInstance");
        clear(NotificationHelper.class, "instance");
        clear(OverlayView.class, "instance");
        // ButterKnife blocks clicks after one until the main looper runs again; a test that
        // ended right after a click would leave them blocked for the next.
        set(DebouncingOnClickListener.class, "enabled", true);
    }

    /**
     * The app subscribes to its tracker on the io scheduler; this runs those subscriptions at
     * once, so one made in onResume is in place before a test's click. Undo with
     * RxJavaPlugins.reset().
     */
    public static void immediateIo() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    private static void clear(Class<?> type, String name) throws Exception {
        set(type, name, null);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Stores a downloaded post through InstantDatabase's own writers, as PostLoader does, and
     * returns its key. Each file URL becomes an image (kind 1) or, ending in ".mp4", a video.
     */
    public static int storePost(Context context, String link, String text, int groupKey, String... fileUrls) {
        InstantDatabase db = InstantDatabase.getInstance(context);
        Account owner = new Account();
        owner.setOwnerId("42");
        owner.setUsername("owner");
        owner.setFullName("Owner Name");
        owner.setProfilePicUrl("http://localhost/owner.jpg");
        Post post = new Post();
        post.setLink(link);
        post.setText(text);
        post.setTimestamp(0L);
        post.setAccount(db.saveOwner(owner));
        int key = db.saveContent(post, groupKey).getContentsKey();
        for (int i = 0; i < fileUrls.length; i++) {
            MediaFile file = new MediaFile();
            file.setOrder(i);
            file.setUrl(fileUrls[i]);
            file.setType(new MediaType(fileUrls[i].endsWith(".mp4") ? 2 : 1));
            db.insertFile(file, key);
        }
        if (fileUrls.length > 0) {
            db.updateContentThumbnail(fileUrls[0], key);
        }
        db.markContentDownloaded(key);
        return key;
    }
}
