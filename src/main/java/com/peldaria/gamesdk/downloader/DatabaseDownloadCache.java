/*
 * Download-record cache for the downloader library, held in one in-memory map keyed by app id and
 * backed by a database table. The first call to any public method loads every stored row into the
 * map. After that, reads come only from the map, while update and remove change the map and then
 * write or delete the matching row through DatabaseExecutor. The map and the loaded flag are
 * static, so every instance shares the same data.
 */
package com.peldaria.gamesdk.downloader;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.peldaria.gamesdk.db.DBConstants;
import com.peldaria.gamesdk.db.DatabaseExecutor;
import com.peldaria.gamesdk.db.KKMHDatabaseHelper;
import com.cyvetec.library.downloader.DownloaderAgent;
import com.cyvetec.library.downloader.cache.DownloaderCache;
import com.cyvetec.library.downloader.model.DownloadInfo;
import com.cyvetec.library.downloader.util.LogUtil;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DatabaseDownloadCache extends DownloaderCache {
    private static final String TAG = "InkpaneDownloaderCache";
    /**
     * Static and shared by all instances; it stays null until ensureLoaded creates and fills it.
     */
    private static ConcurrentHashMap<Integer, DownloadInfo> downloadInfos; //缓存中的所有数据
    /**
     * Set only after the load finishes, so a thread that reads true also sees a filled map.
     */
    private static volatile boolean loaded;

    @Override
    public DownloadInfo get(int appId) {
        ensureLoaded();
        return downloadInfos.get(appId);
    }

    @Override
    public Collection<DownloadInfo> getAll() {
        ensureLoaded();
        // Returns the map's live values view, so later updates and removals show through it.
        return downloadInfos.values();
    }

    @Override
    public DownloadInfo update(DownloadInfo info) {
        if (LogUtil.DEBUG) {
            Log.d(TAG, "DownloadInfo update called, info: " + (info == null ? "is null." : info.toString()));
        }

        ensureLoaded();
        // A null info changes nothing and is returned as null.
        if (info != null) {
            // The map changes first; persist then writes the same record to the table.
            downloadInfos.put(info.mAppId, info);
            persist(info);
        }
        return info;
    }

    @Override
    public DownloadInfo remove(int appId) {
        if (LogUtil.DEBUG) {
            Log.d(TAG, "DownloadInfo remove called, appId: " + appId);
        }

        ensureLoaded();
        // Returns null when the id was not cached, but the row delete below still runs for that
        // id.
        DownloadInfo info = downloadInfos.remove(appId);
        DatabaseExecutor.delete(String.valueOf(appId));
        return info;
    }

    /**
     * Loads the table on the first cache call; once it is loaded, later calls skip the lock.
     */
    private void ensureLoaded() {
        if (!loaded) {
            synchronized (DatabaseDownloadCache.class) {
                // Checked again under the class lock so that two threads racing past the loaded
                // test load the table only once.
                if (downloadInfos == null) {
                    downloadInfos = new ConcurrentHashMap<>();
                    loadFromDatabase();
                    loaded = true;
                }
            }
        }
    }

    private void loadFromDatabase() {
        if (LogUtil.DEBUG) {
            Log.i(TAG, "start reload all from database");
        }

        // Needs the DownloaderAgent singleton made by DownloadManager.setup, whose context opens
        // the database. The local list hides the static map, hence the class-qualified name below.
        // A null result leaves the map empty, and the cache still counts as loaded.
        List<DownloadInfo> downloadInfos = KKMHDatabaseHelper.getInstance(DownloaderAgent.getInstance().getContext()).query(DBConstants.AppDownload.DB_PROJECTION, null, null, null);
        if (downloadInfos != null) {
            for (DownloadInfo info : downloadInfos) {
                DatabaseDownloadCache.downloadInfos.put(info.getAppId(), info);
            }
        }
    }

    /**
     * Persist downloadInfo to DB.
     *
     * @param downloadInfo The downloadInfo.
     */
    private void persist(DownloadInfo downloadInfo) {
        // Empty url, path and hash, and the status DOWNLOAD_STATUS_INVALID, are left out of the
        // values rather than written. Booleans are stored as 1 or 0.
        ContentValues content = new ContentValues();
        content.put(DBConstants.AppDownload.APP_ID, downloadInfo.mAppId); //app id
        content.put(DBConstants.AppDownload.PACKAGE_NAME, downloadInfo.mPackageName); //app包名
        content.put(DBConstants.AppDownload.DOWNLOAD_ID, downloadInfo.mDownloadId);  //下载id
        if (!TextUtils.isEmpty(downloadInfo.mUrl))
            content.put(DBConstants.AppDownload.URL, downloadInfo.mUrl); //url
        if (!TextUtils.isEmpty(downloadInfo.mPath))
            content.put(DBConstants.AppDownload.PATH, downloadInfo.mPath); //下载路径
        if (!TextUtils.isEmpty(downloadInfo.mHash))
            content.put(DBConstants.AppDownload.HASH, downloadInfo.mHash); //文件的hash
        if (downloadInfo.mStatus != DownloadInfo.DOWNLOAD_STATUS_INVALID)
            content.put(DBConstants.AppDownload.STATUS, downloadInfo.mStatus); //下载状态
        // The remaining fields are put every time, whatever their value.
        content.put(DBConstants.AppDownload.DOWNLOAD_TYPE, downloadInfo.getDownloadType()); //下载类型
        content.put(DBConstants.AppDownload.TITLE, downloadInfo.getTitle());
        content.put(DBConstants.AppDownload.TRACK_DATA, downloadInfo.getTrackJson());
        content.put(DBConstants.AppDownload.MANUAL_PAUSED, downloadInfo.isManualPaused ? 1 : 0);
        content.put(DBConstants.AppDownload.GAME_UPDATE, downloadInfo.isGameUpdate ? 1 : 0);
        content.put(DBConstants.AppDownload.GAME_NOTICED_VERSION, downloadInfo.getGameNoticedVersion());
        content.put(DBConstants.AppDownload.VERSION, downloadInfo.getVersion());

        DatabaseExecutor.update(content);

        if (LogUtil.DEBUG) {
            Log.d(TAG, "persistDownloadInfo: " + downloadInfo.toString());
        }
    }
}
