/*
 * Keeps a local SQLite store of saved posts: owners, contents, each content's ordered media files,
 * user collections linked to contents through a reference table, and download groups. One shared
 * instance wraps a helper that builds or upgrades the schema. Every public reader and both write
 * primitives lock on that helper, open a connection, run one statement, map rows into Post,
 * Account, FeedItem or MediaFile objects, and close the cursor and connection in finally. Writes
 * go through insertRow or execSql, which return false on an SQLiteException instead of throwing.
 * Saving runs owner first, then content, then files; deleting runs from reference and file rows up
 * to the parent row, because foreign keys are enforced.
 */
package io.lanrilix.instant.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import io.lanrilix.instant.IAMan;
import io.lanrilix.instant.media.Account;
import io.lanrilix.instant.media.FeedItem;
import io.lanrilix.instant.media.MediaFile;
import io.lanrilix.instant.media.MediaType;
import io.lanrilix.instant.media.Post;
import io.lanrilix.instant.media.Source;
import io.lanrilix.instant.util.DebugLog;

import java.util.ArrayList;

public class InstantDatabase {

	/**
	 * Besides opening connections, this helper is the monitor every database method synchronizes
	 * on, so reads and writes from different threads run one at a time.
	 */
	private DbHelper dbHelper;
	/**
	 * Created on the first getInstance call; later calls get the same object and their context
	 * argument is never used.
	 */
	private static InstantDatabase instance = null;
	
	public static InstantDatabase getInstance(Context context) {
		if(instance == null) {
			instance = new InstantDatabase(context);
		}
		return instance;
	}
	
	private InstantDatabase(Context context) {
		dbHelper = new DbHelper(context);
		// This first statement is also the first open of the database for writing, so table
		// creation or upgrade runs here, inside the constructor.
		execSql("  PRAGMA foreign_keys = ON;           ");
	}
	
	/**
	 * Names the file and schema version. A fresh install gets the whole version-2 schema from
	 * onCreate, while a version-1 file goes through onUpgrade.
	 */
	private class DbHelper extends SQLiteOpenHelper {
				
		public DbHelper (Context context) {
			// Version 2. A database created at version 1 reaches onUpgrade with oldVersion 1; any
			// later schema change needs a higher number here and a matching case in onUpgrade.
			super(context, "instant.db", null, 2);		
		}
		
		// Every call closes the database, so the PRAGMA in the constructor would only hold for
		// one connection: each reopened connection turns foreign keys on here.
		@Override
		public void onConfigure(SQLiteDatabase db) {
			db.setForeignKeyConstraintsEnabled(true);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {     
			// Every CREATE and seed INSERT runs in one transaction, so the schema is committed
			// only if all of them succeed. A failure is logged and swallowed rather than rethrown.
			try { 
				
				db.beginTransaction();
				
				// TB_SNSType is a lookup table seeded with a single row, key 0. TB_Owner.SNSType
				// references it, so with foreign keys on, an owner whose source kind has no row
				// here fails to insert.
				String createSNSType = 
								"CREATE TABLE TB_SNSType              (                                           SNSType INTEGER PRIMARY KEY,           TypeName TEXT NOT NULL            );                                    ";
										                   
				db.execSQL(createSNSType); 
				
				String insertInstagram =
								" INSERT INTO TB_SNSType (SNSType, TypeName) VALUES  (0, 'INSTAGRAM' );  ";
				
				db.execSQL(insertInstagram);
							
				// UNIQUE (OwnerID, SNSType) makes a second insert of the same owner fail.
				// saveOwner relies on that and reads back the existing key instead of creating a
				// duplicate.
				String createOwner = 
								" CREATE TABLE TB_Owner                                        (                                                                  OwnerKey INTEGER PRIMARY KEY AUTOINCREMENT,                     OwnerID TEXT NOT NULL,                                          SNSType INTEGER NOT NULL,                                       UserName TEXT NULL,                                             FullName TEXT NULL,                                             ProfileURL TEXT NULL,                                                                                                           FOREIGN KEY  (SNSType) REFERENCES TB_SNSType  (SNSType),                                                                        UNIQUE (OwnerID, SNSType)                                    );                                                             ";
						 
				db.execSQL(createOwner);
				
				// TB_ContentsType is seeded with keys 0, 1 and 2 below, and
				// TB_FileList.ContentsType references it. A MediaType kind outside those three
				// keys makes insertFile fail.
				String createContentsType = 
								" CREATE TABLE TB_ContentsType            (                                            ContentsType INTEGER PRIMARY KEY,          TypeName TEXT NOT NULL                   );                                        ";
				
				db.execSQL(createContentsType);
				
				String insertUnknwon =
								"    INSERT INTO TB_ContentsType (ContentsType, TypeName) VALUES  (0, 'UNKNWON');    ";
				
				db.execSQL(insertUnknwon);
				
				String insertImage =
								"    INSERT INTO TB_ContentsType (ContentsType, TypeName) VALUES  (1, 'IMAGE' );     ";
				
				db.execSQL(insertImage);
						
				String insertVideo =
								"    INSERT INTO TB_ContentsType (ContentsType, TypeName) VALUES  (2, 'VIDEO' );     ";
						
				db.execSQL(insertVideo);
				
				// UNIQUE (GroupID) makes insertGroup fail for a group id that is already stored,
				// which getOrCreateGroup treats as the group already existing.
				String createGroupDownload =
								"\tCREATE TABLE TB_GroupDownload\t\t\t\t\t\t(\t\t\t\t\t\t\t\t\t\t\t\t\tGroupKey INTEGER PRIMARY KEY AUTOINCREMENT,\t\t\tGroupID TEXT NOT NULL,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tUNIQUE (GroupID)\t\t\t\t\t\t\t\t\t);\t\t\t\t\t\t\t\t\t\t\t\t";
				
				db.execSQL(createGroupDownload);
				
				// GroupKey is left NULL when insertCollection gets groupKey 0, and the readers'
				// getInt turns that NULL back into 0. Position defaults to 0 because no insert
				// here sets it.
				String createCollection = 
								" CREATE TABLE TB_Collection                                 \t\t\t (                                                             \t\t\t       CollectionKey INTEGER PRIMARY KEY AUTOINCREMENT,        \t\t\t       CollectionName TEXT NOT NULL,                           \t\t\t\t\tPosition INTEGER DEFAULT 0 NOT NULL,\t\t\t\t\t\t\t\t\t\t\tGroupKey INTEGER NULL, \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tFOREIGN KEY (GroupKey) REFERENCES TB_GroupDownload(GroupKey)\t\t );                                                            \t\t\t";
				
				db.execSQL(createCollection);
				
				// OwnerKey cascades, so deleting an owner removes its contents, but TB_FileList
				// and TB_CollectionRefer reference this table without cascade. New rows start with
				// isDownload 0, and DownloadDate must be supplied because it is NOT NULL.
				String createContents = 
								" CREATE TABLE TB_Contents                                   \t\t\t\t\t\t\t (                                                             \t\t\t\t\t\t\t       ContentsKey INTEGER PRIMARY KEY AUTOINCREMENT,          \t\t\t\t\t\t\t       OwnerKey INTGER NOT NULL,                               \t\t\t\t\t\t\t       Caption TEXT NULL,                              \t    \t\t\t\t\t\t\t       OriginURL TEXT NOT NULL,                                \t\t\t\t\t\t\t       ThumbnailURL TEXT NULL,                                 \t\t\t\t\t\t\t       isPostDelete NUMERIC DEFAULT 0 NOT NULL,                \t\t\t\t\t\t\t       isDownloadDelete NUMERIC DEFAULT 0 NOT NULL,            \t\t\t\t\t\t\t       isDownload NUMERIC DEFAULT 0 NOT NULL,                  \t\t\t\t\t\t\t       DownloadDate DATE NOT NULL,                            \t\t\t\t\t\t\t\t       PostDate DATE NULL,                                  \t\t\t\t\t\t\t    \t\tGroupKey INTEGER NULL,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t                                                              \t\t\t\t\t\t\t  \t\t\tFOREIGN KEY  (OwnerKey) REFERENCES TB_Owner (OwnerKey) ON DELETE CASCADE,      \t  \t\t\tFOREIGN KEY (GroupKey) REFERENCES TB_GroupDownload(GroupKey)\t\t\t\t\t\t );                                                           \t\t\t\t\t\t\t    ";
				
				db.execSQL(createContents);
				
				// The primary key (ContentsKey, Position) allows one file per position of a
				// content. Inserting a second file with the same order for the same content fails.
				String createFileList = 
								" CREATE TABLE TB_FileList                                                        (                                                                                        ContentsKey INTEGER,                                                               Position INTEGER,                                                     \t           ContentsType INTEGER NOT NULL,                                                     ContentsURL TEXT NOT NULL,                                                                                                                                            FOREIGN KEY  (ContentsKey) REFERENCES TB_Contents  (ContentsKey),                  FOREIGN KEY  (ContentsType) REFERENCES TB_ContentsType  (ContentsType),                                                                                               PRIMARY KEY  (ContentsKey, Position)          \t                             );                                                                                ";
				
				db.execSQL(createFileList);
				
				// ReferIDX grows with each insert and is what collection readers order and page
				// by. Nothing prevents the same content being referenced twice in one collection.
				String createCollectionRefer = 
				  		" CREATE TABLE TB_CollectionRefer                                                     (                                                                                            ReferIDX INTEGER PRIMARY KEY AUTOINCREMENT,                                            CollectionKey INTEGER NOT NULL,                                                        ContentsKey INTEGER NOT NULL,                                                          Position INTEGER DEFAULT 0 NOT NULL,                                                                                                                                          FOREIGN KEY  (CollectionKey) REFERENCES TB_Collection  (CollectionKey),                FOREIGN KEY  (ContentsKey) REFERENCES TB_Contents  (ContentsKey)                 );                                                                                    ";
				
				db.execSQL(createCollectionRefer);
				
				// Without this mark, endTransaction would discard every statement above.
				db.setTransactionSuccessful();
			}
			catch (Exception e) {
				e.printStackTrace();
				DebugLog.logError("CREATE TABLE Fail..." + e.getLocalizedMessage());	
			} finally {
				db.endTransaction();
			}
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Statements are collected first and executed in the loop below, so the switch only
			// decides which steps apply.
			ArrayList<String> queries = new ArrayList<String>();
			// The cases fall through. oldVersion 1 collects the three version-2 statements and
			// then reaches case 2, which adds nothing; oldVersion 2 collects nothing.
			switch(oldVersion) {
			case 1:
								
				String group = 
								"\tCREATE TABLE TB_GroupDownload\t\t\t\t\t\t(\t\t\t\t\t\t\t\t\t\t\t\t\tGroupKey INTEGER PRIMARY KEY AUTOINCREMENT,\t\t\tGroupID TEXT NOT NULL,\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tUNIQUE (GroupID)\t\t\t\t\t\t\t\t\t);\t\t\t\t\t\t\t\t\t\t\t\t";
				
				queries.add(group);
				
				// The added column has no default, so every content row that existed before the
				// upgrade gets a NULL group, which readers return as group key 0.
				String addColumn1 = 
								"\tALTER TABLE TB_Contents ADD COLUMN GroupKey INTEGER REFERENCES TB_GroupDownload(GroupKey);\t\t";
				
				queries.add(addColumn1);
				
				String addColumn2 =
								"\tALTER TABLE TB_Collection ADD COLUMN GroupKey INTEGER REFERENCES TB_GroupDownload(GroupKey);\t";
				
				queries.add(addColumn2);
				
				oldVersion++;
			case 2:
				
				break;
			}
			
			// Each statement runs on its own, and a failure is logged without stopping the rest.
			// If the CREATE fails, the two ALTERs still run.
			for(int i = 0; i < queries.size(); i++) {
				try {
					db.execSQL(queries.get(i));	
				} catch (Exception e) {
					DebugLog.logError(e.getLocalizedMessage());
				}
			}
			
		}
	}
	
