/*
 * Exposes six SQLite tables (favorites, playlists, searches, last viewed, bookmarks, downloads)
 * through content URIs under the com.ixvobex.sql.my_provider authority. Each of insert, query,
 * update, delete and getType first runs the URI through the shared static uriMatcher to pick a
 * table name and, for URIs ending in a number, a row filter; an unmatched URI throws
 * IllegalArgumentException. The nested DatabaseHelper owns the schema and is built in onCreate,
 * which the framework calls before the other methods, and all of them rely on dbHelper being set.
 * Writes report the URI they touched through the content resolver, and query registers its cursor
 * on its URI, so open cursors learn of later changes.
 */
package com.ixvobex.vids.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

public class MyProvider extends ContentProvider {

    /**
     * Within this class baseUri serves only to build the URI that insert returns; each table URI
     * below adds one path segment that uriMatcher maps to a table.
     */
    public static final Uri baseUri=Uri.parse("content://com.ixvobex.sql.my_provider/");
    public static final Uri playlistUri=Uri.parse("content://com.ixvobex.sql.my_provider/table_playlist" );
    public static final Uri favoriteUri=Uri.parse("content://com.ixvobex.sql.my_provider/table_favorite" );
    public static final Uri searchUri=Uri.parse("content://com.ixvobex.sql.my_provider/table_search" );
    public static final Uri lastViewUri=Uri.parse("content://com.ixvobex.sql.my_provider/table_last_view" );
    public static final Uri bookmarkUri=Uri.parse("content://com.ixvobex.sql.my_provider/table_bookmark" );
    public static final Uri downloadUri=Uri.parse("content://com.ixvobex.sql.my_provider/table_download" );

    /**
     * Codes come in pairs per table: the odd ALL_ code is the bare table path and the even SINGLE_
     * code is that path plus a numeric segment. They are private and used only as switch labels,
     * so their values just need to differ.
     */
    private static final int ALL_FAVORITE=1;
    private static final int SINGLE_FAVORITE=2;
    private static final int ALL_PLAYLIST=3;
    private static final int SINGLE_PLAYLIST=4;
    private static final int ALL_SEARCH=5;
    private static final int SINGLE_SEARCH=6;
    private static final int ALL_LAST_VIEW=7;
    private static final int SINGLE_LAST_VIEW=8;
    private static final int ALL_BOOKMARK=9;
    private static final int SINGLE_BOOKMARK=10;
    private static final int ALL_DOWNLOAD=11;
    private static final int SINGLE_DOWNLOAD=12;


    /**
     * With NO_MATCH, match() returns -1 for an unknown URI, which falls to the default branch of
     * every switch and throws.
     */
    private static final UriMatcher uriMatcher= new UriMatcher(UriMatcher.NO_MATCH);

    static {

        uriMatcher.addURI("com.ixvobex.sql.my_provider", "table_favorite",ALL_FAVORITE);

        // The # wildcard accepts only a numeric segment, so for every SINGLE_ code
        // getLastPathSegment is digits, e.g. table_favorite/42 gives "42"; a tail such as
        // table_favorite/abc matches nothing.
        uriMatcher.addURI("com.ixvobex.sql.my_provider", "table_favorite/#",SINGLE_FAVORITE);

        uriMatcher.addURI("com.ixvobex.sql.my_provider", "table_playlist",ALL_PLAYLIST);

        uriMatcher.addURI("com.ixvobex.sql.my_provider", "table_playlist/#", SINGLE_PLAYLIST);

        uriMatcher.addURI("com.ixvobex.sql.my_provider", "table_search", ALL_SEARCH);

        uriMatcher.addURI("com.ixvobex.sql.my_provider", "table_search/#", SINGLE_SEARCH);

        uriMatcher.addURI("com.ixvobex.sql.my_provider", "table_last_view", ALL_LAST_VIEW);

        uriMatcher.addURI("com.ixvobex.sql.my_provider", "table_last_view/#", SINGLE_LAST_VIEW);

        uriMatcher.addURI("com.ixvobex.sql.my_provider", "table_bookmark", ALL_BOOKMARK);

        uriMatcher.addURI("com.ixvobex.sql.my_provider", "table_bookmark/#", SINGLE_BOOKMARK);

        uriMatcher.addURI("com.ixvobex.sql.my_provider", "table_download", ALL_DOWNLOAD);

        uriMatcher.addURI("com.ixvobex.sql.my_provider", "table_download/#", SINGLE_DOWNLOAD);

    }

