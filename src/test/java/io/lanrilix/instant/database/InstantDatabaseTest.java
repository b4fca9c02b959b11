package io.lanrilix.instant.database;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import io.lanrilix.instant.TestSupport;
import io.lanrilix.instant.media.MediaFile;
import io.lanrilix.instant.media.MediaType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.*;

/** InstantDatabase's schema, its upgrade from version 1, and the rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class InstantDatabaseTest {

    /** DbHelper.onCreate's version-2 schema without TB_GroupDownload and the two GroupKey columns. */
    private static final String[] VERSION_1 = {
            "CREATE TABLE TB_SNSType (SNSType INTEGER PRIMARY KEY, TypeName TEXT NOT NULL)",
            "INSERT INTO TB_SNSType VALUES (0, 'INSTAGRAM')",
            "CREATE TABLE TB_Owner (OwnerKey INTEGER PRIMARY KEY AUTOINCREMENT, OwnerID TEXT NOT NULL, SNSType INTEGER NOT NULL,"
                    + " UserName TEXT NULL, FullName TEXT NULL, ProfileURL TEXT NULL,"
                    + " FOREIGN KEY (SNSType) REFERENCES TB_SNSType (SNSType), UNIQUE (OwnerID, SNSType))",
            "CREATE TABLE TB_ContentsType (ContentsType INTEGER PRIMARY KEY, TypeName TEXT NOT NULL)",
            "INSERT INTO TB_ContentsType VALUES (0, 'UNKNWON'), (1, 'IMAGE'), (2, 'VIDEO')",
            "CREATE TABLE TB_Collection (CollectionKey INTEGER PRIMARY KEY AUTOINCREMENT, CollectionName TEXT NOT NULL,"
                    + " Position INTEGER DEFAULT 0 NOT NULL)",
            "CREATE TABLE TB_Contents (ContentsKey INTEGER PRIMARY KEY AUTOINCREMENT, OwnerKey INTGER NOT NULL, Caption TEXT NULL,"
                    + " OriginURL TEXT NOT NULL, ThumbnailURL TEXT NULL, isPostDelete NUMERIC DEFAULT 0 NOT NULL,"
                    + " isDownloadDelete NUMERIC DEFAULT 0 NOT NULL, isDownload NUMERIC DEFAULT 0 NOT NULL,"
                    + " DownloadDate DATE NOT NULL, PostDate DATE NULL,"
                    + " FOREIGN KEY (OwnerKey) REFERENCES TB_Owner (OwnerKey) ON DELETE CASCADE)",
            "CREATE TABLE TB_FileList (ContentsKey INTEGER, Position INTEGER, ContentsType INTEGER NOT NULL, ContentsURL TEXT NOT NULL,"
                    + " FOREIGN KEY (ContentsKey) REFERENCES TB_Contents (ContentsKey),"
                    + " FOREIGN KEY (ContentsType) REFERENCES TB_ContentsType (ContentsType), PRIMARY KEY (ContentsKey, Position))",
            "CREATE TABLE TB_CollectionRefer (ReferIDX INTEGER PRIMARY KEY AUTOINCREMENT, CollectionKey INTEGER NOT NULL,"
                    + " ContentsKey INTEGER NOT NULL, Position INTEGER DEFAULT 0 NOT NULL,"
                    + " FOREIGN KEY (CollectionKey) REFERENCES TB_Collection (CollectionKey),"
                    + " FOREIGN KEY (ContentsKey) REFERENCES TB_Contents (ContentsKey))",
            "INSERT INTO TB_Owner VALUES (1, '42', 0, 'owner', 'Owner Name', 'http://localhost/owner.jpg')",
            "INSERT INTO TB_Contents VALUES (1, 1, 'old text', 'https://www.instagram.com/p/old/', 'http://localhost/old.jpg', 0, 0, 1, 100, 50)",
            "INSERT INTO TB_FileList VALUES (1, 0, 1, 'http://localhost/old.jpg')",
            "INSERT INTO TB_Collection VALUES (1, 'Kept', 0)",
            "INSERT INTO TB_CollectionRefer VALUES (1, 1, 1, 0)",
            "PRAGMA user_version = 1"
    };

    private Context context;
    private File file;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        file = context.getDatabasePath("instant.db");
    }

    @Test
    public void newFileGetsSchemaTwo() {
        int group = InstantDatabase.getInstance(context).getOrCreateGroup("g");
        int key = TestSupport.storePost(context, "https://www.instagram.com/p/new/", "text", group, "http://localhost/1.jpg");
        assertEquals(key, InstantDatabase.getInstance(context).getGroupPosts(group).get(0).getContentsKey());
        assertEquals(2, version());
    }

    @Test
    public void versionOneFileIsUpgradedAndKeepsItsRows() {
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String sql : VERSION_1) {
            old.execSQL(sql);
        }
        old.close();

        InstantDatabase db = InstantDatabase.getInstance(context);
        assertEquals("old text", db.getAllContents().get(0).getText());
        assertEquals(1, db.getFileList(1).size());
        assertEquals(1, db.getCollection(1).getCount());
        assertEquals(2, version());
        int group = db.getOrCreateGroup("g");
        assertEquals(group, db.getOrCreateCollection("Profile", group).getGroupKey());
        int key = TestSupport.storePost(context, "https://www.instagram.com/p/new/", "text", group);
        assertEquals(key, db.getGroupPosts(group).get(0).getContentsKey());
    }

    @Test
    public void ownersGroupsSoftAndHardDeletes() {
        InstantDatabase db = InstantDatabase.getInstance(context);
        int group = db.getOrCreateGroup("g");
        assertTrue(group > 0);
        assertEquals(group, db.getOrCreateGroup("g"));
        int first = TestSupport.storePost(context, "https://www.instagram.com/p/a/", "a", group, "http://localhost/a.jpg");
        int second = TestSupport.storePost(context, "https://www.instagram.com/p/b/", "b", 0, "http://localhost/b.jpg", "http://localhost/b.mp4");
        assertEquals(1, count("TB_Owner"));
        assertEquals(db.getContent(first).getAccount().getOwnerKey(), db.getContent(second).getAccount().getOwnerKey());

        MediaFile unknownType = new MediaFile();
        unknownType.setOrder(9);
        unknownType.setUrl("http://localhost/x");
        unknownType.setType(new MediaType(7));
        assertFalse("foreign keys are enforced", db.insertFile(unknownType, second));

        db.markContentPostDeleted(first);
        assertEquals(1, db.getAllContents().size());
        assertTrue(db.getGroupPosts(group).isEmpty());
        assertNull(db.getActiveContent(first));
        assertEquals("a", db.getContent(first).getText());

        int album = db.getCollectionByName("Album").getCollectionKey();
        assertTrue(db.addContentToCollection(album, second));
        assertTrue(db.deleteContent(second));
        assertNull(db.getContentDetail(second));
        assertTrue(db.getFileList(second).isEmpty());
        assertEquals(0, db.getCollection(album).getCount());

        assertTrue(db.deleteGroup(group));
        assertNull(db.getContentDetail(first));
        assertEquals(0, count("TB_Contents"));
        assertEquals(0, count("TB_GroupDownload"));
    }

    private int version() {
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return raw.getVersion();
        } finally {
            raw.close();
        }
    }

    private long count(String table) {
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(raw, table);
        } finally {
            raw.close();
        }
    }
}