	/**
	 * Runs one statement on a fresh writable connection and closes it afterwards. It returns true
	 * whenever no SQLiteException is thrown, so an UPDATE or DELETE that matches no row still
	 * reports success.
	 */
	private boolean execSql(String sql, Object... bindArgs) {
		// Java monitors are reentrant, so methods that already hold this lock, such as the delete
		// helpers called from deleteContent, can call in without blocking.
		synchronized(dbHelper) {
		SQLiteDatabase db = null;
		try {				
			db = dbHelper.getWritableDatabase();
			db.execSQL(sql, bindArgs);
		} catch (SQLiteException e) {
			e.printStackTrace();	
			DebugLog.logError(e.getLocalizedMessage());
			DebugLog.showDebugToast(e.getLocalizedMessage());
			return false;
		} finally {
			if(db != null) {
				db.close();
			}
		}
		return true;
		}
	}
	
	/**
	 * Inserts one row of column/value pairs. insertOrThrow turns constraint violations, such as a
	 * duplicate unique key or a missing foreign-key parent, into an exception, which becomes false
	 * here.
	 */
	private boolean insertRow(String tableName, ContentValues values) {
		SQLiteDatabase db = null;
		synchronized(dbHelper) {
		try {
			db = dbHelper.getWritableDatabase();
			Log.d("tableName", "tableName : "+tableName);
			db.insertOrThrow(tableName,null,values);
			
		} 
		catch(SQLiteException e) {
			e.printStackTrace();
			DebugLog.logDebug("insert Error with Message :" + e.getLocalizedMessage());
			return false;
		} finally {
			if(db != null) {
				db.close();
			}
		}		
		return true;
		}
	}
	
	/**
	 * Returns the media files of one content, ordered by Position ascending. The result is empty
	 * when the content has no files, does not exist, or the query fails, and callers cannot tell
	 * these cases apart.
	 */
	public ArrayList<MediaFile> getFileList(int contentsKey) {
		synchronized(dbHelper) {
		ArrayList<MediaFile> files = new ArrayList<MediaFile>();
		
		SQLiteDatabase db = null;
		Cursor c = null;
		
		try {
			db = dbHelper.getReadableDatabase();
			
			// contentsKey is an int, so concatenating it into the SQL needs no quoting. For
			// example, 42 produces "WHERE ContentsKey = 42".
			c = db.rawQuery(
					//select 			
									"SELECT \t\t\t\t\t\t\t\t\t\t\t\t\tPosition, ContentsType, ContentsURL\t\t\t\t\t\t\t\tFROM TB_FileList\t\t\t\t\t\t\t\t\t\t\t\tWHERE ContentsKey = " + String.valueOf(contentsKey)
							+" \t\t\tORDER BY Position ASC\t\t\t\t\t\t\t\t\t", null);
			if(c == null) return files;
			if (c.getCount() == 0) return files;
			
			while(c.moveToNext()) {
				
				int position 		= c.getInt(0);
				int contentsType 	= c.getInt(1);
				String url 			= c.getString(2);
										
				// push to list
				MediaFile item = new MediaFile ();
				item.setOrder(position);
				// The stored ContentsType integer, 0 to 2 per the lookup table, is wrapped back
				// into a MediaType.
				item.setType(new MediaType(contentsType));
				item.setUrl(url);
				files.add(item);
			}
			
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if(c != null) c.close();
			if(db != null) db.close();			
		}
					
		return files;
	}
}
	
