/*
 * Names the columns of the app_download table and fixes the order they are read back in.
 * DB_PROJECTION lists each column with the table prefix, and the COLUMN_* indexes give each
 * column's position in that array, so a cursor built from DB_PROJECTION can be read by index.
 */
package com.peldaria.gamesdk.db;

public interface DBConstants {

    interface BaseColumns {
        String _ID = "_id"; 
    }

    interface AppDownloadColumns extends BaseColumns {
        String APP_ID = "app_id"; 
        String PACKAGE_NAME = "package_name"; 
        String URL = "url"; 
        String PATH = "path"; 
        String HASH = "hash"; 
        String DOWNLOAD_ID = "download_id"; 
        String STATUS = "status"; 
        String DOWNLOAD_TYPE = "download_type"; 
        String TITLE = "title"; 
        String TRACK_DATA = "track_data"; 
        String MANUAL_PAUSED = "manual_paused";//资源是否是用户手动暂停的
        String GAME_UPDATE = "game_update";
        String GAME_NOTICED_VERSION = "game_noticed_version";
        String VERSION = "version";
    }

    interface AppDownload extends AppDownloadColumns {

        String TABLE = "app_download"; 

        String TABLE_PROJECTION_PREFIX = "app_download."; 

        /**
         * Order matters here: entry i must be the column whose COLUMN_* value is i. For example,
         * entry 6 is app_download.status and COLUMN_STATUS is 6. _id is left out, so a cursor from
         * this projection carries no row key.
         */
        String[] DB_PROJECTION = new String[]{TABLE_PROJECTION_PREFIX + APP_ID, TABLE_PROJECTION_PREFIX + PACKAGE_NAME,
                TABLE_PROJECTION_PREFIX + URL, TABLE_PROJECTION_PREFIX + PATH, TABLE_PROJECTION_PREFIX + HASH,
                TABLE_PROJECTION_PREFIX + DOWNLOAD_ID,TABLE_PROJECTION_PREFIX+STATUS,
                TABLE_PROJECTION_PREFIX+DOWNLOAD_TYPE,
                TABLE_PROJECTION_PREFIX+TITLE,TABLE_PROJECTION_PREFIX+TRACK_DATA,
                TABLE_PROJECTION_PREFIX+MANUAL_PAUSED,
                TABLE_PROJECTION_PREFIX+GAME_UPDATE,
                TABLE_PROJECTION_PREFIX+GAME_NOTICED_VERSION,
                TABLE_PROJECTION_PREFIX+VERSION}; 

        /**
         * Positions run from 0 (app_id) to 13 (version), one for each of the fourteen
         * DB_PROJECTION entries.
         */
        int COLUMN_APP_ID = 0; 
        int COLUMN_PACKAGE_NAME = 1; 
        int COLUMN_URL = 2; 
        int COLUMN_PATH = 3;
        int COLUMN_HASH = 4;
        int COLUMN_DOWNLOAD_ID = 5;
        int COLUMN_STATUS = 6;
        int COLUMN_DOWNLOAD_TYPE = 7;
        int COLUMN_TITLE = 8;
        int COLUMN_TRACK_DATA = 9;
        int COLUMN_MANUAL_PAUSED = 10;
        int COLUMN_GAME_UPDATE = 11;
        int COLUMN_GAME_NOTICED_VERSION = 12;
        int COLUMN_VERSION = 13;
    }
}
