/*
 * Runs IDService's single-post and whole-profile downloads end to end under Robolectric, against a
 * MockWebServer that answers for the host in SITE on loopback port 443 over HTTPS. setUp makes a
 * fresh certificate for that host and trusts it through both the trust-store system properties and
 * the default HttpsURLConnection socket factory; tearDown restores both. Each test fills the pages
 * map, starts the service with an action and a URL, then polls with await while idling the main
 * looper until a tracker event or notification shows the work finished. The assertions then read
 * notifications, broadcasts, database rows and written files.
 */
package io.lanrilix.instant.download;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import io.lanrilix.instant.IAMan;
import io.lanrilix.instant.R;
import io.lanrilix.instant.TestSupport;
import io.lanrilix.instant.database.InstantDatabase;
import io.lanrilix.instant.event.Holders;
import io.lanrilix.instant.media.FeedItem;
import io.lanrilix.instant.media.Post;
import io.lanrilix.instant.service.IDService;
import io.lanrilix.instant.util.BitmapUtils;
import io.lanrilix.instant.util.FilePathUtils;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * IDService's DownloadStart (one post) and ProfileDownloadStart (a profile), against
 * www.instagram.com served on loopback (HTTPS, port 443, with a certificate this test trusts).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadTest {

    /**
     * Base of every link the tests hand to the service and of every media URL they serve, e.g.
     * SITE + "p/ONE"; the server sees only the path part.
     */
    private static final String SITE = "https://www.instagram.com/";

    /** Path -> body the server answers with; any other path is a 404. */
    private final Map<String, byte[]> pages = new ConcurrentHashMap<>();
    /**
     * Every requested path in arrival order, including the query; it is written from the server's
     * dispatcher thread, hence the copy-on-write list, and tests clear it to see what a later run
     * fetched.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Everything emitted on the app's tracker since setUp or the last clear; flag() reads only the
     * first FlagHolder, so a second download needs a clear first.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private MockWebServer server;
    private Application app;
    /**
     * The factory in place before setUp, kept so tearDown can put it back for tests that run later
     * in the same JVM.
     */
    private SSLSocketFactory defaultFactory;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        ((IAMan) app).getTracker().asObservable().subscribe(event -> events.add(event));

        // The app's OkHttpClient reads the default trust store, URL.openStream the default factory.
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // A fresh self-signed certificate whose subject alternative name is the host in SITE, so
        // hostname checks pass for those URLs.
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("www.instagram.com").build();
        KeyStore store = KeyStore.getInstance("PKCS12");
        // Loading with a null stream creates an empty store, which then holds this one certificate
        // as a trusted entry.
        store.load(null, null);
        store.setCertificateEntry("site", certificate.certificate());
        // Written to a temp file because the trustStore property takes a path, not an in-memory
        // store.
        File file = File.createTempFile("trust", ".p12");
        try (FileOutputStream out = new FileOutputStream(file)) {
            store.store(out, "test".toCharArray());
        }
        // The store holds only this certificate, so while the property is set, clients that read
        // the default trust store trust no other host.
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "test");
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());

        server = new MockWebServer();
        // Answers each request from the pages map by exact path and query, so "/someone/" and
        // "/someone/?max_id=10" are separate entries; an unknown path gets a 404, which is how
        // GONE and missing/ fail.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request.getPath());
                byte[] body = pages.get(request.getPath());
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(new Buffer().write(body));
            }
        });
        // The server presents the held certificate, and false means it asks for no client
        // certificate.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        // Binds the standard HTTPS port so SITE URLs, which carry no port, reach this server; the
        // start throws if 443 is taken or cannot be bound.
        server.start(InetAddress.getByName("127.0.0.1"), 443);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // The properties and the default factory are JVM-wide, so leaving them set would change
        // TLS for every test run after this one.
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8x6 ARGB PNG made with the platform encoder, which runs for real under NATIVE
        // graphics mode, served wherever the app expects an image.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A page whose script sets window._sharedData to {"entry_data":{kind:[{"graphql":{key:json}}]}}. */
    private static byte[] page(String kind, String key, String json) {
        // key and json are spliced in unescaped, so json must be a valid JSON value; e.g.
        // page("PostPage", "shortcode_media", "{}") gives
        // entry_data.PostPage[0].graphql.shortcode_media = {}.
        return ("<html><body><script type=\"text/javascript\">window._sharedData = {\"entry_data\":{\""
                + kind + "\":[{\"graphql\":{\"" + key + "\":" + json + "}}]}};</script></body></html>").getBytes();
    }

    /** Serves post CODE by owner 42 with the given media fields, and the owner's picture. */
    private void servePost(String code, String media) {
        // Every post has the same owner, caption and timestamp; media follows a comma inside the
        // object, so it must be one or more JSON members without braces, such as
        // "\"display_url\":\"...\",\"is_video\":false".
        pages.put("/p/" + code, page("PostPage", "shortcode_media", "{\"owner\":{\"id\":\"42\",\"username\":\"owner\","
                + "\"full_name\":\"Owner Name\",\"profile_pic_url\":\"" + SITE + "owner.png\"},"
                + "\"edge_media_to_caption\":{\"edges\":[{\"node\":{\"text\":\"hello #a#b\"}}]},"
                + "\"taken_at_timestamp\":1500000000," + media + "}"));
        pages.put("/owner.png", png());
    }

    /** The profile "someone" whose first page holds image posts with these codes; the next is empty. */
    private void serveProfile(String... codes) {
        // Node i gets id i + 10, so codes A1 and B2 become ids 10 and 11.
        StringBuilder nodes = new StringBuilder();
        for (int i = 0; i < codes.length; i++) {
            // A comma goes only before the second and later nodes, so the array stays valid JSON
            // for any count, zero included.
            nodes.append(i == 0 ? "" : ",").append("{\"code\":\"" + codes[i] + "\",\"id\":\"" + (i + 10) + "\"}");
            servePost(codes[i], "\"display_url\":\"" + SITE + codes[i] + ".png\",\"is_video\":false");
            pages.put("/" + codes[i] + ".png", png());
        }
        pages.put("/someone/", page("ProfilePage", "user", "{\"id\":\"7\",\"username\":\"someone\",\"full_name\":\"Some One\","
                + "\"profile_pic_url\":\"" + SITE + "owner.png\",\"media\":{\"nodes\":[" + nodes + "]}}"));
        // The follow-up page is keyed by the last node's id, codes.length + 9 (two codes give
        // max_id=11, one gives 10), and holds no nodes, which ends paging; with no codes it is
        // max_id=9, which no node points to.
        pages.put("/someone/?max_id=" + (codes.length + 9), page("ProfilePage", "user", "{\"media\":{\"nodes\":[]}}"));
    }

    private void start(String action, String url) {
        // The URL goes in the DownloadURL extra, the same shape the busy notice's retry intent is
        // later checked against.
        Intent intent = new Intent(app, IDService.class).setAction(action).putExtra("DownloadURL", url);
        Robolectric.buildService(IDService.class, intent).create().startCommand(0, 1);
    }

    private void setPremium() {
        // commit rather than apply, so the flag is on disk before the next service start reads it.
        app.getSharedPreferences("instant_prefs", 0).edit().putBoolean("Premium", true).commit();
    }

    /**
     * Polls for up to 20 seconds, running main-looper tasks between checks so that posted work and
     * notifications land; the last idle after success flushes whatever the final step queued.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static String text(Notification notification) {
        // A missing notification reads as "", which lets await compare text before the notice
        // exists; a notification without EXTRA_TEXT would throw here instead.
        return notification == null ? "" : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Profile notices (ids from 1101 on) whose text starts with the given message. */
    private List<Notification> notices(int message) {
        List<Notification> found = new ArrayList<>();
        for (Notification notification : notifications()) {
            // Prefix match, so a notice that adds text after the message still counts.
            if (text(notification).startsWith(app.getString(message))) found.add(notification);
        }
        return found;
    }

    private boolean sent(String action) {
        // Scans every broadcast sent since the test began, not only the latest.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) return true;
        }
        return false;
    }

    private Boolean flag() {
        // Null until some download has reported a result, which is the condition the tests await.
        for (Object event : events) {
            if (event instanceof Holders.FlagHolder) return ((Holders.FlagHolder) event).getValue();
        }
        return null;
    }

    private List<FeedItem> collections() {
        return InstantDatabase.getInstance(app).getAllCollections();
    }

    private int collected() {
        List<FeedItem> all = collections();
        // Counts the contents of the first collection only, and 0 when there is none; the profile
        // tests expect exactly one.
        return all.isEmpty() ? 0 : InstantDatabase.getInstance(app).getCollectionContents(all.get(0).getCollectionKey()).size();
    }

    @Test
    public void downloadsOnePostWithItsFilesAndNotifies() throws Exception {
        // The display URL carries a query, yet the saved files are checked under the bare name
        // "one.png".
        servePost("ONE", "\"display_url\":\"" + SITE + "one.png?x=1\",\"is_video\":false");
        pages.put("/one.png?x=1", png());

        start("DownloadStart", SITE + "p/ONE");
        await(() -> flag() != null);

        // The finished notice, under id 1003, carries the downloaded picture and the post link as
        // its text.
        Notification done = notification(1003);
        assertNotNull(done.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(SITE + "p/ONE", text(done));
        assertTrue(sent("InstaDownloadComplete"));
        assertEquals(Boolean.TRUE, flag());
        List<Post> posts = InstantDatabase.getInstance(app).getAllContents();
        assertEquals(1, posts.size());
        Post post = posts.get(0);
        assertEquals(SITE + "p/ONE", post.getLink());
        // The stored caption gains a space between adjacent hashtags: "#a#b" becomes "#a #b".
        assertEquals("hello #a #b", post.getText());
        assertEquals("owner", post.getAccount().getUsername());
        assertEquals(1, InstantDatabase.getInstance(app).getFileList(post.getContentsKey()).size());
        // One run writes three files: the image in external storage, its thumbnail, and the
        // owner's picture from profile_pic_url.
        assertTrue(new File(FilePathUtils.externalInstantImagePath(app, "one.png")).length() > 0);
        assertTrue(new File(FilePathUtils.filesThumbnailPath(app, "one.png")).length() > 0);
        assertTrue(new File(FilePathUtils.filesProfilePath(app, "owner.png")).length() > 0);
    }

    @Test
    public void carouselGetsMergedThumbnailAndMissingPageFails() throws Exception {
        // A carousel with an image child and a video child; c2.png itself is never served, so a
        // request for it gets a 404.
        servePost("TWO", "\"edge_sidecar_to_children\":{\"edges\":[{\"node\":{\"is_video\":false,\"display_url\":\""
                + SITE + "c1.png\"}},{\"node\":{\"is_video\":true,\"display_url\":\"" + SITE + "c2.png\",\"video_url\":\"" + SITE + "c2.mp4\"}}]}");
        pages.put("/c1.png", png());
        pages.put("/c2.mp4", new byte[] {0, 0, 0, 24});
        // The video's width, height, length and frame, as the retriever reads them from a real file.
        String video = FilePathUtils.externalInstantVideoPath(app, "c2.mp4");
        ShadowMediaMetadataRetriever.addMetadata(video, 18, "8");
        ShadowMediaMetadataRetriever.addMetadata(video, 19, "6");
        ShadowMediaMetadataRetriever.addMetadata(video, 9, "0");
        ShadowMediaMetadataRetriever.addFrame(video, 0, Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));

        start("DownloadStart", SITE + "p/TWO");
        await(() -> flag() != null);
        // The retriever reads the video from the external video path, so the metadata above is
        // keyed by that same path.
        assertEquals(Boolean.TRUE, flag());
        Post post = InstantDatabase.getInstance(app).getAllContents().get(0);
        // One file row per carousel child.
        assertEquals(2, InstantDatabase.getInstance(app).getFileList(post.getContentsKey()).size());
        assertTrue(new File(video).length() > 0);
        assertTrue(new File(FilePathUtils.filesThumbnailPath(app, "c1.png")).length() > 0);
        // Besides the first child's own thumbnail, the carousel gets a second one named with an
        // "ext_" prefix.
        assertTrue(new File(FilePathUtils.filesThumbnailPath(app, "ext_c1.png")).length() > 0);
        // Joined to nothing, a picture keeps its own size.
        Bitmap alone = BitmapUtils.joinBitmaps(null, Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888), -1, 0, true, false);
        // 8 * 6 = 48 pixels; only the area is compared, so a rotated 6x8 result would also pass.
        assertEquals(8 * 6, alone.getWidth() * alone.getHeight());

        // Clears the TRUE left by the carousel run so flag() reports the next download.
        events.clear();
        start("DownloadStart", SITE + "p/GONE");
        await(() -> flag() != null);
        assertEquals(Boolean.FALSE, flag());
        // The failure notice is posted under id 1004, and the InstaDownloadFail broadcast goes out
        // with it.
        assertNotNull(notification(1004));
        assertTrue(sent("InstaDownloadFail"));
    }

    @Test
    public void profileFillsTheUsersCollectionThenFetchesOnlyNewPosts() throws Exception {
        setPremium();
        serveProfile("A1", "B2");
        start("ProfileDownloadStart", SITE + "someone/");
        // A second start while this one runs gives the busy notice; its tap sends the same again.
        start("ProfileDownloadStart", SITE + "other/");
        // The busy notice is found by its text; its content intent is a service PendingIntent that
        // repeats the rejected action and URL.
        Notification busy = notices(R.string.ERROR_THREAD_BUSY).get(0);
        Intent retry = shadowOf(busy.contentIntent).getSavedIntent();
        assertTrue(shadowOf(busy.contentIntent).isService());
        assertEquals("ProfileDownloadStart", retry.getAction());
        assertEquals(SITE + "other/", retry.getStringExtra("DownloadURL"));

        // Posts finish in any order; the notice reads [2/2] once both are counted.
        await(() -> text(notification(1100)).equals("[2/2] Completed"));
        // Both posts go into one collection labelled with the profile name, and both also belong
        // to that collection's group.
        assertEquals(2, collected());
        assertEquals(1, collections().size());
        FeedItem collection = collections().get(0);
        assertEquals("someone", collection.getLabel());
        assertEquals(2, InstantDatabase.getInstance(app).getGroupPosts(collection.getGroupKey()).size());
        Intent open = shadowOf(notification(1100).contentIntent).getSavedIntent();
        // Tapping the completion notice opens the main screen at page 2 with this collection's
        // key.
        assertEquals(2, open.getIntExtra("CurrentPos", -1));
        assertEquals(collection.getCollectionKey(), open.getIntExtra("CollectionKey", -1));

        // Cleared so the assertions below see only the second run's fetches.
        requests.clear();
        // Adds C3 to the first page; A1 and B2 stay served.
        serveProfile("A1", "B2", "C3");
        start("ProfileDownloadStart", SITE + "someone/");
        await(() -> text(notification(1100)).equals("[3/3] Completed"));
        assertEquals(3, collected());
        assertEquals(1, collections().size());
        assertTrue(requests.contains("/p/C3"));
        // Only the new post's page is fetched, and the same collection is reused rather than a
        // second one made.
        assertFalse(requests.contains("/p/A1") || requests.contains("/p/B2"));
    }

    @Test
    public void profileFailsWithoutCollectionAndStopsForUnpaidUser() throws Exception {
        serveProfile("A1");
        start("ProfileDownloadStart", SITE + "someone/");
        // Without the Premium preference nothing starts: the manager is idle, no progress notice
        // exists and no request reaches the server.
        assertFalse(DownloadManager2.getInstance(app).isDownloading());
        assertNull(notification(1100));
        assertTrue(requests.isEmpty());

        setPremium();
        // missing/ has no page, so the server answers 404 and no collection is kept.
        start("ProfileDownloadStart", SITE + "missing/");
        await(() -> notices(R.string.ERROR_PARCE_FAIL).size() == 1);
        assertTrue(collections().isEmpty());

        // A profile page with no posts: its collection is made, then deleted.
        serveProfile();
        start("ProfileDownloadStart", SITE + "someone/");
        await(() -> notices(R.string.ERROR_PARCE_FAIL).size() == 2);
        assertTrue(requests.contains("/someone/"));
        assertTrue(collections().isEmpty());

        // A next page without the shared data (a login page) deletes the album the first made.
        serveProfile("A1");
        // Replaces the empty next page of a one-post profile, max_id=10 being A1's id, with HTML
        // that has no shared data.
        pages.put("/someone/?max_id=10", "<html><body>log in</body></html>".getBytes());
        start("ProfileDownloadStart", SITE + "someone/");
        await(() -> notices(R.string.ERROR_PARCE_FAIL).size() == 3);
        assertTrue(requests.contains("/someone/?max_id=10"));
        assertTrue(collections().isEmpty());

        // The manager is free again: a site that cannot be reached fails too, with no busy notice.
        server.shutdown();
        // The connection is refused, and no busy notice appears because the earlier failed runs
        // freed the manager.
        start("ProfileDownloadStart", SITE + "someone/");
        await(() -> notices(R.string.ERROR_PARCE_FAIL).size() == 4);
        assertTrue(notices(R.string.ERROR_THREAD_BUSY).isEmpty());
        assertNull(notification(1100));
    }
}