	/**
	 * Returns one content with its owner, but only if isDownload is 1. The content is returned
	 * whether or not isPostDelete is set, and GroupKey is not read, so the Post's group key stays
	 * unset.
	 */
	public Post getContent(int contentKey) {
		synchronized(dbHelper) {
		Post _return = null;
		
		SQLiteDatabase db = null;
		Cursor c = null;
		
		try {
			db = dbHelper.getReadableDatabase();
			
			// ContentsKey is the primary key, so at most one row matches and the ORDER BY has no
			// effect. The LEFT OUTER JOIN keeps the content even if its owner row is gone, in
			// which case the owner fields read as 0 or null.
			c = db.rawQuery(String.format(
					//select 										
									"SELECT\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tOwner.OwnerKey, Owner.OwnerID, Owner.SNSType, Owner.UserName, Owner.FullName, Owner.ProfileURL,\t\t\t\t\tContents.ContentsKey, Contents.Caption, Contents.OriginURL, Contents.ThumbnailURL, Contents.isDownload,\t\t\tContents.isPostDelete, Contents.isDownloadDelete, Contents.DownloadDate, Contents.PostDate\t\t\t\t\t\tFROM TB_Contents AS Contents LEFT OUTER JOIN TB_Owner AS Owner ON Contents.OwnerKey = Owner.OwnerKey\t\t\tWHERE Contents.ContentsKey = %d AND Contents.isDownload = 1\t\t\t\t\t\t\t\t\t\t\t\t\t\tORDER BY Contents.ContentsKey DESC, Contents.DownloadDate DESC\t\t\t\t\t\t\t\t\t\t\t\t"
							, contentKey), null);
			if(c == null) return _return;
			if (c.getCount() == 0) return _return;
						
			// Only the first row is read; there can be no second one.
			if(c.moveToNext()) {
				int ownerKey 	= c.getInt(0); 
				String ownerID 	= c.getString(1); 
				int snsType 		= c.getInt(2); 
				String userName 		= c.getString(3); 
				String fullName 	= c.getString(4); 
				String profileUrl 	= c.getString(5); 
				
				int contentsKey 	= c.getInt(6); 
				String caption 		= c.getString(7); 
				String originUrl 	= c.getString(8); 
				String thumbUrl 	= c.getString(9); 
				// Only a stored 1 counts as true; the columns default to 0.
				boolean isDownload = c.getInt(10) ==1 ? true : false; 
				boolean isPostDelete = c.getInt(11) == 1 ? true : false; 
				boolean isDownloadDelete = c.getInt(12) ==1 ? true : false; 
				long downloadDate 		= c.getLong(13); 
				// A NULL PostDate is read as 0 by getLong.
				long postDate 		= c.getLong(14);
				
				Account owner = new Account();
				owner.setOwnerKey(ownerKey);
				owner.setOwnerId(ownerID);
				owner.setSource(new Source(snsType));
				owner.setUsername(userName);
				owner.setFullName(fullName);
				owner.setProfilePicUrl(profileUrl);
				
				Post item = new Post();
				item.setAccount(owner);
				item.setContentsKey(contentsKey);
				item.setText(caption);
				item.setLink(originUrl);
				item.setThumbnailUrl(thumbUrl);
				item.setDownload(isDownload);
				item.setPostDelete(isPostDelete);
				item.setDownloadDelete(isDownloadDelete);
				item.setDownloadDate(downloadDate);
				item.setTimestamp(postDate);
								
				_return = item;
			}
			
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if(c != null) c.close();
			if(db != null) db.close();			
		}
					
		return _return;
	}
	}
	
	/**
	 * Like getContent, but it also drops contents with isPostDelete set and reads GroupKey, so a
	 * content outside any group gets group key 0.
	 */
	public Post getActiveContent(int contentKey) {
		synchronized(dbHelper) {
		
		Post _return = null;
		
		SQLiteDatabase db = null;
		Cursor c = null;
		
		try {
			db = dbHelper.getReadableDatabase();
			
			c = db.rawQuery(String.format(
					//select 					
									"SELECT\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tOwner.OwnerKey, Owner.OwnerID, Owner.SNSType, Owner.UserName, Owner.FullName, Owner.ProfileURL,\t\t\t\t\t\t\tContents.ContentsKey, Contents.Caption, Contents.OriginURL, Contents.ThumbnailURL, Contents.isDownload,\t\t\t\t\tContents.isPostDelete, Contents.isDownloadDelete, Contents.DownloadDate, Contents.PostDate, Contents.GroupKey\t\t\tFROM TB_Contents AS Contents LEFT OUTER JOIN TB_Owner AS Owner ON Contents.OwnerKey = Owner.OwnerKey\t\t\t\t\tWHERE Contents.ContentsKey = %d AND Contents.isPostDelete != 1 AND Contents.isDownload = 1\t\t\t\t\t\t\t\tORDER BY Contents.ContentsKey DESC, Contents.DownloadDate DESC\t\t\t\t\t\t\t\t\t\t\t\t\t\t"
							, contentKey), null);
			if(c == null) return _return;
			// Returns null here as well, like the path above it.
			if (c.getCount() == 0) return null;
									
			if(c.moveToNext()) {
				int ownerKey 	= c.getInt(0); 
				String ownerID 	= c.getString(1); 
				int snsType 		= c.getInt(2); 
				String userName 		= c.getString(3); 
				String fullName 	= c.getString(4); 
				String profileUrl 	= c.getString(5); 
				
				int contentsKey 	= c.getInt(6); 
				String caption 		= c.getString(7); 
				String originUrl 	= c.getString(8); 
				String thumbUrl 	= c.getString(9); 
				boolean isDownload = c.getInt(10) ==1 ? true : false; 
				boolean isPostDelete = c.getInt(11) == 1 ? true : false; 
				boolean isDownloadDelete = c.getInt(12) ==1 ? true : false; 
				long downloadDate 		= c.getLong(13); 
				long postDate 		= c.getLong(14);
				int groupKey		= c.getInt(15);
				
				Account owner = new Account();
				owner.setOwnerKey(ownerKey);
				owner.setOwnerId(ownerID);
				owner.setSource(new Source(snsType));
				owner.setUsername(userName);
				owner.setFullName(fullName);
				owner.setProfilePicUrl(profileUrl);
				
				Post item = new Post();
				item.setAccount(owner);
				item.setContentsKey(contentsKey);
				item.setText(caption);
				item.setLink(originUrl);
				item.setThumbnailUrl(thumbUrl);
				item.setDownload(isDownload);
				item.setPostDelete(isPostDelete);
				item.setDownloadDelete(isDownloadDelete);
				item.setDownloadDate(downloadDate);
				item.setTimestamp(postDate);
				item.setGroupKey(groupKey);
								
				_return = item;
			}
			
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if(c != null) c.close();
			if(db != null) db.close();			
		}
					
		return _return;
	}
	}
	
	/**
	 * Lists every content that is downloaded and not post-deleted, newest ContentsKey first.
	 * isDownloadDelete is only copied into each Post and does not filter rows.
	 */
	public ArrayList<Post> getAllContents() {
		synchronized(dbHelper) {
		
		ArrayList<Post> contents = new ArrayList<Post>();
		
		SQLiteDatabase db = null;
		Cursor c = null;
		
		try {
			db = dbHelper.getReadableDatabase();
			
			// Because ContentsKey is unique, ordering by DownloadDate after it never changes the
			// order.
			c = db.rawQuery(
					//select 					
									"SELECT\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tOwner.OwnerKey, Owner.OwnerID, Owner.SNSType, Owner.UserName, Owner.FullName, Owner.ProfileURL,\t\t\t\t\t\t\t\tContents.ContentsKey, Contents.Caption, Contents.OriginURL, Contents.ThumbnailURL, Contents.isDownload,\t\t\t\t\t\tContents.isPostDelete, Contents.isDownloadDelete, Contents.DownloadDate, Contents.PostDate, Contents.GroupKey\t\t\t\tFROM TB_Contents AS Contents LEFT OUTER JOIN TB_Owner AS Owner ON Contents.OwnerKey = Owner.OwnerKey\t\t\t\t\t\tWHERE Contents.isPostDelete != 1 AND Contents.isDownload = 1\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tORDER BY Contents.ContentsKey DESC, Contents.DownloadDate DESC\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"
							, null);
			if(c == null) return contents;
			if (c.getCount() == 0) return contents;						
			
			while(c.moveToNext()) {
			
				int ownerKey 	= c.getInt(0); 
				String ownerID 	= c.getString(1); 
				int snsType 		= c.getInt(2); 
				String userName 		= c.getString(3); 
				String fullName 	= c.getString(4); 
				String profileUrl 	= c.getString(5); 
				
				int contentsKey 	= c.getInt(6); 
				String caption 		= c.getString(7); 
				String originUrl 	= c.getString(8); 
				String thumbUrl 	= c.getString(9); 
				boolean isDownload = c.getInt(10) == 1 ? true : false; 
				boolean isPostDelete = c.getInt(11) == 1 ? true : false; 
				boolean isDownloadDelete = c.getInt(12) == 1 ? true : false; 
				long downloadDate 		= c.getLong(13); 
				long postDate 		= c.getLong(14);
				int groupKey		= c.getInt(15);
				
				Account owner = new Account();
				owner.setOwnerKey(ownerKey);
				owner.setOwnerId(ownerID);
				owner.setSource(new Source(snsType));
				owner.setUsername(userName);
				owner.setFullName(fullName);
				owner.setProfilePicUrl(profileUrl);
				
				Post item = new Post();
				item.setAccount(owner);
				item.setContentsKey(contentsKey);
				item.setText(caption);
				item.setLink(originUrl);
				item.setThumbnailUrl(thumbUrl);
				item.setDownload(isDownload);
				item.setPostDelete(isPostDelete);
				item.setDownloadDelete(isDownloadDelete);
				item.setDownloadDate(downloadDate);
				item.setTimestamp(postDate);
				item.setGroupKey(groupKey);
								
				// push to list
				contents.add(item);
			}
			
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if(c != null) c.close();
			if(db != null) db.close();			
		}
					
		return contents;
	}
	}
	
