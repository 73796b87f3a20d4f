/*
 * Owns the SQLite file holding the single app_download table and turns its rows into DownloadInfo
 * objects. One shared instance is created lazily. Creating the database builds the table, a
 * downgrade drops and rebuilds it, and an upgrade only logs. query, delete and update each take
 * synLock, open the database, do their work and close it in finally, so calls from different
 * threads run one at a time. update writes through insertOrUpdateAppDownloadInfo, which inserts a
 * row when no row has the given app_id and otherwise rewrites the first matching row by its _id.
 */
package com.peldaria.gamesdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.peldaria.gamesdk.util.Logger;
import com.cyvetec.library.downloader.model.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

public class KKMHDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "KKMHDatabaseHelper";
    static final int DB_VERSION = 1;
    static final String DB_NAME = "kkgamesdk.db";
    /**
     * Shared monitor for every read and write; the one-byte array serves only as a lock object.
     */
    private static final byte[] synLock = new byte[1];
    private static final String[] ID_PROJECTION = {DBConstants.BaseColumns._ID};

    private static KKMHDatabaseHelper mInstance = null;

    private KKMHDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Lazy creation with a double check; the helper keeps the context from the first call, and
     * later context arguments have no effect.
     */
    public static KKMHDatabaseHelper getInstance(Context context) {
        if (mInstance == null) {
            synchronized (KKMHDatabaseHelper.class) {
                if (mInstance == null) {
                    mInstance = new KKMHDatabaseHelper(context);
                }
            }
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "create tables:");
        createAllTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "update database from " + oldVersion + " to " + newVersion);
        // An upgrade only logs, so the table keeps its existing columns and rows.
        upGradeDB(db, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Moving to a lower version discards every stored download row, because the table is
        // dropped and rebuilt empty.
        Log.i(TAG, "drop all tables caused by download grade from " + oldVersion
                + " to " + newVersion);
        dropAndCreateAllTables(db);
    }

    private void createAllTable(SQLiteDatabase db) {
        createAppDownloadTable(db);
    }

    private void upGradeDB(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d("upGradeDB oldVersion " + oldVersion + " newVersion " + newVersion);
    }


    private void dropAllTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS "
                + DBConstants.AppDownload.TABLE + ";");

    }

    private void dropAndCreateAllTables(SQLiteDatabase db) {
        dropAllTables(db);
        // onCreate rebuilds the table with the current schema.
        onCreate(db);
    }

    private void createAppDownloadTable(SQLiteDatabase db) {
        Log.i(TAG, "create download table");
        StringBuilder sb = new StringBuilder();
        // IF NOT EXISTS turns a repeat call on an existing table into a no-op.
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(DBConstants.AppDownload.TABLE);
        sb.append(" (");
        sb.append(DBConstants.AppDownload._ID);
        // _id is the autoincrement key that update targets; app_id has no unique constraint, so
        // several rows may share one app_id.
        sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(DBConstants.AppDownload.APP_ID).append(" INTEGER, ");
        sb.append(DBConstants.AppDownload.PACKAGE_NAME).append(" TEXT, ");//包名
        sb.append(DBConstants.AppDownload.URL).append(" TEXT, ");
        sb.append(DBConstants.AppDownload.PATH).append(" TEXT, ");
        sb.append(DBConstants.AppDownload.HASH).append(" TEXT, ");//hash值
        sb.append(DBConstants.AppDownload.DOWNLOAD_ID).append(" INTEGER, ");
        sb.append(DBConstants.AppDownload.STATUS).append(" INTEGER, ");//下载状态
        // Defaults apply only when an insert leaves the column out: download_type gets -1, and the
        // flags and versions get 0. LONG gets NUMERIC affinity in SQLite, so the quoted '0' is
        // still stored as the integer 0.
        sb.append(DBConstants.AppDownload.DOWNLOAD_TYPE).append(" INTEGER DEFAULT '-1', ");
        sb.append(DBConstants.AppDownload.TITLE).append(" TEXT, ");
        sb.append(DBConstants.AppDownload.TRACK_DATA).append(" TEXT, ");
        sb.append(DBConstants.AppDownload.MANUAL_PAUSED).append(" INTEGER DEFAULT '0', ");
        sb.append(DBConstants.AppDownload.GAME_UPDATE).append(" INTEGER DEFAULT '0', ");
        sb.append(DBConstants.AppDownload.GAME_NOTICED_VERSION).append(" LONG DEFAULT '0', ");
        sb.append(DBConstants.AppDownload.VERSION).append(" LONG DEFAULT '0'");
        sb.append(" );");
        db.execSQL(sb.toString());
    }


    /**
     * Returns an empty list when nothing matches and null when SQLite throws. Rows are read by
     * fixed position, so projection must list columns in DB_PROJECTION order; a null projection
     * returns every column with _id first, which shifts each index by one.
     */
    public List<DownloadInfo> query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        synchronized (synLock) {
            List<DownloadInfo> list = new ArrayList<>();
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.query(DBConstants.AppDownload.TABLE, projection,
                selection, selectionArgs, null, null, sortOrder);
                // A count above zero means moveToFirst lands on a row, so the do-while reads the
                // first row before it advances.
                if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        DownloadInfo downloadInfo = query(cursor);
                        if (downloadInfo != null) {
                            list.add(downloadInfo);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
                Log.e(TAG, "KKMHProvider.query failed - " + e.toString());
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                // The database is closed after every call; the next call reopens it through
                // getReadableDatabase or getWritableDatabase.
                db.close();
            }
            return list;
        }
    }

    /**
     * Reads each column at its COLUMN_* position. Flag columns are true only when the stored value
     * is 1.
     */
    private DownloadInfo query(Cursor cursor) {
        int appId = cursor.getInt(DBConstants.AppDownload.COLUMN_APP_ID);
        DownloadInfo downloadInfo = new DownloadInfo(appId);
        downloadInfo.mPackageName = cursor.getString(DBConstants.AppDownload.COLUMN_PACKAGE_NAME);
        downloadInfo.mDownloadId = cursor.getInt(DBConstants.AppDownload.COLUMN_DOWNLOAD_ID);
        downloadInfo.mHash = cursor.getString(DBConstants.AppDownload.COLUMN_HASH);
        downloadInfo.mPath = cursor.getString(DBConstants.AppDownload.COLUMN_PATH);
        downloadInfo.mUrl = cursor.getString(DBConstants.AppDownload.COLUMN_URL);
        downloadInfo.mStatus = cursor.getInt(DBConstants.AppDownload.COLUMN_STATUS);
        downloadInfo.mDownloadType = cursor.getInt(DBConstants.AppDownload.COLUMN_DOWNLOAD_TYPE);
        downloadInfo.setTitle(cursor.getString(DBConstants.AppDownload.COLUMN_TITLE));
        downloadInfo.setTrackJson(cursor.getString(DBConstants.AppDownload.COLUMN_TRACK_DATA));
        downloadInfo.setManualPaused(cursor.getInt(DBConstants.AppDownload.COLUMN_MANUAL_PAUSED) == 1);
        downloadInfo.setGameUpdate(cursor.getInt(DBConstants.AppDownload.COLUMN_GAME_UPDATE) == 1);
        downloadInfo.setGameNoticedVersion(cursor.getLong(DBConstants.AppDownload.COLUMN_GAME_NOTICED_VERSION));
        downloadInfo.setVersion(cursor.getLong(DBConstants.AppDownload.COLUMN_VERSION));
        return downloadInfo;
    }

    /**
     * Every row whose app_id equals appId is deleted. An empty or null appId returns 0 and deletes
     * nothing.
     */
    public int delete(String appId) {
        synchronized (synLock) {
            int result = 0;
            SQLiteDatabase db = getWritableDatabase();
            try {
                // The writable database is already open at this point, so the empty case still
                // closes it in finally.
                if (TextUtils.isEmpty(appId)) {
                    return 0;
                }
                String conditions = DBConstants.AppDownload.APP_ID + " = ? ";
                // db.delete returns how many rows it removed; a SQLiteException leaves result at
                // 0.
                result = db.delete(DBConstants.AppDownload.TABLE, conditions,
                        new String[]{appId});
            } catch (SQLiteException e) {
                Log.e(TAG, "KKMHProvider.delete failed - " + e.toString());
            } finally {
                db.close();
            }
            return result;
        }
    }

    /**
     * Returns 0 only when a SQLiteException reaches this method, and 1 otherwise. values must
     * contain app_id: getAsInteger yields null without it, and unboxing that null into the int
     * parameter throws NullPointerException.
     */
    public int update(ContentValues values) {
        synchronized (synLock) {
            SQLiteDatabase db = getWritableDatabase();
            int result = 0;
            try {
                insertOrUpdateAppDownloadInfo(db,
                        values.getAsInteger(DBConstants.AppDownload.APP_ID), values);
                result = 1;
            } catch (SQLiteException e) {
                Log.e(TAG, "KKMHProvider.update failed - " + e.toString());
            } finally {
                db.close();
            }
            return result;
        }
    }

    private void insertOrUpdateAppDownloadInfo(SQLiteDatabase db, int appId,
                                               ContentValues values) {
        // Java monitors are reentrant, so taking synLock again while update already holds it does
        // not block.
        synchronized (synLock) {
            Cursor c = null;
            try {
                String whereClause = DBConstants.AppDownload.APP_ID + " = ? ";
                String[] whereArgs = new String[]{String.valueOf(appId)};
                c = db.query(DBConstants.AppDownload.TABLE, ID_PROJECTION,
                        whereClause, whereArgs, null, null, null);
                if (c != null) {
                    // app_id is written back into values, so the inserted or updated row always
                    // carries the lookup key.
                    values.put(DBConstants.AppDownload.APP_ID, appId);
                    if (c.getCount() == 0) {
                        db.insert(DBConstants.AppDownload.TABLE, null, values);
                    } else {
                        // update
                        c.moveToFirst();
                        // When several rows share the app_id, only the first row the cursor
                        // returns is rewritten. For example, with rows _id 3 and _id 7 both
                        // holding app_id 42, only one of them changes.
                        String primary = DBConstants.AppDownload._ID + " = ? ";
                        db.update(
                                DBConstants.AppDownload.TABLE,
                                values,
                                primary,
                                new String[]{String.valueOf(c.getLong(c
                                        .getColumnIndexOrThrow(DBConstants.AppDownload._ID)))});
                    }
                }
            } catch (SQLiteException e) {
                // A SQLiteException here is logged and not rethrown, so the calling update still
                // returns 1.
                Log.e(TAG,
                        "insertOrUpdateAppDownloadInfo Exception - "
                                + e.toString());
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }
}