    /**
     * Opens the database file db_vimeo_download; SQLiteOpenHelper runs onCreate on the first open
     * of a new file and onUpgrade when the stored version is below DB_VERSION.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper{

        private static final String DB_NAME="db_vimeo_download";

        /**
         * Raising this value makes SQLiteOpenHelper call onUpgrade on devices that already hold
         * version 1.
         */
        private static final int DB_VERSION=1;

        public DatabaseHelper(Context context) {
            super(context,DB_NAME,null,DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every table gets an AUTOINCREMENT _id, so ids are never reused after deletes and
            // insert can treat any positive id as success. IF NOT EXISTS lets onUpgrade rerun this
            // method without failing on tables that already exist.
            String CREATE_BOOKMARK_TABLE="CREATE TABLE IF NOT EXISTS table_bookmark ( _id INTEGER PRIMARY KEY AUTOINCREMENT,id VARCHAR, name VARCHAR, other VARCHAR, type VARCHAR, video_type VARCHAR" +
                    ");";
            db.execSQL(CREATE_BOOKMARK_TABLE);


            // name is UNIQUE, so storing the same search text twice fails the second insert, which
            // then returns null and sends no change notice; date_added is filled by SQLite when
            // the caller omits it.
            String CREATE_SEARCH_TABLE="CREATE TABLE IF NOT EXISTS table_search ( _id INTEGER PRIMARY KEY AUTOINCREMENT, date_added DATETIME DEFAULT CURRENT_TIMESTAMP,name VARCHAR UNIQUE" +
                    ");";
            db.execSQL(CREATE_SEARCH_TABLE);


            // playlist_name is UNIQUE, so a second playlist with the same name is rejected the
            // same way.
            String CREATE_PLAYLIST_TABLE="CREATE TABLE IF NOT EXISTS table_playlist ( _id INTEGER PRIMARY KEY AUTOINCREMENT,playlist_name VARCHAR UNIQUE" +
                    ");";
            db.execSQL(CREATE_PLAYLIST_TABLE);


            // position_video and position_playlist default to 0 when not supplied; update and
            // delete on table_favorite/N match N against track_id, not _id.
            String CREATE_FAVORITES_TABLE="CREATE TABLE IF NOT EXISTS table_favorite ( _id INTEGER PRIMARY KEY AUTOINCREMENT, position_video INTEGER DEFAULT 0, position_playlist INTEGER DEFAULT 0, other VARCHAR, playlist_name VARCHAR, type VARCHAR, channel_id VARCHAR, channel_title VARCHAR, track_id VARCHAR, track_name VARCHAR, track_duration VARCHAR, stream VARCHAR, artwork VARCHAR, publishedAt VARCHAR, date_added DATETIME DEFAULT CURRENT_TIMESTAMP" +
                    ");";
            db.execSQL(CREATE_FAVORITES_TABLE);

            // Same columns as table_download; update on table_last_view/N matches _id while delete
            // on table_last_view/N matches track_id.
            String CREATE_LAST_VIEW_TABLE="CREATE TABLE IF NOT EXISTS table_last_view ( _id INTEGER PRIMARY KEY AUTOINCREMENT, other VARCHAR, type VARCHAR, channel_id VARCHAR, channel_title VARCHAR, track_id VARCHAR, track_name VARCHAR, track_duration VARCHAR, stream VARCHAR, artwork VARCHAR, publishedAt VARCHAR, date_added DATETIME DEFAULT CURRENT_TIMESTAMP" +
                    ");";
            db.execSQL(CREATE_LAST_VIEW_TABLE);

            String CREATE_DOWNLOAD_VIDEO_TABLE="CREATE TABLE IF NOT EXISTS table_download ( _id INTEGER PRIMARY KEY AUTOINCREMENT, other VARCHAR, type VARCHAR, channel_id VARCHAR, channel_title VARCHAR, track_id VARCHAR, track_name VARCHAR, track_duration VARCHAR, stream VARCHAR, artwork VARCHAR, publishedAt VARCHAR, date_added DATETIME DEFAULT CURRENT_TIMESTAMP" +
                    ");";
            db.execSQL(CREATE_DOWNLOAD_VIDEO_TABLE);


        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("AppProvider","on upgrade table");
            // Reruns onCreate, whose IF NOT EXISTS statements only add missing tables; tables that
            // already exist keep their rows and columns unchanged.
            onCreate(db);
        }
    }