	/**
	 * Collects the keys of all contents in a group, without checking isDownload or isPostDelete,
	 * so deleteGroup removes hidden and not-yet-downloaded contents too.
	 */
	public ArrayList<Integer> getGroupContentKeys(int groupKey) {
		synchronized(dbHelper) {
		ArrayList<Integer> contentKeys = new ArrayList<Integer>();
		
		SQLiteDatabase db = null;
		Cursor c = null;
		
		try {
			db = dbHelper.getReadableDatabase();
			
			c = db.rawQuery(
					// select
									"SELECT\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tContentsKey \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tFROM TB_Contents \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tWHERE GroupKey = " + String.valueOf(groupKey)
							+ "\t\t\t\t\t\t\t\t\t\t\t\t\t\t", null);
			if(c == null) return contentKeys;
			if (c.getCount() == 0) return contentKeys;
												while(c.moveToNext()) {
				int contentsKey 	= c.getInt(0); 				
				contentKeys.add(contentsKey);
			}
			
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if(c != null) c.close();
			if(db != null) db.close();			
		}
					
		return contentKeys;
	}
	}	
	
	/**
	 * Returns one collection with its reference count and a cover post, or null if the key does
	 * not exist or the query fails.
	 */
	public FeedItem getCollection(int collectionKey) {
		synchronized(dbHelper) {
		
		FeedItem _return = null;
		
		SQLiteDatabase db = null;
		Cursor c = null;
		
		try {
			db = dbHelper.getReadableDatabase();
			
			// GROUP BY folds each collection to one row. COUNT(Contents.ContentsKey) skips NULL,
			// so references whose content row is missing are not counted. With a single min()
			// aggregate, SQLite takes the bare Contents columns from the row with the smallest
			// ReferIDX. For example, references 5 to content 12 and 7 to content 9 give a count of
			// 2 and a cover of content 12.
			c = db.rawQuery(String.format(
					// select	 									
									"\tSELECT COUNT(Contents.ContentsKey),Collection.CollectionKey, Collection.CollectionName, Collection.Position, Collection.GroupKey,\t\tContents.ContentsKey, Contents.Caption, Contents.OriginURL, Contents.ThumbnailURL, Contents.isDownload,\t\t\t\t\t\t\t\t\t\t\t\tContents.isPostDelete, Contents.isDownloadDelete, Contents.DownloadDate, Contents.PostDate, MIN(Refer.ReferIDX)\t\t\t\t\t\t\t\t\t\tFrom TB_Collection AS Collection LEFT OUTER JOIN TB_CollectionRefer AS Refer ON Collection.CollectionKey = Refer.CollectionKey\t\t \t\t\t\t\tLEFT OUTER JOIN TB_Contents AS Contents ON Refer.ContentsKey = Contents.ContentsKey\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tWHERE Collection.CollectionKey = %d\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tGROUP BY Collection.CollectionKey\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tORDER BY  Collection.CollectionKey DESC, Refer.ReferIDX ASC\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"
							, collectionKey), null);
			if(c == null) return _return;
			// No row means no collection has this key; a collection with no references still
			// returns one row, with count 0.
			if(!c.moveToNext()) return _return;
			
			
					
			_return = new FeedItem();
			
			// get info
			int count 		= c.getInt(0);
			int key 	= c.getInt(1);
			String label 	= c.getString(2);
			int order 		= c.getInt(3);
			int groupKey		= c.getInt(4);
													
			// push to Feeditem list
			_return.setCount(count);
			_return.setCollectionKey(key);
			_return.setLabel(label);
			_return.setOrder(order);
			// A NULL GroupKey, as for a collection created without a group, is read as 0.
			_return.setGroupKey(groupKey);
			
			int contentsKey 	= c.getInt(5); 
			String caption 		= c.getString(6); 
			String originUrl 	= c.getString(7); 
			String thumbUrl 	= c.getString(8); 
			boolean isDownload = c.getInt(9) == 1 ? true : false; 
			boolean isPostDelete = c.getInt(10) == 1 ? true : false; 
			boolean isDownloadDelete = c.getInt(11) == 1 ? true : false; 
			long downloadDate 		= c.getLong(12); 
			long postDate 		= c.getLong(13);
			
			// An empty collection has NULL content columns, so contentsKey reads 0 and there is no
			// cover. A content with a null caption or thumbnail is also left without a cover even
			// though it exists. The cover Post carries no Account.
			if( contentsKey == 0 || caption == null || originUrl == null || thumbUrl == null) {
				_return.setPost(null);
			} else {
				Post item = new Post();
				item.setContentsKey(contentsKey);
				item.setText(caption);
				item.setLink(originUrl);
				item.setThumbnailUrl(thumbUrl);
				item.setDownload(isDownload);
				item.setPostDelete(isPostDelete);
				item.setDownloadDelete(isDownloadDelete);
				item.setDownloadDate(downloadDate);
				item.setTimestamp(postDate);
								
				_return.setPost(item);	
			}
			
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if(c != null) c.close();
			if(db != null) db.close();			
		}
					
		return _return;
	}
	}	
	
	/**
	 * Applies the same per-collection query as getCollection to every collection, newest key
	 * first, including empty ones with count 0.
	 */
	public ArrayList<FeedItem> getAllCollections() {
		synchronized(dbHelper) {
		
		ArrayList<FeedItem> list = new ArrayList<FeedItem>();
		
		SQLiteDatabase db = null;
		Cursor c = null;
		
		try {
			db = dbHelper.getReadableDatabase();
			
			// An ORDER BY on Refer.ReferIDX after GROUP BY cannot reorder collections with
			// different keys; the cover choice comes from MIN(Refer.ReferIDX).
			c = db.rawQuery(
					//select 					
									"\tSELECT COUNT(Contents.ContentsKey), Collection.CollectionKey, Collection.CollectionName, Collection.Position, Collection.GroupKey, \t\t\t\tContents.ContentsKey, Contents.Caption, Contents.OriginURL, Contents.ThumbnailURL, Contents.isDownload,\t\t\t\t\t\t\t\t\t\t\t\t\t\tContents.isPostDelete, Contents.isDownloadDelete, Contents.DownloadDate, Contents.PostDate, MIN(Refer.ReferIDX)\t\t\t\t\t\t\t\t\t\t\t\tFrom TB_Collection AS Collection LEFT OUTER JOIN TB_CollectionRefer AS Refer ON Collection.CollectionKey = Refer.CollectionKey\t\t \t\t\t\t\t\t\tLEFT OUTER JOIN TB_Contents AS Contents ON Refer.ContentsKey = Contents.ContentsKey\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tGROUP BY Collection.CollectionKey\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tORDER BY  Collection.CollectionKey DESC, Refer.ReferIDX ASC\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"
							, null);
			if(c == null) return list;
			if (c.getCount() == 0) return list;
												for(int i = 0; c.moveToNext(); i++) {
					
				FeedItem item = new FeedItem();
				
				// get info
				int count 		= c.getInt(0);
				int key 	= c.getInt(1);
				String label 	= c.getString(2);
				int order 		= c.getInt(3);
				int groupKey		= c.getInt(4);
														
				// push to Feeditem list
				item.setCount(count);
				item.setCollectionKey(key);
				item.setLabel(label);
				item.setOrder(order);
				item.setGroupKey(groupKey);
				
				int contentsKey 	= c.getInt(5); 
				String caption 		= c.getString(6); 
				String originUrl 	= c.getString(7); 
				String thumbUrl 	= c.getString(8); 
				boolean isDownload = c.getInt(9) == 1 ? true : false; 
				boolean isPostDelete = c.getInt(10) == 1 ? true : false; 
				boolean isDownloadDelete = c.getInt(11) == 1 ? true : false; 
				long downloadDate 		= c.getLong(12); 
				long postDate 		= c.getLong(13);
				
				if( contentsKey == 0 || caption == null || originUrl == null || thumbUrl == null) {
					item.setPost(null);
				} else {
					Post content_item = new Post();
					content_item.setContentsKey(contentsKey);
					content_item.setText(caption);
					content_item.setLink(originUrl);
					content_item.setThumbnailUrl(thumbUrl);
					content_item.setDownload(isDownload);
					content_item.setPostDelete(isPostDelete);
					content_item.setDownloadDelete(isDownloadDelete);
					content_item.setDownloadDate(downloadDate);
					content_item.setTimestamp(postDate);
									
					item.setPost(content_item);	
				}
				list.add(item);
			}
			
		} catch (SQLiteException e) {
			e.printStackTrace();
			// Unlike the other list readers, this one returns null rather than an empty list when
			// the query fails, so callers must check for null.
			return null;
		} finally {
			if(c != null) c.close();
			if(db != null) db.close();			
		}
					
		return list;
	}
	}	
	
