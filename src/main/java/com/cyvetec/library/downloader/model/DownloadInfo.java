/*
 * Holds the state of one download task, such as its URL, target path, ids, status, task and
 * download type, notification flags, tracking data and version, and lets it cross component
 * boundaries as a Parcelable. Static helpers look tasks up in the shared distribution cache
 * reached through DownloaderAgent, matching by id, download id, package name or URL. Instance
 * update methods change fields and then write the object back to that same cache, while plain
 * setters do not. createCommonDownload builds a task in a fixed order, because the default path
 * depends on the file type, URL and version, and the ids depend on the URL and path.
 */
package com.cyvetec.library.downloader.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.cyvetec.library.downloader.DownloaderAgent;
import com.cyvetec.library.downloader.util.FileUtil;
import com.cyvetec.library.downloader.util.LogUtil;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.peldaria.gamesdk.util.CryptoUtils;

import java.io.File;
import java.util.Collection;

import org.json.JSONObject;

/**
 * 下载信息
 *
 */
public class DownloadInfo implements Parcelable {

    private static final String TAG = DownloadInfo.class.getSimpleName();

    /**
     * 下载状态
     */
    public static final int DOWNLOAD_STATUS_DOWNLOADING = 0;
    public static final int DOWNLOAD_STATUS_PAUSED = 1;
    public static final int DOWNLOAD_STATUS_COMPLETED = 2;
    public static final int DOWNLOAD_STATUS_CHECKING = 3;
    public static final int DOWNLOAD_STATUS_WAIT_WIFI = 4;
    public static final int DOWNLOAD_STATUS_INSTALLED = 5;
    /**
     * Negative values mark tasks that are not running. INVALID is also the initial value of
     * mStatus and what getDownloadStatus returns when no cached task has the id.
     */
    public static final int DOWNLOAD_STATUS_FAILED = -1;
    public static final int DOWNLOAD_STATUS_INVALID = -2;

    /**
     * 下载类型
     */
    public static final int DOWNLOAD_TYPE_COMMON = 0;
    /**
     * isGameDistribution tests for this value, and getTheSameTask uses it to choose between
     * matching on app id plus URL or on URL alone.
     */
    public static final int DOWNLOAD_TYPE_GAME = 1;

    /**
     * 任务类型
     */
    public static final int TASK_TYPE_DOWNLOAD = 0;
    /**
     * cannotDownload only blocks tasks whose type is TASK_TYPE_DOWNLOAD, and update(DownloadInfo)
     * copies this type from its source.
     */
    public static final int TASK_TYPE_RESUME = 1;
    public static final int TASK_TYPE_PAUSE = 2;
    public static final int TASK_TYPE_INSTALL = 3;
    public static final int TASK_TYPE_OPEN = 4;
    public static final int TASK_TYPE_CANCEL = 5;

    /**
     * 文件类型
     */
    public static final int FILE_TYPE_UNKOWN = 0;
    /**
     * Only FILE_TYPE_APK changes behaviour: getDefaultPath then picks the APK storage directory
     * and makes sure the name ends in .apk.
     */
    public static final int FILE_TYPE_APK = 1;

    /**
     * The path is lower-cased before it is compared with this, so a name already ending in .APK
     * does not get a second extension.
     */
    private static final String APK_EXT = ".apk";

	/**
	 * This key is read from mTrackData by canTrack and isTrackGame.
	 */
	public static final String TRACK_TYPE = "trackType";

	/**
	 * 跟踪追踪类型
	 */
	private static final int TRACK_TYPE_GAME = 1;

	/**** 静态方法区  ****/
    public static DownloadInfo get(int id) {
        // Returns whatever the cache holds for the id, which may be null; getOrNew and
        // getDownloadStatus build on this.
        return DownloaderAgent.getInstance().getDistributionCache().get(id);
    }