    /**
     * Set once in onCreate; every other method asks it for the database on demand, and
     * SQLiteOpenHelper keeps the opened database for reuse across calls.
     */
    private DatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        Log.d("AppProvider", "on create DB");
        this.dbHelper = new DatabaseHelper(getContext());
        // Returning true reports a successful start; the database file is not opened or created
        // here but on the first getReadableDatabase or getWritableDatabase call.
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        final Uri retUri;



        // Null values are rejected with a NullPointerException before the database is opened or
        // the URI is checked.
        if(contentValues==null) {

            throw new NullPointerException();
        }

        // The database is opened before the URI is matched, so an unknown URI still opens or
        // creates it before the exception.
        final SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        String tableName;
        long id;
        // Bare and numbered URIs pick the same table; the trailing number of a SINGLE_ URI plays
        // no part, and the new row gets a fresh _id.
        switch (uriMatcher.match(uri)) {
            case ALL_FAVORITE:
                tableName="table_favorite";
                break;
            case SINGLE_FAVORITE:
                tableName="table_favorite";
                break;
            case ALL_PLAYLIST:
                tableName="table_playlist";
                break;
            case SINGLE_PLAYLIST:
                tableName="table_playlist";
                break;
            case SINGLE_SEARCH:
                tableName="table_search";
                break;
            case ALL_SEARCH:
                tableName="table_search";
                break;
            case ALL_LAST_VIEW:
                tableName="table_last_view";
                break;
            case SINGLE_LAST_VIEW:
                tableName="table_last_view";
                break;
            case ALL_BOOKMARK:
                tableName="table_bookmark";
                break;
            case SINGLE_BOOKMARK:
                tableName="table_bookmark";
                break;
            case ALL_DOWNLOAD:
                tableName="table_download";
                break;
            case SINGLE_DOWNLOAD:
                tableName="table_download";
                break;
            default:
                throw new IllegalArgumentException("Invalid Uri: " + uri);
        }

        // With nullColumnHack null, an empty ContentValues cannot form a valid INSERT, so it fails
        // like any other error and id comes back as -1.
        id=db.insert(tableName,null,contentValues);

        // insert returns -1 on failure, such as a duplicate search name or playlist name;
        // AUTOINCREMENT ids start at 1, so any positive value is a new row.
        if(id>0) {
            retUri= ContentUris.withAppendedId(baseUri,id);
            // The notice goes to the URI the caller used, reaching cursors that query registered
            // on that URI.
            getContext().getContentResolver().notifyChange(uri,null);
            Log.i("AppProvider","INSERTED");
        }else{

            retUri = null;
            Log.i("AppProvider","NOT INSERTED");
        }

        return retUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String tableName;
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // SINGLE_ URIs add a fixed filter on the trailing number via appendWhere, which
        // SQLiteQueryBuilder joins to the caller's selection with AND. The column is _id for
        // favorites, playlists, searches and last viewed, but the text column id for bookmarks and
        // downloads, e.g. table_bookmark/15 adds id =15.
        switch (uriMatcher.match(uri)) {
            case ALL_FAVORITE:
                tableName="table_favorite";
                break;
            case SINGLE_FAVORITE:
                tableName="table_favorite";
                queryBuilder.appendWhere("_id =" + uri.getLastPathSegment());
                break;
            case ALL_PLAYLIST:
                tableName="table_playlist";
                break;
            case SINGLE_PLAYLIST:
                tableName="table_playlist";
                queryBuilder.appendWhere("_id =" + uri.getLastPathSegment());
                break;
            case SINGLE_SEARCH:
                tableName="table_search";
                queryBuilder.appendWhere("_id =" + uri.getLastPathSegment());
                break;
            case ALL_SEARCH:
                tableName="table_search";
                break;
            case ALL_LAST_VIEW:
                tableName="table_last_view";
                break;
            case SINGLE_LAST_VIEW:
                tableName="table_last_view";
                queryBuilder.appendWhere("_id =" + uri.getLastPathSegment());
                break;
            case ALL_BOOKMARK:
                tableName="table_bookmark";
                break;
            case SINGLE_BOOKMARK:
                tableName="table_bookmark";
                queryBuilder.appendWhere("id =" + uri.getLastPathSegment());
                break;
            case ALL_DOWNLOAD:
                tableName="table_download";
                break;
            case SINGLE_DOWNLOAD:
                tableName="table_download";
                queryBuilder.appendWhere("id =" + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Invalid Uri: " + uri);
        }

        Log.i("query",tableName);
        // Selection and arguments are logged only when both are given; a selection without
        // arguments is not logged.
        if(selection!=null&&selectionArgs!=null) {
            Log.i("query", selection);
            Log.i("query", Arrays.toString(selectionArgs));
        }
        queryBuilder.setTables(tableName);

        // getReadableDatabase normally returns the same writable database the other methods use,
        // opening it first if needed.
        final SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();

        // No grouping or having is used.
        Cursor cursor = queryBuilder.query(readableDatabase, projection, selection, selectionArgs,null, null, sortOrder);

        // Ties the cursor to the requested URI so that matching notifyChange calls from insert,
        // update and delete tell its observers to reload.
        cursor.setNotificationUri(getContext().getContentResolver(),uri);

        return cursor;
    }