	public ArrayList<FeedItem> getCollectionsAfter(int collectionKey) {
		synchronized(dbHelper) {
		ArrayList<FeedItem> list = new ArrayList<FeedItem>();
		
		SQLiteDatabase db = null;
		Cursor c = null;
		
		try {
			db = dbHelper.getReadableDatabase();
			
			// This select has no Collection.GroupKey column, so every content column sits one
			// index lower than in getCollection and getAllCollections, and the group key is never set. Only
			// collections with a key strictly greater than collectionKey are returned, newest
			// first.
			c = db.rawQuery(String.format(
					//select 					
									"\tSELECT COUNT(Contents.ContentsKey),Collection.CollectionKey, Collection.CollectionName, Collection.Position, \t\t\tContents.ContentsKey, Contents.Caption, Contents.OriginURL, Contents.ThumbnailURL, Contents.isDownload,\t\t\t\t\t\t\t\t\t\tContents.isPostDelete, Contents.isDownloadDelete, Contents.DownloadDate, Contents.PostDate, MIN(Refer.ReferIDX)\t\t\t\t\t\t\t\tFrom TB_Collection AS Collection LEFT OUTER JOIN TB_CollectionRefer AS Refer ON Collection.CollectionKey = Refer.CollectionKey\t\t \t\t\tLEFT OUTER JOIN TB_Contents AS Contents ON Refer.ContentsKey = Contents.ContentsKey\t\t\t\t\t\t\t\t\t\t\t\t\t\tWHERE Collection.CollectionKey > %d\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tGROUP BY Collection.CollectionKey\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tORDER BY  Collection.CollectionKey DESC, Refer.ReferIDX ASC\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"
							, collectionKey), null);
			if(c == null) return list;
			if (c.getCount() == 0) return list;
												for(int i = 0; c.moveToNext(); i++) {
					
				FeedItem item = new FeedItem();
				
				// get info
				int count 		= c.getInt(0);
				int key 	= c.getInt(1);
				String label 	= c.getString(2);
				int order 		= c.getInt(3);
														
				// push to Feeditem list
				item.setCount(count);
				item.setCollectionKey(key);
				item.setLabel(label);
				item.setOrder(order);
				
				// With no GroupKey column in this select, index 4 is already the content key, not
				// the group key read at this index in getAllCollections.
				int contentsKey 	= c.getInt(4); 
				String caption 		= c.getString(5); 
				String originUrl 	= c.getString(6); 
				String thumbUrl 	= c.getString(7); 
				boolean isDownload = c.getInt(8) == 1 ? true : false; 
				boolean isPostDelete = c.getInt(9) == 1 ? true : false; 
				boolean isDownloadDelete = c.getInt(10) == 1 ? true : false; 
				long downloadDate 		= c.getLong(11); 
				long postDate 		= c.getLong(12);
				
				if( contentsKey == 0 || caption == null || originUrl == null || thumbUrl == null) {
					item.setPost(null);
				} else {
					Post content_item = new Post();
					content_item.setContentsKey(contentsKey);
					content_item.setText(caption);
					content_item.setLink(originUrl);
					content_item.setThumbnailUrl(thumbUrl);
					content_item.setDownload(isDownload);
					content_item.setPostDelete(isPostDelete);
					content_item.setDownloadDelete(isDownloadDelete);
					content_item.setDownloadDate(downloadDate);
					content_item.setTimestamp(postDate);
									
					item.setPost(content_item);	
				}
				list.add(item);
			}
			
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if(c != null) c.close();
			if(db != null) db.close();			
		}
					
		return list;
	}
	}	
	
	/**
	 * Returns one Post per reference in the collection, in the order the references were added. A
	 * content added twice appears twice, and no download or delete flag filters the rows.
	 */
	public ArrayList<Post> getCollectionContents(int collectionKey) {
		synchronized(dbHelper) {
		ArrayList<Post> list = new ArrayList<Post>();
		
		SQLiteDatabase db = null;
		Cursor c = null;
		
		try {
			String query = String.format(
					//select 					
									"\tSELECT \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t \t\t\t\t\t\t\tContents.ContentsKey, Contents.Caption, Contents.OriginURL, Contents.ThumbnailURL, Contents.isDownload,\t\t\t\t\t\t\t\t\t\tContents.isPostDelete, Contents.isDownloadDelete, Contents.DownloadDate, Contents.PostDate, Refer.ReferIDX, Refer.Position\t\t\t\t\tFrom TB_CollectionRefer AS Refer \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t \t\t\tLEFT OUTER JOIN TB_Contents AS Contents ON Refer.ContentsKey = Contents.ContentsKey\t\t\t\t\t\t\t\t\t\t\t\t\t\tWHERE Refer.CollectionKey = %d\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tORDER BY Refer.ReferIDX ASC\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"
							, collectionKey);
			db = dbHelper.getReadableDatabase();
			// The LEFT OUTER JOIN keeps a reference whose content row is missing; that Post then
			// has contents key 0 and null text and links.
			c = db.rawQuery(query, null);
			
					
			if(c == null) return list;
			if (c.getCount() == 0) return list;
												
			while(c.moveToNext()) {
					
				// get info
				int contentsKey 	= c.getInt(0); 
				String caption 		= c.getString(1); 
				String originUrl 	= c.getString(2); 
				String thumbUrl 	= c.getString(3); 
				boolean isDownload = c.getInt(4) == 1 ? true : false; 
				boolean isPostDelete = c.getInt(5) == 1 ? true : false; 
				boolean isDownloadDelete = c.getInt(6) == 1 ? true : false; 
				long downloadDate 		= c.getLong(7); 
				long postDate 		= c.getLong(8);
				// The reference index is stored on each Post so that a caller can later remove
				// exactly this link with deleteReferByIdx or page onwards with
				// getCollectionContentsAfter.
				int referIdx = c.getInt(9);
				// Refer.Position is selected and read but not stored; ordering relies on ReferIDX
				// alone.
				c.getInt(10);
									
				Post item = new Post();
				item.setContentsKey(contentsKey);
				item.setText(caption);
				item.setLink(originUrl);
				item.setThumbnailUrl(thumbUrl);
				item.setDownload(isDownload);
				item.setPostDelete(isPostDelete);
				item.setDownloadDelete(isDownloadDelete);
				item.setDownloadDate(downloadDate);
				item.setTimestamp(postDate);
				item.setReferIdx(referIdx);
					
				list.add(item);
			}
			
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if(c != null) c.close();
			if(db != null) db.close();			
		}
					
		return list;		
	}
	}	
	