	/**
	 * Finds a cached task that is the same download as request. Game tasks match only when both
	 * app id and URL are equal, so one URL under two app ids stays two tasks. Other tasks match on
	 * URL alone. A null request, an empty URL or no match gives null, and the first match in the
	 * cache's iteration order wins.
	 */
	public static DownloadInfo getTheSameTask(DownloadInfo request) {
		if (request != null && !TextUtils.isEmpty(request.getUrl())) {
			Log.e("yq", "getTheSameTask request >>> " + request.toString());
			String requestUrl = request.getUrl();
			for (DownloadInfo info : DownloaderAgent.getInstance().getDistributionCache().getAll()) {
				// Null entries in the cache are skipped rather than compared.
				if (info == null) {
					continue;
				}
				if (LogUtil.DEBUG) {
					Log.d(TAG, "cacheInfo: " + info.toString() + ", info: " + request.toString());
				}
				Log.e("yq", "getTheSameTask cache >>> " + info.toString());
				// 如果是游戏类型
				if (request.isGameDistribution()) {
					// 同一游戏同一个链接
					if (request.getAppId() == info.getAppId() && requestUrl.equals(info.getUrl())) {
						return info;
					}
				} else {
					// 普通类型的APK 只判断是否是同一个文件链接
					if (requestUrl.equals(info.getUrl())) {
						return info;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Does a linear scan over the cache; the first task with an equal download id wins, otherwise
	 * the result is null.
	 */
	public static DownloadInfo getByDownloadId(int downloadId) {
		for (DownloadInfo info : DownloaderAgent.getInstance().getDistributionCache().getAll()) {
			if (info.getDownloadId() == downloadId) {
				return info;
			}
		}
		return null;
	}

	public static DownloadInfo getByPackageName(String packageName) {
		for (DownloadInfo info : DownloaderAgent.getInstance().getDistributionCache().getAll()) {
			// TextUtils.equals treats two nulls as equal, so a null packageName matches the first
			// task whose package name is also null.
			if (TextUtils.equals(packageName, info.getPName())) {
				return info;
			}
		}
		return null;
	}

	public static Collection<DownloadInfo> getAll() {
		return DownloaderAgent.getInstance().getDistributionCache().getAll();
	}

    /**
     * Returns the cached task, or else a new one whose app id is id. The new object is not added
     * to the cache here.
     */
    public static DownloadInfo getOrNew(int id) {
        DownloadInfo info = get(id);
        return info != null ? info : new DownloadInfo(id);
    }

    public static DownloadInfo remove(int id) {
        return DownloaderAgent.getInstance().getDistributionCache().remove(id);
    }

    public static int getDownloadStatus(int id) {
        DownloadInfo downloadInfo = get(id);
        return downloadInfo == null ? DownloadInfo.DOWNLOAD_STATUS_INVALID : downloadInfo.getStatus();
    }

	/**
	 * Each setter must run before the step that reads it. getDefaultPath reads mFileType, mUrl and
	 * mVersion, and the generated ids read mUrl and mPath. The returned task is not put in the
	 * cache.
	 */
	public static DownloadInfo createCommonDownload(String url, int fileType, long version) {
		DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.setFileType(fileType);
		downloadInfo.setUrl(url);
		downloadInfo.setVersion(version);
		downloadInfo.setPath(downloadInfo.getDefaultPath());
		// Both app id and download id become the generated id; with an empty url,
		// generateDownloadId returns 0, so both are 0.
		downloadInfo.setDownloadIdAndAppId();
		downloadInfo.setTaskType(TASK_TYPE_DOWNLOAD);
		downloadInfo.setStatus(DownloadInfo.DOWNLOAD_STATUS_INVALID);
		downloadInfo.setDownloadType(DOWNLOAD_TYPE_COMMON);
		return downloadInfo;
	}

    /**** 实例方法区  ****/

    public DownloadInfo(int appId) {
        // Only the app id is set; status keeps its INVALID default.
        this.mAppId = appId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field means
     * changing both methods, or every later field is read from the wrong position.
     */
    protected DownloadInfo(Parcel in) {
        mStatus = in.readInt();
        mDownloadId = in.readInt();
        mAppId = in.readInt();
        mPackageName = in.readString();
        mUrl = in.readString();
        mPath = in.readString();
        mHash = in.readString();
        mDownloadTriggerPage = in.readString();
        mTaskType = in.readInt();
        mDownloadType = in.readInt();
        mNotifyId = in.readInt();
        mTitle = in.readString();
        mTrackJson = in.readString();
		// Rebuilds mTrackData from the string, since only the JSON text is carried in the parcel.
		setTrackJson(mTrackJson);
		isShowInNotification = in.readByte() == 1;
		isRemoveFromNotification = in.readByte() == 1;
		isManualPaused = in.readByte() == 1;
        mFileType = in.readInt();
        // writeToParcel writes this flag as an int, not a byte, so it must be read with readInt.
        isOutOfSpace = in.readInt() == 1;
        isGameUpdate = in.readByte() == 1;
        mContent = in.readString();
        mVersion = in.readLong();
        // The listener is never written, so a copy made from a parcel always has a null listener.
        mGameNoticedVersion = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mStatus);
        dest.writeInt(mDownloadId);
        dest.writeInt(mAppId);
        dest.writeString(mPackageName);
        dest.writeString(mUrl);
        dest.writeString(mPath);
        dest.writeString(mHash);
        dest.writeString(mDownloadTriggerPage);
        dest.writeInt(mTaskType);
        dest.writeInt(mDownloadType);
        dest.writeInt(mNotifyId);
        dest.writeString(mTitle);
		// Fills mTrackJson from mTrackData when the string is still empty, for example when keys
		// were added to an object that was empty when setTrackData stored it. An object that is
		// still empty leaves the string empty.
		if (mTrackData != null && TextUtils.isEmpty(mTrackJson)) {
			setTrackData(mTrackData);
		}
        dest.writeString(mTrackJson);
        dest.writeByte((byte) (isShowInNotification ? 1 : 0));
        dest.writeByte((byte) (isRemoveFromNotification ? 1 : 0));
        dest.writeByte((byte) (isManualPaused ? 1 : 0));
        dest.writeInt(mFileType);
        // Written as an int while the nearby flags are bytes; the Parcel constructor reads it the
        // same way.
        dest.writeInt(isOutOfSpace ? 1 : 0);
        dest.writeByte((byte) (isGameUpdate ? 1 : 0));
        dest.writeString(mContent);
        dest.writeLong(mVersion);
        dest.writeLong(mGameNoticedVersion);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel in) {
            return new DownloadInfo(in);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };

    public int getAppId() {
        return mAppId;
    }

    public void setAppId(int mAppId) {
        this.mAppId = mAppId;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public String getHash() {
        return mHash;
    }

    public String getPName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public int getDownloadId() {
        return mDownloadId;
    }

    public void setDownloadId(int downloadId) {
        this.mDownloadId = downloadId;
    }

    public String getDownloadTriggerPage() {
        return mDownloadTriggerPage;
    }

    public int getTaskType() {
        return mTaskType;
    }

    public void setTaskType(int taskType) {
        this.mTaskType = taskType;
    }

    public int getDownloadType() {
        return mDownloadType;
    }

    public void setDownloadType(int downloadType) {
        this.mDownloadType = downloadType;
    }

    public boolean isManualPaused() {
        return isManualPaused;
    }

    public void setManualPaused(boolean isManualPaused) {
        this.isManualPaused = isManualPaused;
    }

    public void setDownloadTriggerPage(String downloadTriggerPage) {
        this.mDownloadTriggerPage = downloadTriggerPage;
    }

    public int getNotifyId() {
        return mNotifyId;
    }

    public void setNotifyId(int notifyId) {
        this.mNotifyId = notifyId;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getTitle() {
        return mTitle;
    }

    public FileDownloadListener getFileDownloadListener() {
        return mDownloadListener;
    }

    public void setFileDownloadListener(FileDownloadListener downloadListener) {
        this.mDownloadListener = downloadListener;
    }

    public void setHash(String mHash) {
        this.mHash = mHash;
    }

    public int getFileType() {
        return mFileType;
    }

    public void setFileType(int mFileType) {
        this.mFileType = mFileType;
    }

    public boolean isOutOfSpace() {
        return isOutOfSpace;
    }

    public void setOutOfSpace(boolean isOutOfSpace) {
        this.isOutOfSpace = isOutOfSpace;
    }

    public boolean isGameUpdate() {
        return isGameUpdate;
    }

    public void setGameUpdate(boolean gameUpdate) {
        this.isGameUpdate = gameUpdate;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    public long getVersion() {
        return mVersion;
    }

    public void setVersion(long mVersion) {
        this.mVersion = mVersion;
    }

    public long getGameNoticedVersion() {
        return mGameNoticedVersion;
    }

    public void setGameNoticedVersion(long mGameNoticedVersion) {
        this.mGameNoticedVersion = mGameNoticedVersion;
    }

    /**
     * Copies flags and metadata from source, which must not be null. Ids, status, URL, path,
     * package name, file type, trigger page, notify id, removal flag and tracking data are left as
     * they are, and the cache is not updated.
     */
    public void update(DownloadInfo source) {
        setShowInNotification(source.isShowInNotification());
        setManualPaused(source.isManualPaused());
        setTaskType(source.getTaskType());
        setDownloadType(source.getDownloadType());
        setTitle(source.getTitle());
        setHash(source.getHash());
        setOutOfSpace(source.isOutOfSpace());
        setGameUpdate(source.isGameUpdate());
        setVersion(source.getVersion());
        setGameNoticedVersion(source.getGameNoticedVersion());
        setContent(source.getContent());
    }

	public JSONObject getTrackData() {
		return mTrackData;
	}

	/**
	 * mTrackJson is refreshed only for a non-empty object. Passing null or an empty object keeps
	 * the previous JSON string, so the two fields can then disagree.
	 */
	public void setTrackData(JSONObject trackData) {
		this.mTrackData = trackData;
		if (this.mTrackData != null && this.mTrackData.length() > 0) {
			mTrackJson = this.mTrackData.toString();
		}
	}

    public String getTrackJson() {
        return mTrackJson;
    }

    /**
     * For an empty or malformed string, mTrackData keeps its previous value, because parse errors
     * are caught and only printed in debug builds; mTrackJson still takes the new string.
     */
    public void setTrackJson(String trackJson) {
        this.mTrackJson = trackJson;
        if (!TextUtils.isEmpty(mTrackJson)) {
            try {
                mTrackData = new JSONObject(mTrackJson);
            } catch (Exception e) {
                if (LogUtil.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

	private boolean canTrack() {
		return mTrackData != null && mTrackData.has(TRACK_TYPE);
	}

	/**
	 * True only when the tracking data has a trackType key whose integer value equals
	 * TRACK_TYPE_GAME. optInt gives 0 for a value that is not a number.
	 */
	public boolean isTrackGame() {
		return canTrack() && mTrackData.optInt(TRACK_TYPE) == TRACK_TYPE_GAME;
	}

    /**
     * Sets the identity fields, then writes this object into the shared cache so that later static
     * lookups see the new values. Returns this so calls can be chained.
     */
    public DownloadInfo update(String packageName, String url, String path, String hash, String triggerPage) {
        this.mPackageName = packageName;
        this.mUrl = url;
        this.mPath = path;
        this.mHash = hash;
        this.mDownloadTriggerPage = triggerPage;
        DownloaderAgent.getInstance().getDistributionCache().update(this);
        return this;
    }

    public DownloadInfo update(String path) {
        this.mPath = path;
        DownloaderAgent.getInstance().getDistributionCache().update(this);
        return this;
    }

    public DownloadInfo update(int downloadId) {
        this.mDownloadId = downloadId;
        DownloaderAgent.getInstance().getDistributionCache().update(this);
        return this;
    }

    /**
     * When the status is unchanged, returns at once without writing to the cache. Otherwise the
     * new status is stored and the cache is updated.
     */
    public DownloadInfo updateStatus(int downloadStatus) {
        if (downloadStatus == this.mStatus) {
            return this;
        }
        this.mStatus = downloadStatus;
        DownloaderAgent.getInstance().getDistributionCache().update(this);
        if (mStatus == DownloadInfo.DOWNLOAD_STATUS_WAIT_WIFI) {
            Log.d("KKMHDistributionManager", "Wait WiFi status.");
        }
        return this;
    }

	/**
	 * Lets callers that changed fields through plain setters, which never touch the cache, store
	 * those changes.
	 */
	public void updateCache() {
		DownloaderAgent.getInstance().getDistributionCache().update(this);
	}

    @Override
    public String toString() {
        return "DownloadInfo{" +
            "mStatus=" + mStatus +
            ", mDownloadId=" + mDownloadId +
            ", mAppId=" + mAppId +
            ", mPackageName='" + mPackageName + '\'' +
            ", mUrl='" + mUrl + '\'' +
            ", mPath='" + mPath + '\'' +
            ", mHash='" + mHash + '\'' +
            ", mDownloadTriggerPage='" + mDownloadTriggerPage + '\'' +
            ", mTaskType=" + mTaskType +
            ", mDownloadType=" + mDownloadType +
            ", mTitle='" + mTitle + '\'' +
            ", mTrackJson='" + mTrackJson + '\'' +
            ", isShowInNotification=" + isShowInNotification +
            ", isRemoveFromNotification=" + isRemoveFromNotification +
            ", isManualPaused=" + isManualPaused +
            ", mFileType=" + mFileType +
            ", isOutOfSpace=" + isOutOfSpace +
            ", isGameUpdate=" + isGameUpdate +
            ", mContent='" + mContent + '\'' +
            ", mVersion=" + mVersion +
            ", mGameNoticedVersion=" + mGameNoticedVersion +
			", mTrackData=" + mTrackData +
            ", mDownloadListener=" + mDownloadListener +
            '}';
    }

    public DownloadInfo() {}

    public int mStatus = DOWNLOAD_STATUS_INVALID;

    public int mDownloadId;

    public int mAppId;

    public String mPackageName;

    public String mUrl;

    public String mPath;

    /**
     * 数据完整性校验
     */
    public String mHash;

    /**
     * 下载触发页面
     */
    private String mDownloadTriggerPage;

    /**
     * 任务类型
     */
    private int mTaskType;

    /**
     * 下载类型
     */
    public int mDownloadType;

    /**
     * 通知ID
     */
    private int mNotifyId;

    /**
     * 标题
     */
    private String mTitle;

	/**
	 * 上报埋点的数据
	 */
	private JSONObject mTrackData;

	/**
	 * 跟踪JSON数据
	 */
	private String mTrackJson;

	/**
     * 是否已经展示
     */
    private boolean isShowInNotification;

    private boolean isRemoveFromNotification;

	/**
	 * 主动暂停
	 */
	public boolean isManualPaused;

    /**
     * 文件类型
     */
    private int mFileType;

    /**
     * 是否内存不足
     */
    private boolean isOutOfSpace;

    /**
     * 是否游戏更新
     */
    public boolean isGameUpdate;

    /**
     * 详情
     */
    private String mContent;

    /**
     * 游戏版本号
     */
    private long mVersion;

    /**
     * 通知过的游戏版本号
     */
    private long mGameNoticedVersion;

	/**
	 * 分发下载监听
	 */
	private FileDownloadListener mDownloadListener;

    public boolean isPausedStatus() {
        return mStatus == DOWNLOAD_STATUS_PAUSED;
    }

	public boolean isShowInNotification() {
		return isShowInNotification;
	}

	public void setShowInNotification(boolean mIsShowInNotification) {
		this.isShowInNotification = mIsShowInNotification;
	}

    public boolean isRemoveFromNotification() {
        return isRemoveFromNotification;
    }

    public void setRemoveFromNotification(boolean isRemoveFromNotification) {
        this.isRemoveFromNotification = isRemoveFromNotification;
    }

    /**
     * Returns 0 when the URL or the path is empty. Otherwise returns FileDownloader's id for the
     * URL and path pair, so the same URL saved to two paths gets two ids.
     */
    public int generateDownloadId() {
        if (TextUtils.isEmpty(mUrl) || TextUtils.isEmpty(mPath)) {
            return 0;
        }
        return FileDownloadUtils.generateId(mUrl, mPath);
    }

    private void setDownloadIdAndAppId() {
        // App id and download id take the same generated value.
        mAppId = mDownloadId = generateDownloadId();
    }

	/**
	 * 是否能够恢复下载任务
	 */
	public boolean canResume() {
		// Only tasks that were running or waiting for Wi-Fi can be resumed; a PAUSED task is not
		// counted.
		return mStatus == DownloadInfo.DOWNLOAD_STATUS_DOWNLOADING
			|| mStatus == DownloadInfo.DOWNLOAD_STATUS_WAIT_WIFI;
	}

	/**
	 * Example: an APK task with URL ending in /game.apk and version 3 gives the APK directory plus
	 * the encodeMD5 result for game, then _3.apk. If the URL has no dot after its last slash, the
	 * name is a nanoTime value with .unkown, and an APK task also gets .apk appended.
	 */
	public String getDefaultPath() {
		String defaultPath;
		boolean isApk = isApkFileType();
        defaultPath = isApk ? FileUtil.getDefaultApkStoragePath() : FileUtil.getCommonPath();
        defaultPath = defaultPath + File.separator + getFilename();
		return isApk && !defaultPath.toLowerCase().endsWith(APK_EXT) ? defaultPath + APK_EXT : defaultPath;
	}

    public boolean canRead() {
        if (TextUtils.isEmpty(mPath)) {
            return false;
        }
        File file = new File(mPath);
        return file.exists() && file.canRead();
    }

    public boolean isExist() {
        if (TextUtils.isEmpty(mPath)) {
            return false;
        }
        File file = new File(mPath);
        return file.exists();
    }

	public boolean isApkFileType() {
		return mFileType == FILE_TYPE_APK;
	}

    /**
     * Unlike isApkFileType, this checks the file at mPath through FileUtil.isApk. mPath must not
     * be null, since new File(null) throws.
     */
    public boolean isApk() {
        File file = new File(mPath);
        return FileUtil.isApk(file);
    }

	/**
	 * True for COMPLETED, CHECKING and INSTALLED.
	 */
	public boolean isOpenOrInstall() {
		return mStatus == DOWNLOAD_STATUS_COMPLETED || mStatus == DOWNLOAD_STATUS_CHECKING
			|| mStatus == DOWNLOAD_STATUS_INSTALLED;
	}

	/**
     * 不可以下载
     */
    public boolean cannotDownload() {
        // Blocks a new download only when this is a download task, its status is COMPLETED,
        // CHECKING or INSTALLED, and its file is still present. Once the file is deleted, the task
        // can be downloaded again.
        return mTaskType == TASK_TYPE_DOWNLOAD
            && (mStatus == DOWNLOAD_STATUS_COMPLETED || mStatus == DOWNLOAD_STATUS_CHECKING
            || mStatus == DOWNLOAD_STATUS_INSTALLED) && isExist();
    }

    /**
     * FAILED, INVALID and INSTALLED tasks can be dropped. Downloading, paused, completed, checking
     * and Wi-Fi-waiting tasks cannot.
     */
    public boolean canRemove() {
        return mStatus == DOWNLOAD_STATUS_FAILED || mStatus == DOWNLOAD_STATUS_INVALID
            || mStatus == DOWNLOAD_STATUS_INSTALLED;
    }

    public boolean isGameDistribution() {
        return mDownloadType == DOWNLOAD_TYPE_GAME;
    }

    /**
     * Hashes the last URL segment without its extension, then appends an underscore, mVersion and
     * everything from the last dot. That tail includes any query part after the dot.
     */
    private String getFilename() {
        String url = mUrl;
        // This fallback is based on nanoTime, so it differs on every call, and a URL without an
        // extension gives a different default path each time.
        String defaultName = System.nanoTime() + ".unkown";
        if (TextUtils.isEmpty(url)) {
            return defaultName;
        }
        int slashIndex = url.lastIndexOf("/");
        int dotIndex = url.lastIndexOf(".");
        // A dot is needed after the last slash. For example, a URL ending in /a.b/file falls back
        // to the default name.
        if (slashIndex >= 0 && dotIndex > slashIndex) {
            defaultName = CryptoUtils.encodeMD5(url.substring(slashIndex + 1, dotIndex)) + "_" + mVersion + url.substring(dotIndex);
        }
        return defaultName;
    }
}