    @Override
    public int update(Uri uri, ContentValues contentValues, String where, String[] whereArgs) {

        String tableName;
        // Table-wide URIs use the caller's selection unchanged
        String selection = where;
        String id;
        // For SINGLE_ URIs the trailing number becomes an extra condition, used alone when where
        // is empty and joined with AND otherwise; whereArgs pass through unchanged, so any ?
        // placeholders must sit in the caller's where. The key column is track_id for favorites,
        // _id for playlists, searches and last viewed, and id for bookmarks and downloads.
        switch (uriMatcher.match(uri)) {
            case ALL_FAVORITE:
                tableName="table_favorite";
                break;
            case SINGLE_FAVORITE:
                tableName="table_favorite";
                id = uri.getLastPathSegment();
                if(TextUtils.isEmpty(where)) {
                    selection = "track_id = " + id;
                } else {
                    // Example: where "playlist_name = ?" with URI ending 42 gives
                    // "playlist_name = ? AND track_id = 42".
                    selection = where + " AND track_id = " + id;
                }
                break;
            case ALL_PLAYLIST:
                tableName="table_playlist";
                break;
            case SINGLE_PLAYLIST:
                tableName="table_playlist";
                id = uri.getLastPathSegment();
                if(TextUtils.isEmpty(where)) {
                    selection = "_id = " + id;
                } else {
                    selection = where + " AND _id = " + id;
                }
                break;
            case SINGLE_SEARCH:
                tableName="table_search";
                id = uri.getLastPathSegment();
                if(TextUtils.isEmpty(where)) {
                    selection = "_id = " + id;
                } else {
                    selection = where + " AND _id = " + id;
                }
                break;
            case ALL_SEARCH:
                tableName="table_search";
                break;
            case ALL_LAST_VIEW:
                tableName="table_last_view";
                break;
            case SINGLE_LAST_VIEW:
                tableName="table_last_view";
                id = uri.getLastPathSegment();
                if(TextUtils.isEmpty(where)) {
                    selection = " _id = " + id;
                } else {
                    selection = where + " AND _id = " + id;
                }
                break;
            case ALL_BOOKMARK:
                tableName="table_bookmark";
                break;
            case SINGLE_BOOKMARK:
                tableName="table_bookmark";
                id = uri.getLastPathSegment();
                if(TextUtils.isEmpty(where)) {
                    selection = " id = " + id;
                } else {
                    selection = where + " AND id = " + id;
                }
                break;
            case ALL_DOWNLOAD:
                tableName="table_download";
                break;
            case SINGLE_DOWNLOAD:
                tableName="table_download";

                id = uri.getLastPathSegment();
                if(TextUtils.isEmpty(where)) {
                    selection = " id = " + id;
                } else {
                    selection = where + " AND id = " + id;
                }

                break;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }

        SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();

        // Returns the number of rows changed; a null or empty selection on a bare table URI
        // applies the values to every row of that table.
        int update = writableDatabase.update(tableName, contentValues, selection, whereArgs);

        // The notice is sent even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return update;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {

        String tableName;
        // Table-wide URIs use the caller's selection unchanged
        String selection = where;
        String id;
        // Builds the selection as update does, with the same key columns except table_last_view/N,
        // which matches track_id here.
        switch (uriMatcher.match(uri)) {
            case ALL_FAVORITE:
                tableName="table_favorite";
                break;
            case SINGLE_FAVORITE:
                tableName="table_favorite";
                id = uri.getLastPathSegment();
                if(TextUtils.isEmpty(where)) {
                    selection = "track_id = " + id;
                } else {
                    selection = where + " AND track_id = " + id;
                }
                break;
            case ALL_PLAYLIST:
                tableName="table_playlist";
                break;
            case SINGLE_PLAYLIST:
                tableName="table_playlist";
                id = uri.getLastPathSegment();
                if(TextUtils.isEmpty(where)) {
                    selection = "_id = " + id;
                } else {
                    selection = where + " AND _id = " + id;
                }
                break;
            case ALL_SEARCH:
                tableName="table_search";
                break;
            case SINGLE_SEARCH:
                tableName="table_search";
                id = uri.getLastPathSegment();
                if(TextUtils.isEmpty(where)) {
                    selection = "_id = " + id;
                } else {
                    selection = where + " AND _id = " + id;
                }
                break;
            case ALL_LAST_VIEW:
                tableName="table_last_view";
                break;
            case SINGLE_LAST_VIEW:
                tableName="table_last_view";
                id = uri.getLastPathSegment();
                if(TextUtils.isEmpty(where)) {
                    selection = "track_id = " + id;
                } else {
                    selection = where + " AND track_id = " + id;
                }
                break;
            case ALL_BOOKMARK:
                tableName="table_bookmark";
                break;
            case SINGLE_BOOKMARK:
                tableName="table_bookmark";
                id = uri.getLastPathSegment();

                if(TextUtils.isEmpty(where)) {
                    selection = "id = " + id;
                } else {
                    selection = where + " AND id = " + id;
                }

                break;
            case ALL_DOWNLOAD:
                tableName="table_download";
                break;
            case SINGLE_DOWNLOAD:
                tableName="table_download";

                id = uri.getLastPathSegment();
                if(TextUtils.isEmpty(where)) {
                    selection = "id = " + id;
                } else {
                    selection = where + " AND id = " + id;
                }
                break;

            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }





        SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();

        // A null or empty selection on a bare table URI removes every row of that table.
        int count = writableDatabase.delete(tableName, selection, whereArgs);

        // Sent even when nothing was deleted.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public String getType(Uri uri) {
        String type;

        // Bare table URIs report a vnd.android.cursor.dir type for a set of rows and numbered URIs
        // a vnd.android.cursor.item type for one row; unmatched URIs throw instead of returning
        // null.
        switch (uriMatcher.match(uri)) {
            case ALL_FAVORITE:
                type = "vnd.android.cursor.dir/vnd.endcodedev.all_favorite";
                break;
            case SINGLE_FAVORITE:
                type = "vnd.android.cursor.item/vnd.endcodedev.single_favorite";
                break;
            case ALL_PLAYLIST:
                type = "vnd.android.cursor.dir/vnd.endcodedev.all_playlist";
                break;
            case SINGLE_PLAYLIST:
                type = "vnd.android.cursor.item/vnd.endcodedev.single_playlist";
                break;
            case ALL_SEARCH:
                type = "vnd.android.cursor.dir/vnd.endcodedev.all_search";
                break;
            case SINGLE_SEARCH:
                type = "vnd.android.cursor.item/vnd.endcodedev.single_search";
                break;
            case ALL_LAST_VIEW:
                type = "vnd.android.cursor.dir/vnd.endcodedev.all_last_view";
                break;
            case SINGLE_LAST_VIEW:
                type = "vnd.android.cursor.item/vnd.endcodedev.single_last_view";
                break;
            case ALL_BOOKMARK:
                type = "vnd.android.cursor.dir/vnd.endcodedev.all_bookmark";
                break;
            case SINGLE_BOOKMARK:
                type = "vnd.android.cursor.item/vnd.endcodedev.single_bookmark";
                break;
            case ALL_DOWNLOAD:
                type = "vnd.android.cursor.dir/vnd.endcodedev.all_download";
                break;
            case SINGLE_DOWNLOAD:
                type = "vnd.android.cursor.item/vnd.endcodedev.single_download";
                break;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        return type;
    }
}