	/**
	 * Same mapping as getCollectionContents, restricted to references added after referIdx. With
	 * references 3, 8 and 15 and referIdx 8, only 15 is returned; referIdx 0 returns all of them,
	 * since AUTOINCREMENT keys start at 1.
	 */
	public ArrayList<Post> getCollectionContentsAfter(int collectionKey, int referIdx) {
		synchronized(dbHelper) {
		ArrayList<Post> list = new ArrayList<Post>();
		
		SQLiteDatabase db = null;
		Cursor c = null;
		
		try {
			String query = String.format(
					//select 					
									"\tSELECT \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t \t\t\t\t\t\t\tContents.ContentsKey, Contents.Caption, Contents.OriginURL, Contents.ThumbnailURL, Contents.isDownload,\t\t\t\t\t\t\t\t\t\tContents.isPostDelete, Contents.isDownloadDelete, Contents.DownloadDate, Contents.PostDate, Refer.ReferIDX, Refer.Position\t\t\t\t\tFrom TB_CollectionRefer AS Refer \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t \t\t\tLEFT OUTER JOIN TB_Contents AS Contents ON Refer.ContentsKey = Contents.ContentsKey\t\t\t\t\t\t\t\t\t\t\t\t\t\tWHERE Refer.CollectionKey = %d AND Refer.ReferIDX > %d\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t    \tORDER BY Refer.ReferIDX ASC\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"
							, collectionKey, referIdx);
			db = dbHelper.getReadableDatabase();
			c = db.rawQuery(query, null);			
					
			if(c == null) return list;
			if (c.getCount() == 0) return list;
												
			while(c.moveToNext()) {
					
				// get info
				int contentsKey 	= c.getInt(0); 
				String caption 		= c.getString(1); 
				String originUrl 	= c.getString(2); 
				String thumbUrl 	= c.getString(3); 
				boolean isDownload = c.getInt(4) == 1 ? true : false; 
				boolean isPostDelete = c.getInt(5) == 1 ? true : false; 
				boolean isDownloadDelete = c.getInt(6) == 1 ? true : false; 
				long downloadDate 		= c.getLong(7); 
				long postDate 		= c.getLong(8);
				int idx = c.getInt(9);
				c.getInt(10);
									
				Post item = new Post();
				item.setContentsKey(contentsKey);
				item.setText(caption);
				item.setLink(originUrl);
				item.setThumbnailUrl(thumbUrl);
				item.setDownload(isDownload);
				item.setPostDelete(isPostDelete);
				item.setDownloadDelete(isDownloadDelete);
				item.setDownloadDate(downloadDate);
				item.setTimestamp(postDate);
				item.setReferIdx(idx);
					
				list.add(item);
			}
			
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if(c != null) c.close();
			if(db != null) db.close();			
		}
					
		return list;		
	}
	}	
	
	/**
	 * Returns one content with its owner and group key in any state, whether downloaded or
	 * post-deleted. It is null only when the key does not exist or the query fails.
	 */
	public Post getContentDetail(int contentKey) {
		synchronized(dbHelper) {
		
		Post _return = null;
		
		SQLiteDatabase db = null;
		Cursor c = null;
		
		try {
			db = dbHelper.getReadableDatabase();
			
			c = db.rawQuery(
					//select 					
									"SELECT\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tOwner.OwnerKey, Owner.OwnerID, Owner.SNSType, Owner.UserName, Owner.FullName, Owner.ProfileURL,\t\t\t\t\t\t\tContents.ContentsKey, Contents.Caption, Contents.OriginURL, Contents.ThumbnailURL, Contents.isDownload,\t\t\t\t\tContents.isPostDelete, Contents.isDownloadDelete, Contents.DownloadDate, Contents.PostDate, Contents.GroupKey\t\t\tFROM TB_Contents AS Contents LEFT OUTER JOIN TB_Owner AS Owner ON Contents.OwnerKey = Owner.OwnerKey\t\t\t\t\tWHERE Contents.ContentsKey = " + String.valueOf(contentKey)
							+" \t\t\t\t\t\t\t\t\t\t\t\t\t\tORDER BY Owner.OwnerKey DESC, Contents.DownloadDate DESC\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t", null);
			if(c == null) return _return;
			// This select always has 16 columns whether or not a row matched, so a missing key
			// passes this check and is caught by moveToNext returning false.
			if (c.getColumnCount() == 0) return _return;
									
			if(c.moveToNext()) {
				int ownerKey 	= c.getInt(0); 
				String ownerID 	= c.getString(1); 
				int snsType 		= c.getInt(2); 
				String userName 		= c.getString(3); 
				String fullName 	= c.getString(4); 
				String profileUrl 	= c.getString(5); 
				
				int contentsKey 	= c.getInt(6); 
				String caption 		= c.getString(7); 
				String originUrl 	= c.getString(8); 
				String thumbUrl 	= c.getString(9); 
				boolean isDownload = c.getInt(10) == 1 ? true : false; 
				boolean isPostDelete = c.getInt(11) == 1 ? true : false; 
				boolean isDownloadDelete = c.getInt(12) == 1 ? true : false; 
				long downloadDate 		= c.getLong(13); 
				long postDate 		= c.getLong(14);
				int groupKey		= c.getInt(15);
				
				Account owner = new Account();
				owner.setOwnerKey(ownerKey);
				owner.setOwnerId(ownerID);
				owner.setSource(new Source(snsType));
				owner.setUsername(userName);
				owner.setFullName(fullName);
				owner.setProfilePicUrl(profileUrl);
				
				Post item = new Post();
				item.setAccount(owner);
				item.setContentsKey(contentsKey);
				item.setText(caption);
				item.setLink(originUrl);
				item.setThumbnailUrl(thumbUrl);
				item.setDownload(isDownload);
				item.setPostDelete(isPostDelete);
				item.setDownloadDelete(isDownloadDelete);
				item.setDownloadDate(downloadDate);
				item.setTimestamp(postDate);
				item.setGroupKey(groupKey);
								
				_return = item;
			}
			
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if(c != null) c.close();
			if(db != null) db.close();			
		}
					
		return _return;
	}
	}
	
	/**
	 * Inserts the owner if it is new, then reads back its key and sets it on the passed object,
	 * which is returned. For an owner already stored, the insert fails on UNIQUE (OwnerID,
	 * SNSType) and its stored names and picture are not updated. Null is returned if the lookup
	 * finds nothing.
	 */
	public Account saveOwner(Account owner) {
		synchronized(dbHelper) {
		
		Account _return = null;
		
		// insertRow takes the same dbHelper lock again, which is allowed because the lock is
		// already held by this thread.
		boolean insertRet = insertOwner(owner);
		
		if(insertRet == false) {
			DebugLog.logDebug("ownerinfo Insert fail");
		}
		
		SQLiteDatabase db = null;
		Cursor c = null;
		
		try {
			db = dbHelper.getReadableDatabase();
			// LIKE makes the OwnerID match case-insensitive for ASCII and treats % and _ in an id
			// as wildcards. The SNSType is concatenated as an int, and the newest OwnerKey wins if
			// more than one row matches.
			final String ql = "SELECT OwnerKey From 'TB_Owner' \t\t\t\t\t\t WHERE OwnerID LIKE ? AND SNSType = " + String.valueOf(owner.getSource().getKind())
					+" ORDER BY OwnerKey DESC \t\t\t\t\t\t\t\t LIMIT 1\t\t\t\t\t\t\t\t\t\t\t\t";
						DebugLog.logDebug(ql);
						// String.valueOf turns a null owner id into the text "null" before
						// binding.
						c = db.rawQuery(ql, new String[] { String.valueOf(owner.getOwnerId()) });			
			if(c == null) return _return;
			if (c.getColumnCount() == 0) return _return;
						
			if(c.moveToNext()) {
				int ownerKey = c.getInt(0);				
				owner.setOwnerKey(ownerKey);
				_return = owner;
			}
			
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if(c != null) c.close();
			if(db != null) db.close();			
		}
					
		return _return;
	}
	}
	
	/**
	 * Inserts a new content row and returns the same Post with its new key set, or null if the
	 * insert or lookup fails. The Post must already carry an owner with its key, as saveOwner
	 * sets. groupKey 0 stores no group.
	 */
	public Post saveContent(Post strippedContent, int groupKey) {
		synchronized(dbHelper) {
		Post _return = null;
		
		boolean insertRet = insertContent(strippedContent, groupKey);
				
		if(insertRet == false) {
			DebugLog.logError("Contents Insert Fail...");
			return _return;
		}
		
		SQLiteDatabase db = null;
		Cursor c = null;
		
		try {
			db = dbHelper.getReadableDatabase();
			
			// OriginURL has no unique constraint, so saving one link twice creates two rows. Under
			// the lock, the highest matching ContentsKey is the row just inserted.
			final String ql = "SELECT ContentsKey From 'TB_Contents' \t\t\t \t WHERE OriginURL LIKE ? \t\tORDER BY ContentsKey DESC\t\t\t\t\t\t\t\t\t LIMIT 1\t\t\t\t\t\t\t\t\t\t\t\t\t\t";
						DebugLog.logDebug(ql);
						c = db.rawQuery(ql, new String[] { String.valueOf(strippedContent.getLink()) });			
			if(c == null) return _return;
			if (c.getColumnCount() == 0) return _return;
						
			if(c.moveToNext()) {
				int contentKey = c.getInt(0);				
				
				strippedContent.setContentsKey(contentKey);
				_return = strippedContent;
			}
			
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if(c != null) c.close();
			if(db != null) db.close();			
		}
					
		return _return;
	}
	}
	
	/**
	 * Delegates with groupKey 0, which skips the group lookup, so every call inserts a new
	 * collection and then returns the newest one whose name matches.
	 */
	public FeedItem getCollectionByName(String name) {
		return getOrCreateCollection(name, 0);
	}
	
	/**
	 * With a nonzero groupKey, an existing collection of that group is returned without inserting
	 * anything. Otherwise a collection is inserted and read back by name. The returned item never
	 * has a cover post.
	 */
	public FeedItem getOrCreateCollection(String collectionName, int groupKey) {
		synchronized(dbHelper) {
		FeedItem _return = null;
		if(groupKey != 0) {
			_return = getCollectionByGroup(groupKey);
			if(_return != null) return _return;
		}
		boolean insertRet = insertCollection(collectionName, groupKey);		
		if(insertRet == false) {
			DebugLog.logError("Collection Insert Fail...");
			return _return;
		}
		
		SQLiteDatabase db = null;
		Cursor c = null;
		
		try {
			db = dbHelper.getReadableDatabase();
			
			// LIKE matches the name case-insensitively for ASCII, and the highest matching key is
			// the collection just inserted.
			c = db.rawQuery(
					// select
									"SELECT CollectionKey From TB_Collection\t\t\t \t WHERE CollectionName LIKE ? ORDER BY CollectionKey DESC\t\t\t\t\t\t\t\t\t\t LIMIT 1\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"
							, new String[] { String.valueOf(collectionName) });
			if(c == null) return _return;
			if (c.getColumnCount() == 0) return _return;
												if(c.moveToNext()) {
				int collectionKey = c.getInt(0);				
				
				_return = new FeedItem();
				// count and order are not set here.
				_return.setCollectionKey(collectionKey);
				_return.setLabel(collectionName);
				_return.setPost(null);
				_return.setGroupKey(groupKey);
			}
			
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if(c != null) c.close();
			if(db != null) db.close();			
		}
					
		return _return;
	}
	}
	
	/**
	 * Returns the key of the group with this id, creating it first if it is new. 0 means the
	 * lookup failed or found nothing, and insertContent and insertCollection take 0 to mean "no
	 * group".
	 */
	public int getOrCreateGroup(String groupId) {
		synchronized(dbHelper) {
		int _return = 0;
		// A repeated id fails on UNIQUE (GroupID); the select below then finds the existing row.
		if(insertGroup(groupId) == false) {
			DebugLog.logDebug("Already group ID...");
		}
		
		SQLiteDatabase db = null;
		Cursor c = null;
		
		try {
			db = dbHelper.getReadableDatabase();
			
			// Unlike the owner and collection lookups, the group id is matched with =, which is
			// exact and case-sensitive.
			c = db.rawQuery(
					// select
									"SELECT GroupKey From TB_GroupDownload\t\t\t \t WHERE GroupID = ?\t\t\t\t\t\t\t\t LIMIT 1\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"
							, new String[] { String.valueOf(groupId) });
			if(c == null) return _return;
			if (c.getColumnCount() == 0) return _return;
												if(c.moveToNext()) {
				int groupKey = c.getInt(0);			
				return groupKey;
			}
			
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if(c != null) c.close();
			if(db != null) db.close();			
		}
					
		return _return;
	}
	}
	
	// callers already hold the dbHelper lock
	private FeedItem getCollectionByGroup(int groupKey) {
		// Returns the first collection found with this group key, or null if there is none. LIMIT
		// 1 without ORDER BY leaves the choice unspecified when several collections share a group.
		FeedItem _return = null; 
		
		SQLiteDatabase db = null;
		Cursor c = null;
		
		try {
			db = dbHelper.getReadableDatabase();
			
			c = db.rawQuery(
					// select
									"SELECT CollectionKey, CollectionName From TB_Collection\t\t\t \t WHERE GroupKey = " + String.valueOf(groupKey)
							+"\t\t\t\t\t\t\t\t LIMIT 1\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"
							, null);
			if(c == null) return _return;
			if (c.getColumnCount() == 0) return _return;
												if(c.moveToNext()) {
				int collectionKey = c.getInt(0);			
				String collectionName = c.getString(1);
				
				_return = new FeedItem();
				_return.setCollectionKey(collectionKey);
				_return.setLabel(collectionName);
				_return.setPost(null);
				_return.setGroupKey(groupKey);
			}
			
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if(c != null) c.close();
			if(db != null) db.close();			
		}
					
		return _return;
	}
	
	/**
	 * Same as getAllContents, restricted to one group: downloaded, not post-deleted, newest key
	 * first. A group key of 0 matches nothing, since rows without a group hold NULL.
	 */
	public ArrayList<Post> getGroupPosts(int groupKey) {
		synchronized(dbHelper) {
		ArrayList<Post> contents = new ArrayList<Post>();
		
		SQLiteDatabase db = null;
		Cursor c = null;
		
		try {
			db = dbHelper.getReadableDatabase();
			
			c = db.rawQuery(
					//select 					
									"SELECT\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tOwner.OwnerKey, Owner.OwnerID, Owner.SNSType, Owner.UserName, Owner.FullName, Owner.ProfileURL,\t\t\t\t\t\t\t\tContents.ContentsKey, Contents.Caption, Contents.OriginURL, Contents.ThumbnailURL, Contents.isDownload,\t\t\t\t\t\tContents.isPostDelete, Contents.isDownloadDelete, Contents.DownloadDate, Contents.PostDate, Contents.GroupKey\t\t\t\tFROM TB_Contents AS Contents LEFT OUTER JOIN TB_Owner AS Owner ON Contents.OwnerKey = Owner.OwnerKey\t\t\t\t\t\tWHERE Contents.isPostDelete != 1 AND Contents.isDownload = 1 AND Contents.GroupKey = " + String.valueOf(groupKey)
							+" \t\tORDER BY Contents.ContentsKey DESC, Contents.DownloadDate DESC\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"
							, null);
			if(c == null) return contents;
			if (c.getCount() == 0) return contents;
			
			
			while(c.moveToNext()) {
				
				int ownerKey 	= c.getInt(0); 
				String ownerID 	= c.getString(1); 
				int snsType 		= c.getInt(2); 
				String userName 		= c.getString(3); 
				String fullName 	= c.getString(4); 
				String profileUrl 	= c.getString(5); 
				
				int contentsKey 	= c.getInt(6); 
				String caption 		= c.getString(7); 
				String originUrl 	= c.getString(8); 
				String thumbUrl 	= c.getString(9); 
				boolean isDownload = c.getInt(10) == 1 ? true : false; 
				boolean isPostDelete = c.getInt(11) == 1 ? true : false; 
				boolean isDownloadDelete = c.getInt(12) == 1 ? true : false; 
				long downloadDate 		= c.getLong(13); 
				long postDate 		= c.getLong(14);
				int groupKeyValue		= c.getInt(15);
				
				Account owner = new Account();
				owner.setOwnerKey(ownerKey);
				owner.setOwnerId(ownerID);
				owner.setSource(new Source(snsType));
				owner.setUsername(userName);
				owner.setFullName(fullName);
				owner.setProfilePicUrl(profileUrl);
				
				Post item = new Post();
				item.setAccount(owner);
				item.setContentsKey(contentsKey);
				item.setText(caption);
				item.setLink(originUrl);
				item.setThumbnailUrl(thumbUrl);
				item.setDownload(isDownload);
				item.setPostDelete(isPostDelete);
				item.setDownloadDelete(isDownloadDelete);
				item.setDownloadDate(downloadDate);
				item.setTimestamp(postDate);
				item.setGroupKey(groupKeyValue);
								
				// push to list
				contents.add(item);
			}
			
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if(c != null) c.close();
			if(db != null) db.close();			
		}
					
		return contents;
	}
	}
	
	/**
	 * getSource() must be non-null, and its kind must exist in TB_SNSType, or the insert fails.
	 */
	private boolean insertOwner(Account owner) {	
		
		ContentValues dbValues = new ContentValues();
		
		dbValues.put("OwnerID", owner.getOwnerId());
		dbValues.put("SNSType", owner.getSource().getKind());
		dbValues.put("UserName", owner.getUsername());
		dbValues.put("FullName", owner.getFullName());
		dbValues.put("ProfileURL", owner.getProfilePicUrl());
		
		return insertRow("TB_Owner", dbValues);
	}
	
	/**
	 * New rows take isDownload = 0 from the column default. getContent, getActiveContent,
	 * getAllContents and getGroupPosts skip them until markContentDownloaded sets it. Requires
	 * content.getAccount() with its key set, as saveOwner returns it. DownloadDate is written in
	 * seconds from IAMan.currentTimeSeconds().
	 */
	public boolean insertContent(Post content, int groupKey) {
		
		ContentValues dbValues = new ContentValues();
		
		dbValues.put("OwnerKey", content.getAccount().getOwnerKey());
		dbValues.put("Caption", content.getText());
		dbValues.put("OriginURL", content.getLink());
		dbValues.put("ThumbnailURL", content.getThumbnailUrl());
		dbValues.put("DownloadDate", IAMan.currentTimeSeconds());
		dbValues.put("PostDate", content.getTimestamp());
		
		if(groupKey != 0) {
			dbValues.put("GroupKey", groupKey);
		}
		
		return insertRow("TB_Contents", dbValues);
	}
	
	/**
	 * The order must be unique within the content, because of the (ContentsKey, Position) primary
	 * key, and contentsKey must refer to an existing content, or this returns false.
	 */
	public boolean insertFile(MediaFile file, int contentsKey) {
		
		ContentValues dbValues = new ContentValues();
		
		dbValues.put("ContentsKey", contentsKey);
		dbValues.put("Position", file.getOrder());
		dbValues.put("ContentsType", file.getType().getKind());
		dbValues.put("ContentsURL", file.getUrl());
		
		return insertRow("TB_FileList", dbValues);
	}
	
	/**
	 * Only inserts and does not return the new key; getOrCreateCollection reads the key back by
	 * name.
	 */
	public boolean insertCollection(String name, int groupKey) {
		
		ContentValues dbValues = new ContentValues();
		
		dbValues.put("CollectionName", name);
		if(groupKey != 0) {
			dbValues.put("GroupKey",groupKey);
		}
				
		return insertRow("TB_Collection", dbValues);
	}
	
	public boolean addContentToCollection(int collectionKey, int contentsKey) {
		
		// References added this way all get position 0; readers order them by ReferIDX, which
		// follows the insertion order.
		return addCollectionRefer(collectionKey, contentsKey, 0);
	}
	
	/**
	 * Both keys must exist in their parent tables, because foreign keys are on. The same pair can
	 * be inserted more than once.
	 */
	public boolean addCollectionRefer(int collectionKey, int contentsKey, int position) {
		ContentValues dbValues = new ContentValues();
		
		dbValues.put("CollectionKey", collectionKey);
		dbValues.put("ContentsKey", contentsKey);
		dbValues.put("Position", position);
		
		return insertRow("TB_CollectionRefer", dbValues);
	}
	
	public boolean insertGroup(String groupId) {
		
		ContentValues dbValues = new ContentValues();
		
		dbValues.put("GroupID", groupId);
		
		return insertRow("TB_GroupDownload", dbValues);
	}		
	
	public boolean updateOwnerProfileUrl(String profileUrl, int ownerKey) {
				
		// The URL is bound, but String.valueOf turns a null argument into the text "null" instead
		// of SQL NULL.
		return execSql(
				"\t\tUPDATE TB_Owner SET ProfileURL = ? WHERE OwnerKey = " + String.valueOf(ownerKey),
				String.valueOf(profileUrl)
				);
	}
	
	public boolean updateContentThumbnail(String thumbUrl, int contentKey) {
		return execSql(
				"\t\tUPDATE TB_Contents SET ThumbnailURL = ? WHERE ContentsKey = " + String.valueOf(contentKey),
				String.valueOf(thumbUrl)
				);
	}
	
	/**
	 * Sets the flag that getContent, getActiveContent, getAllContents and getGroupPosts require
	 * before they return a content. It reports true even when no row has this key.
	 */
	public boolean markContentDownloaded(int contentKey) {
		return execSql(
				"\t\tUPDATE TB_Contents SET isDownload = 1 WHERE ContentsKey = " + String.valueOf(contentKey)									
				);
	}
	
	public boolean renameCollection(int collectionKey, String newName) {
		return execSql(
				"\t\tUPDATE TB_Collection SET CollectionName = ? WHERE CollectionKey = " + String.valueOf(collectionKey),
				String.valueOf(newName)
				);
	}
	
	/**
	 * Hides the content from getActiveContent, getAllContents and getGroupPosts, but keeps its
	 * row, files and collection references; getContent and getContentDetail still return it.
	 */
	public boolean markContentPostDeleted(int contentKey) {
		return execSql(
				"\t\tUPDATE TB_Contents SET isPostDelete = 1 WHERE ContentsKey = " + String.valueOf(contentKey)								
				);
	}
	
	public boolean deleteFilesOfContent(int contentKey) {
		return execSql(
				"\t\tDELETE FROM TB_FileList  WHERE ContentsKey = " + String.valueOf(contentKey)								
				);
	}
	
	public boolean deleteReferByIdx(int referIdx) {
		return execSql(
				"\t\tDELETE FROM TB_CollectionRefer  WHERE ReferIDX = " + String.valueOf(referIdx)								
				);
	}
	
	public boolean deleteReferByContent(int contentKey) {
		return execSql(
				"\t\tDELETE FROM TB_CollectionRefer  WHERE ContentsKey = " + String.valueOf(contentKey)								
				);
	}
	
	public boolean deleteReferByCollection(int collectionKey) {
		return execSql(
				"\t\tDELETE FROM TB_CollectionRefer  WHERE CollectionKey = " + String.valueOf(collectionKey)								
				);
	}
	
	/**
	 * Deletes in dependency order: collection references, then file rows, then the content.
	 * TB_CollectionRefer and TB_FileList reference TB_Contents without cascade, so deleting the
	 * content first would fail. Each step is a separate statement, so a failure part-way leaves
	 * the earlier steps applied.
	 */
	public boolean deleteContent(int contentKey) {
		boolean _return = false;
		if(deleteReferByContent(contentKey) == false) {
			DebugLog.logError("deleteContents Fail");
			return _return; 			
		}
		
		if(deleteFilesOfContent(contentKey) == false) {
			DebugLog.logError("deleteFileList Fail");
			return _return; 			
		}
		
		else return _return = execSql(
				"\t\tDELETE FROM TB_Contents  WHERE ContentsKey = " + String.valueOf(contentKey)								
				);
	}
	
	/**
	 * The collection's references go first because TB_CollectionRefer points at TB_Collection; the
	 * contents themselves are kept.
	 */
	public boolean deleteCollection(int collectionKey) {
		boolean _return = false;
		if(deleteReferByCollection(collectionKey) == false) {
			DebugLog.logError("deleteContents Fail");
			return _return; 			
		}
		
		else return _return = execSql(
				"\t\tDELETE FROM TB_Collection  WHERE CollectionKey = " + String.valueOf(collectionKey)								
				);
	}
	
	/**
	 * Deletes every content of the group through deleteContent, stopping at the first failure, and
	 * then deletes the group row. That last delete only succeeds when no collection still carries
	 * this GroupKey, since TB_Collection references the group and foreign keys are on.
	 */
	public boolean deleteGroup(int groupKey) {
		boolean _return = false;
		
		ArrayList<Integer> keys = getGroupContentKeys(groupKey);
		
		for(int i = 0; i < keys.size(); i++) {
			if(deleteContent(keys.get(i)) == false) {
				DebugLog.logError("deleteGroupItems Fail");
				return _return; 			
			}
		}
		
		_return = execSql(
				"\t\tDELETE FROM TB_GroupDownload  WHERE GroupKey = " + String.valueOf(groupKey)								
				);
		return _return;
	}	
}
