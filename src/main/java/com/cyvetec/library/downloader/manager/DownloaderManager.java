/*
 * Schedules file downloads through the FileDownloader library and keeps each task's DownloadInfo
 * record in step with download callbacks and with package install and removal events. Status
 * changes go out to registered listeners as TaskStatus snapshots. Work is split across three
 * handlers: a serial background worker that creates, pauses and removes tasks, a second background
 * thread that delivers listener callbacks, and the main thread for dialogs and service starts. The
 * singleton comes from getManager(); init(Application) must then run before tasks are arranged,
 * because it configures FileDownloader, registers the package monitor and reloads saved tasks.
 * Network state decides whether a task starts at once, waits for confirmation on mobile data, or
 * is parked in wait-wifi status. Finished downloads go through DefaultFileDownloadListener into a
 * hash-checked install or into opening the file.
 */
package com.cyvetec.library.downloader.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cyvetec.library.downloader.DownloaderAgent;
import com.cyvetec.library.downloader.listener.AlertDialogClickListener;
import com.cyvetec.library.downloader.model.DownloadInfo;
import com.cyvetec.library.downloader.util.Algorithms;
import com.cyvetec.library.downloader.util.DLUtility;
import com.cyvetec.library.downloader.util.FileUtil;
import com.cyvetec.library.downloader.util.LogUtil;
import com.cyvetec.library.downloader.util.NetWorkUtil;
import com.cyvetec.library.downloader.util.OkHttp3Connection;
import com.cyvetec.library.downloader.util.UIUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.exception.FileDownloadOutOfSpaceException;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.peldaria.gamesdk.util.CommonUtils;
import com.peldaria.gamesdk.util.CryptoUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Manage download tasks
 */
@SuppressWarnings("WeakerAccess")
public class DownloaderManager {
    static final String TAG = "DownloaderManager";
    /**
     * Set in the constructor and handed to FileDownloadUtils as the default save root, so tasks
     * arranged without their own path are written under it.
     */
    private static String DEFAULT_APK_STORAGE_PATH;


    /**
     * Snapshot handed to listeners; status holds one of the TASK_STATUS_* codes, and currBytes and
     * totalBytes are filled only when notifyTaskListener received a task, so package events and
     * hash failures report 0 for both.
     */
    public class TaskStatus {
        public int appId;
        public String pName;
        public int status;
        public long currBytes;
        public long totalBytes;
    }


    /**
     * Called on the TaskStatusNotifyThread, not the main thread; listeners are stored as weak
     * references, so the caller must keep its own strong reference or callbacks stop once it is
     * collected.
     */
    public interface TaskListener {
        void onTaskStatusUpdated(TaskStatus taskStatus);
    }


    /**
     * Applied through setAutoRetryTimes to every task created in arrange(info, isResume, ready).
     */
    private static final int DEFAULT_AUTO_RETRY_CNT = 10;
    private static DownloaderManager sDownloaderManager = null;


    /**
     * These codes travel only in TaskStatus.status and differ from the DOWNLOAD_STATUS_* values
     * stored on DownloadInfo; for example, a connection error with no network stores WAIT_WIFI on
     * the record but reports NETWORK_DISABLE to listeners.
     */
    public static final int TASK_STATUS_DOWNLOADED = 3;
    public static final int TASK_STATUS_FAILED = 6;
    private static final int TASK_STATUS_DOWNLOADING = 1;
    private static final int TASK_STATUS_PAUSED = 2;
    private static final int TASK_STATUS_INSTALLING = 4;
    private static final int TASK_STATUS_INSTALLED = 5;
    private static final int TASK_STATUS_ABOLISHED = 9;
    private static final int TASK_STATUS_FAILED_HASH = 7;
    private static final int TASK_STATUS_WAIT_WIFI = 8;
    private static final int TASK_STATUS_NETWORK_DISABLE = 10;
    /**
     * Assigned only by init, so it is null until then.
     */
    private Application mContext;
    /**
     * Single serial background queue: posting here keeps task creation, pause and removal in
     * submission order, which cancel relies on so its pause runs before the record is removed.
     */
    private Handler mDistributionWorkerHandler;
    /**
     * Separate thread so slow listener callbacks cannot hold up scheduling work on the worker
     * handler.
     */
    private Handler mTaskStatusNotifyHandler;
    /**
     * Main-thread handler used for the confirmation dialog and for starting DownloaderService.
     */
    private Handler mUIHandler;
    /**
     * Created lazily by addLocalAppListener; the copy-on-write set lets the notify thread iterate
     * while listeners are added or removed on other threads.
     */
    CopyOnWriteArraySet<WeakReference<TaskListener>> mTaskListener;
    // alive activity
    Activity mActivity;
    /**
     * The mobile-data confirmation dialog; at most one is shown, and it is cleared on either
     * button or when a different activity is set.
     */
    AlertDialog mAlertDialog;
    private Map<Integer, String> mTriggerInfo;
    /**
     * Shared listener given to every task whose DownloadInfo carries no listener of its own.
     */
    DefaultFileDownloadListener mFileDownloadListener = new DefaultFileDownloadListener();



    /**
     * Double-checked locking so only the first caller builds the instance and, with it, the two
     * background handler threads.
     */
    public static DownloaderManager getManager(){
        if (sDownloaderManager == null) {
            synchronized (DownloaderManager.class) {
                if (sDownloaderManager == null) {
                    sDownloaderManager = new DownloaderManager();
                }
            }
        }
        return sDownloaderManager;
    }


    public Application getContext(){
        return mContext;
    }

    /**
     * Runs once per process through getManager; the two HandlerThreads it starts are never quit,
     * so they live as long as the singleton.
     */
    private DownloaderManager() {
        if (mTriggerInfo != null) {
            mTriggerInfo.clear();
            mTriggerInfo = null;
        }
        mTriggerInfo = new HashMap<Integer, String>();

        // Read before setDefaultSaveRootPath below, which needs the resolved path.
        DEFAULT_APK_STORAGE_PATH = FileUtil.getDefaultApkStoragePath();

        FileDownloadUtils.setDefaultSaveRootPath(DEFAULT_APK_STORAGE_PATH);
        LogUtil.i(TAG, "will set default save root path to : " + DEFAULT_APK_STORAGE_PATH);

        // Background priority keeps task scheduling from competing with the UI thread.
        HandlerThread handlerThread = new HandlerThread("DownloadWorkerThread",
                android.os.Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        mDistributionWorkerHandler = new Handler(handlerThread.getLooper());


        HandlerThread notifyHandlerThread = new HandlerThread("TaskStatusNotifyThread",
                android.os.Process.THREAD_PRIORITY_BACKGROUND);
        notifyHandlerThread.start();
        mTaskStatusNotifyHandler = new Handler(notifyHandlerThread.getLooper());

        mUIHandler = new Handler(Looper.getMainLooper());
    }


    /**
     * Must run before arrange and related calls, since it installs the connection creator and
     * kicks off the reload of saved tasks.
     */
    public void init(Application context){
        mContext = context;

        final OkHttp3Connection.Creator creator = new OkHttp3Connection.Creator(
                DownloaderAgent.getInstance().getOkHttpClient());

        // FileDownloader reuses the OkHttp client from DownloaderAgent for its connections, so
        // client-level settings apply to every download.
        FileDownloader.setupOnApplicationOnCreate(context)
                .connectionCreator(creator)
                .commit();

        initData();
    }


    /**
     * When a different non-null activity arrives, the dialog built on the old activity's window is
     * dismissed and dropped; passing null only clears the reference and leaves any dialog in
     * place.
     */
    public void setActivity(Activity activity) {
        if (activity != null && !activity.equals(mActivity)) {
            if (mAlertDialog != null) {
                if (mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                }
                mAlertDialog = null;
            }
        }
        mActivity = activity;
    }

    /**
     * Clears the reference without touching mAlertDialog, unlike setActivity with a new activity.
     */
    public void removeActivity() {
        this.mActivity = null;
    }


    /**
     * Turns package events into status changes for every DownloadInfo whose package name matches;
     * an update finishing is handled exactly like a fresh install.
     */
    private class MyPackageMonitor extends PackageMonitor {
        @Override
        public void onPackageAdded(String packageName, int uid) {
            LogUtil.i(TAG, "onPackageAdded : " + packageName);
            onPackageChanged(false, packageName);
        }


        @Override
        public void onPackageUpdateFinished(String packageName, int uid) {
            LogUtil.i(TAG, "onPackageUpdateFinished : " + packageName);
            onPackageChanged(false, packageName);
        }

        @Override
        public void onPackageRemoved(String packageName, int uid) {
            if (LogUtil.DEBUG) {
                Log.d(TAG, "onPackageRemoved : " + packageName);
            }
            onPackageChanged(true, packageName);
        }

        /**
         * On removal, a record whose file is still readable goes back to COMPLETED so it can be
         * installed again, while one without a file is marked invalid, reported ABOLISHED and
         * deleted; on install the record is reported INSTALLED, flagged for removal from the
         * notification and passed to DownloaderService.
         */
        private void onPackageChanged(boolean removed, String packageName) {
            if (TextUtils.isEmpty(packageName)) {
                return;
            }

            // Several records can share one package name, and each matching record is handled in
            // turn.
            for (DownloadInfo info : DownloadInfo.getAll()) {
                if (info == null || !packageName.equals(info.getPName())) {
                    continue;
                }

                if (removed) {
                    if (info.canRead()) {
                        // package removed notification, not remove task
                        info.updateStatus(DownloadInfo.DOWNLOAD_STATUS_COMPLETED);
                        notifyTaskListener(null, info, DownloaderManager.TASK_STATUS_DOWNLOADED);
                        if (LogUtil.DEBUG) {
                            Log.d(TAG, "onPackageRemoved : " + packageName + ", apk exist.");
                        }
                    } else {
                        // set task status is invalid, package is removed and does not exist
                        info.setStatus(DownloadInfo.DOWNLOAD_STATUS_INVALID);
                        notifyTaskListener(null, info, DownloaderManager.TASK_STATUS_ABOLISHED);
                        // remove local path and cache
                        removeTask(info, true);
                        if (LogUtil.DEBUG) {
                            Log.d(TAG, "onPackageRemoved : " + packageName + ", apk not exist.");
                        }
                    }
                } else {
                    // Listeners hear INSTALLED before the record's status is updated on the next
                    // lines.
                    notifyTaskListener(null, info, DownloaderManager.TASK_STATUS_INSTALLED);
                    info.setRemoveFromNotification(true);
                    info.updateStatus(DownloadInfo.DOWNLOAD_STATUS_INSTALLED);
                    DownloaderService.startService(DownloaderAgent.getInstance().getContext(), info);

                    // track game install success
                    DownloaderAgent.getInstance().getDownloadTrackerInterface().onTrackGameInstallSuccess(info);
                }
            }
        }
    }

    /**
     * The reload is posted to the worker so reading every saved record happens off the calling
     * thread.
     */
    public void initData() {
        new MyPackageMonitor().register(DownloaderAgent.getInstance().getContext(), true);
        mDistributionWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                tryReloadAndStartAllTasks();
            }
        });
    }

    /**
     * Runs on the worker at startup. Removable records are collected and deleted after the walk,
     * not during it. On Wi-Fi, resumable records restart as RESUME tasks and paused ones are
     * handed to the service. On mobile data only paused records are handed over, always visible in
     * the notification. With no network, records still marked downloading are moved to WAIT_WIFI.
     */
    final void tryReloadAndStartAllTasks() {
        ArrayList<DownloadInfo> infos = new ArrayList<>();
        for (final DownloadInfo info : DownloadInfo.getAll()) {
            if (LogUtil.DEBUG) {
                Log.d(TAG, "tryReloadAndStartAllTasks, info: " + (null == info ? "is null." : info.toString()));
            }

            if (info.canRemove()) {
                if (LogUtil.DEBUG) {
                    Log.i(TAG, "tryReloadAndStartAllTasks, invalid download status for app id : " + info.getAppId()
                            + ", will remove this");
                }
                infos.add(info);
                continue;
            }

            // Wi-Fi is checked before mobile data, so a device reporting both takes this branch
            // and may resume downloads.
            if (NetWorkUtil.isInWifiNetWork()) {
                if (info.canResume()) {
                    if (LogUtil.DEBUG) {
                        Log.i(TAG, "tryReloadAndStartAllTasks, will resume download for app id : " + info.getAppId());
                    }
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A download type of -1 is filled in here: a record with both a
                            // package name and a hash becomes a game download, otherwise common;
                            // openOrInstall later sends every game download through the hash
                            // check.
                            if (info.getDownloadType() == -1) {
                                if (!TextUtils.isEmpty(info.getPName()) && !TextUtils.isEmpty(info.getHash())) {
                                    info.setDownloadType(DownloadInfo.DOWNLOAD_TYPE_GAME);
                                } else {
                                    info.setDownloadType(DownloadInfo.DOWNLOAD_TYPE_COMMON);
                                }
                            }
                            info.setTaskType(DownloadInfo.TASK_TYPE_RESUME);
                            DownloaderService.startService(DownloaderAgent.getInstance().getContext(), info);
                        }
                    });
                } else if (info.isPausedStatus()) {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            info.setShowInNotification(info.isManualPaused());
                            DownloaderService.startService(DownloaderAgent.getInstance().getContext(), info);
                        }
                    });
                }
                // The continue keeps Wi-Fi records out of the no-network branch below.
                continue;
            }

            // Resumable records are deliberately left idle on mobile data; only paused records are
            // handed to the service.
            if (NetWorkUtil.isInMobileNetWork()) {
                if (info.isPausedStatus()) {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            info.setShowInNotification(true);
                            DownloaderService.startService(DownloaderAgent.getInstance().getContext(), info);
                        }
                    });
                }
                continue;
            }

            if (info.getStatus() == DownloadInfo.DOWNLOAD_STATUS_DOWNLOADING) {
                if (LogUtil.DEBUG) {
                    Log.i(TAG, "tryReloadAndStartAllTasks, will set status : " + info.toString());
                }
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        info.updateStatus(DownloadInfo.DOWNLOAD_STATUS_WAIT_WIFI);
                    }
                });
            }
        }

        // Forced removal deletes each collected record's file, if any, along with its cache entry.
        for (DownloadInfo info : infos) {
            removeTask(info, true);
            if (LogUtil.DEBUG) {
                Log.d(TAG, "tryReloadAndStartAllTasks, remove info: " + (null == info ? "is null" : info.toString()));
            }
        }
    }

    /**
     * A fresh download: the three-argument arrange clears any earlier file and record for this
     * info first.
     */
    public void arrange(DownloadInfo info) {
        arrange(info, false);
    }


    /**
     * Null info is ignored. On Wi-Fi the task starts at once; on mobile data the user is asked on
     * the main thread and only the positive button starts it; with no network nothing is created,
     * the record becomes WAIT_WIFI and listeners get NETWORK_DISABLE.
     */
    public void arrange(final DownloadInfo info, final boolean isResume) {
        if (info == null) {
            return;
        }

        if (NetWorkUtil.isInWifiNetWork()) {
            arrange(info, isResume, false);
        } else if (NetWorkUtil.isInMobileNetWork()) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    // No dialog can be shown on a finishing activity, so in that case the download
                    // starts without asking.
                    if (CommonUtils.isFinishing(mActivity)) {
                        arrange(info, isResume, false);
                        return;
                    }

                    // A second request while the dialog is up is dropped rather than queued, so
                    // only the first info gets the offer.
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                        return;
                    }
                    mAlertDialog = UIUtil.createAlertDialog(mActivity,
                            ResourceManager.getString(mActivity, "kk_gamesdk_downloader_continue_download_confirm"),
                            new AlertDialogClickListener(){
                                @Override
                                public void onPositiveButtonClick() {
                                    arrange(info, isResume, false);
                                    mAlertDialog = null;
                                }

                                @Override
                                public void onNegativeButtonClick() {
                                    mAlertDialog = null;
                                }
                            });
                    mAlertDialog.show();
                }
            });

        } else {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    info.updateStatus(DownloadInfo.DOWNLOAD_STATUS_WAIT_WIFI);
                    notifyTaskListener(null, info, DownloaderManager.TASK_STATUS_NETWORK_DISABLE);
                }
            });
        }
    }

    /**
     * Runs on the worker. A fresh request deletes the old file and record and forces a
     * re-download, while a resume keeps partial data. With ready set, the task is only queued and
     * reported as WAIT_WIFI; otherwise it starts and is reported as DOWNLOADING. Any throwable
     * marks the record FAILED with no retry.
     */
    final void arrange(final DownloadInfo info, final boolean isResume, final boolean ready) {
        mDistributionWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseDownloadTask task = FileDownloader.getImpl().create(info.getUrl());
                    // The removal happens before the info is cached again further down, so the old
                    // entry is cleared before the new one is written, not after.
                    if (!isResume) {
                        removeTask(info, true);
                    }
                    // For a fresh download the library must ignore any existing file at the
                    // target; a resume lets it continue from the bytes already written.
                    task.setForceReDownload(!isResume);
                    // A listener set on the info overrides the shared default for this task only.
                    if (info.getFileDownloadListener() == null) {
                        task.setListener(mFileDownloadListener);
                    } else {
                        task.setListener(info.getFileDownloadListener());
                    }
                    // With no path on the info, the library chooses one under the default save
                    // root; that choice is read back from task.getPath below.
                    if (!TextUtils.isEmpty(info.getPath())) {
                        task.setPath(info.getPath());
                    }
                    task.setAutoRetryTimes(DEFAULT_AUTO_RETRY_CNT);

                    int downloadId;
                    // ready() queues the task without starting the transfer.
                    if (ready) {
                        downloadId = task.ready();
                        notifyTaskListener(task, info, TASK_STATUS_WAIT_WIFI);
                    } else {
                        // cached first: the task's callbacks look the info up by download id
                        info.update(task.getDownloadId());
                        downloadId = task.start();
                        notifyTaskListener(task, info, TASK_STATUS_DOWNLOADING);
                    }

                    // A returned id of 0 is not stored, so any id the info already held is kept.
                    if (downloadId != 0) {
                        info.setDownloadId(downloadId);
                    }

                    final String path = task.getPath();

                    if (!TextUtils.isEmpty(path)) {
                        info.setPath(path);
                    }

                    // Persists the download id and resolved path gathered above.
                    info.updateCache();
                    // Tracking runs only for fresh downloads, so resuming a task does not report
                    // it again.
                    if (!isResume) {
                        // track download ads content
                        DownloaderAgent.getInstance().getDownloadTrackerInterface().onTrackDownloadAdsContent(info);
                    }
                } catch (Throwable throwable) {
                    Log.e(TAG, "arrange failed : " + throwable.toString());
                    info.updateStatus(DownloadInfo.DOWNLOAD_STATUS_FAILED);
                    notifyTaskListener(null, info, TASK_STATUS_FAILED);
                }
            }
        });
    }

    /**
     * Same network gating as a new download, but keeps the partial file.
     */
    public void resume(DownloadInfo info) {
        arrange(info, true);
    }


    /**
     * On the worker, resumable records are set to DOWNLOADING and routed through arrange(info,
     * true), which makes its own network check. Paused records go to DownloaderService as RESUME
     * tasks, shown in the notification only if they were paused by hand.
     */
    public void resumeAllWaitWiFiStatus() {
        mDistributionWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadInfo info : DownloadInfo.getAll()) {
                    if (info == null) {
                        continue;
                    }
                    if (LogUtil.DEBUG) {
                        Log.d(TAG, "resumeAllWaitWiFiStatus, DownloadInfo: " + info.toString());
                    }

                    if (info.canResume()) {
                        info.setStatus(DownloadInfo.DOWNLOAD_STATUS_DOWNLOADING);
                        arrange(info, true);
                    } else if (info.isPausedStatus()) {
                        info.setShowInNotification(info.isManualPaused());
                        info.setTaskType(DownloadInfo.TASK_TYPE_RESUME);
                        DownloaderService.startService(DownloaderAgent.getInstance().getContext(), info);
                    }
                }
            }
        });
    }


    /**
     * The lookup happens on the caller's thread; an unknown id yields null, which the overload
     * ignores.
     */
    public void pause(int appId){
        pause(DownloadInfo.get(appId));
    }


    /**
     * Pauses the library task by download id, then stores PAUSED; the library's own paused
     * callback also reaches onUpdate with the same status.
     */
    public void pause(final DownloadInfo info) {
        if (info == null) {
            return;
        }

        mDistributionWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                FileDownloader.getImpl().pause(info.getDownloadId());
                info.updateStatus(DownloadInfo.DOWNLOAD_STATUS_PAUSED);
            }
        });
    }

    /**
     * Stops every library task, then marks every record PAUSED except those where
     * isOpenOrInstall() holds, so those keep their status.
     */
    public void pauseAllWaitWiFiStatus() {
        mDistributionWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                FileDownloader.getImpl().pauseAll();
                for (DownloadInfo info : DownloadInfo.getAll()) {
                    if (info == null || info.isOpenOrInstall()) {
                        continue;
                    }

                    info.updateStatus(DownloadInfo.DOWNLOAD_STATUS_PAUSED);
                }
            }
        });
    }

    /**
     * Pause and removal are both posted to the same serial worker, so the record is removed only
     * after the pause has run; unlike removeTask, this path does not itself delete the downloaded
     * file.
     */
    public void cancel(final int appId) {
        pause(appId);
        mDistributionWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadInfo.remove(appId);
            }
        });
    }

    /**
     * The lookup runs on the worker; checkAndInstallPackage then posts its hash check to the
     * worker again.
     */
    public void install(final int appId) {
        mDistributionWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadInfo info = DownloadInfo.get(appId);
                checkAndInstallPackage(info);
            }
        });
    }

    /**
     * Starts the launch intent from LocalAppManager and does nothing when no intent is found.
     */
    public void open(Context context , String packageName) {
        Intent intent = LocalAppManager.getManager().getLaunchIntent(context, packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }


    /**
     * A record with no path, or whose file is missing, is reported FAILED and deleted. Otherwise
     * it is marked CHECKING, and on the worker the file's MD5 is compared with the stored hash. A
     * mismatch reports FAILED_HASH and deletes file and record. An empty stored hash skips the
     * check, and the installer is then opened on the path.
     */
    public void checkAndInstallPackage(final DownloadInfo info) {
        if (info == null) {
            return;
        }

        if (TextUtils.isEmpty(info.getPath()) || !new File(info.getPath()).exists()) {
            Log.e(TAG, "[checkAndInstallPackage failed : path is empty or file not exists" + info);
            notifyTaskListener(null, info, TASK_STATUS_FAILED);
            removeTask(info, true);
            return;
        }

        // Set synchronously, before the posted hash work, so the record shows CHECKING as soon as
        // this returns.
        info.setStatus(DownloadInfo.DOWNLOAD_STATUS_CHECKING);
        mDistributionWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyTaskListener(null, info, TASK_STATUS_INSTALLING);
                if (!TextUtils.isEmpty(info.getHash())) {
                    // Hashing reads the whole file, so it is done on the worker thread rather than
                    // the caller's.
                    String realHash = CryptoUtils.encodeMD5(new File(info.getPath()));
                    if (!TextUtils.equals(realHash, info.getHash())) {
                        Log.e(TAG, "[checkAndInstallPackage] failed : real hash " + realHash + " not match server hash" + info.getHash());
                        info.setRemoveFromNotification(true);
                        DownloaderService.startService(DownloaderAgent.getInstance().getContext(), info);
                        notifyTaskListener(null, info, TASK_STATUS_FAILED_HASH);
                        removeTask(info, true);
                        return;
                    }
                } else {
                    Log.w(TAG, "[checkAndInstallPackage] : escape hash check cause server hash is empty");
                }
                DLUtility.openApk(DownloaderAgent.getInstance().getContext(), info.getPath());
            }
        });
    }


    /**
     * Adding the same listener twice stores two weak references, because WeakReference keeps
     * Object identity equality, and that listener is then notified twice per update.
     */
    public synchronized void addLocalAppListener(TaskListener taskListener) {
        if (taskListener == null) {
            return;
        }

        if (mTaskListener == null) {
            mTaskListener = new CopyOnWriteArraySet<>();
        }

        mTaskListener.add(new WeakReference<>(taskListener));
    }


    /**
     * Synchronized with addLocalAppListener so an add and a remove cannot interleave.
     */
    public synchronized void removeLocalAppListener(TaskListener taskListener) {
        if (taskListener == null) {
            return;
        }

        Algorithms.removeWeakReference(mTaskListener, taskListener);
    }


    /**
     * Returns early with no registered listeners. The snapshot is built on the notify thread, so
     * byte counts are read from the task when the message runs, not when this method is called.
     */
    final void notifyTaskListener(@Nullable final BaseDownloadTask task, final DownloadInfo info, final int taskStatus) {
        if (null == info || null == mTaskListener || mTaskListener.size() == 0) {
            return;
        }

        mTaskStatusNotifyHandler.post(new Runnable() {
            @Override
            public void run() {
                TaskStatus statusUpdate = new TaskStatus();
                statusUpdate.appId = info.getAppId();
                statusUpdate.pName = info.getPName();
                statusUpdate.status = taskStatus;
                if (task != null) {
                    statusUpdate.currBytes = task.getLargeFileSoFarBytes();
                    statusUpdate.totalBytes = task.getLargeFileTotalBytes();
                }

                // References whose listener has been collected are skipped but stay in the set.
                for (WeakReference<TaskListener> listenerRef : mTaskListener) {
                    TaskListener taskListener = listenerRef.get();
                    if (taskListener == null) {
                        continue;
                    }
                    taskListener.onTaskStatusUpdated(statusUpdate);
                }
            }
        });

    }

    /**
     * Forced calls always delete. Otherwise FAILED or PAUSED records are deleted, an apk record is
     * deleted only when it has no path, and every other record is kept; for example, a completed
     * apk with a path stays.
     */
    public void removeTask(DownloadInfo info, boolean force) {
        if (info == null) {
            return;
        }

        if (force) {
            removeTask(info);
        } else {
            final int infoStatus = info.getStatus();
            if (infoStatus == DownloadInfo.DOWNLOAD_STATUS_FAILED || infoStatus == DownloadInfo.DOWNLOAD_STATUS_PAUSED) {
                removeTask(info);
            } else if (info.isApk()) {
                if (TextUtils.isEmpty(info.getPath())) {
                    removeTask(info);
                } else {
                    return;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Pauses the library task before deleting the file, so the transfer is stopped first; the
     * record is removed even when no path was ever set.
     */
    private void removeTask(DownloadInfo info) {
        // now remove it's local path & cache
        if (!TextUtils.isEmpty(info.getPath())) {
            FileDownloader.getImpl().pause(info.getDownloadId());
            File file = new File(info.getPath());
            if (file.exists()) {
                file.delete();
            }
        }
        DownloadInfo.remove(info.getAppId());
        if (LogUtil.DEBUG) {
            Log.d(TAG, "removeTask, inf: " + info.toString());
        }
    }


    public DefaultFileDownloadListener getDefaultFileDownloadListener() {
       return mFileDownloadListener;
    }


    /**
     * Game downloads always go through the hash-checked install; other apks are hash-checked only
     * when a hash is stored and otherwise opened directly; non-apk files are opened as local
     * files.
     */
    public void openOrInstall(DownloadInfo info) {
        if (info.getDownloadType() == DownloadInfo.DOWNLOAD_TYPE_GAME) {
            checkAndInstallPackage(info);
        } else if (info.isApk()) {
            if (!TextUtils.isEmpty(info.getHash())) {
                checkAndInstallPackage(info);
            } else {
                DLUtility.openApk(DownloaderAgent.getInstance().getContext(), info.getPath());
            }
        } else {
            DLUtility.openLocalFile(DownloaderAgent.getInstance().getContext(), info.getPath());
        }
    }


    /**
     * Maps each library callback to a pair of record status and listener status through onUpdate;
     * pending, progress, blockComplete and warn all map to DOWNLOADING.
     */
    public class DefaultFileDownloadListener extends FileDownloadListener {
        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Log.e(TAG, "FileDownloadListener pending : " + task.toString()
                    + ", soFarBytes : " + soFarBytes + ", totalBytes : " + totalBytes);
            onUpdate(task, DownloadInfo.DOWNLOAD_STATUS_DOWNLOADING, DownloaderManager.TASK_STATUS_DOWNLOADING);
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Log.e(TAG, "FileDownloadListener progress : " + task.toString()
                    + ", soFarBytes : " + soFarBytes + ", totalBytes : " + totalBytes);
            onUpdate(task, DownloadInfo.DOWNLOAD_STATUS_DOWNLOADING, DownloaderManager.TASK_STATUS_DOWNLOADING);
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {
            Log.e(TAG, "FileDownloadListener blockComplete : " + task.toString());
            onUpdate(task, DownloadInfo.DOWNLOAD_STATUS_DOWNLOADING, DownloaderManager.TASK_STATUS_DOWNLOADING);
        }

        /**
         * Tells the service the task is done, syncs the path, reports COMPLETED and DOWNLOADED,
         * then opens or installs; both trackers are called even when no record matched the
         * download id.
         */
        @Override
        public void completed(BaseDownloadTask task) {
            DownloaderService.taskCompleted(DownloaderAgent.getInstance().getContext());
            Log.e(TAG, "FileDownloadListener completed stopService: " + task.toString());
            Log.e(TAG, "FileDownloadListener completed : " + task.toString());
            final int downloadId = task.getDownloadId();
            DownloadInfo info = DownloadInfo.getByDownloadId(downloadId);
            if (info != null) {
                // Re-caches the record with the library's actual file path, so openOrInstall works
                // on the file that was really written.
                if(!TextUtils.equals(task.getPath(), info.getPath())){
                    info.update(task.getPath());
                }
            }
            onUpdate(task, DownloadInfo.DOWNLOAD_STATUS_COMPLETED, DownloaderManager.TASK_STATUS_DOWNLOADED);

            if (info != null) {
                openOrInstall(info);
            }

            // track download success ads
            DownloaderAgent.getInstance().getDownloadTrackerInterface().onTrackDownloadSuccessAds(info);

            // track game download success
            DownloaderAgent.getInstance().getDownloadTrackerInterface().onTrackGameDownloadSuccess(info);

        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Log.e(TAG, "FileDownloadListener paused : " + task.toString()
                    + ", soFarBytes : " + soFarBytes + ", totalBytes : " + totalBytes);
            onUpdate(task, DownloadInfo.DOWNLOAD_STATUS_PAUSED, DownloaderManager.TASK_STATUS_PAUSED);
        }

        /**
         * Every error shows a toast on the main thread. Connection failures with no network count
         * as NETWORK_DISABLE and return early, skipping failure tracking. An out-of-space error
         * flags the record and passes it to DownloaderService. All other errors end as FAILED.
         */
        @Override
        public void error(final BaseDownloadTask task, final Throwable e) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    String errorMsg = ResourceManager.getString(DownloaderAgent.getInstance().getContext(), "kk_gamesdk_downloader_task_error");
                    Toast.makeText(DownloaderAgent.getInstance().getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                }
            });
            Log.e(TAG, "FileDownloadListener error : " + task.toString() + ", error : " + e.toString());
            DownloaderService.taskCompleted(DownloaderAgent.getInstance().getContext());
            // A host or connect error while a network is available falls through and is reported
            // as an ordinary failure.
            if (e instanceof UnknownHostException || e instanceof ConnectException){
                if(!NetWorkUtil.isNetworkAvailable(DownloaderAgent.getInstance().getContext())) {
                    // treat  network-disconnectivity as  NETWORK-DISABLE state
                    onUpdate(task, DownloadInfo.DOWNLOAD_STATUS_WAIT_WIFI, DownloaderManager.TASK_STATUS_NETWORK_DISABLE);
                    return;
                }
            }

            DownloadInfo info = DownloadInfo.getByDownloadId(task.getDownloadId());
            if (e instanceof FileDownloadOutOfSpaceException && null != info) {
                info.setOutOfSpace(true);

                DownloaderService.startService(DownloaderAgent.getInstance().getContext(), info);
            }

            // track game download failed
            DownloaderAgent.getInstance().getDownloadTrackerInterface().onTrackGameDownloadFailed(info);

            onUpdate(task, DownloadInfo.DOWNLOAD_STATUS_FAILED, DownloaderManager.TASK_STATUS_FAILED);
        }

        @Override
        public void warn(BaseDownloadTask task) {
            Log.w(TAG, "FileDownloadListener warn : " + task.toString());
            onUpdate(task, DownloadInfo.DOWNLOAD_STATUS_DOWNLOADING, DownloaderManager.TASK_STATUS_DOWNLOADING);
        }

        /**
         * Every callback goes through this lookup by download id, which relies on arrange caching
         * the id before start(); a callback with no matching record changes nothing and notifies
         * no one.
         */
        public void onUpdate(final BaseDownloadTask task, int downloadStatus, int taskStatus) {
            DownloadInfo info = DownloadInfo.getByDownloadId(task.getDownloadId());
            if (info == null) {
                Log.e(TAG, "Warn Invalid !!! : find download info by download id failed : " + task);
                return;
            }

            if (LogUtil.DEBUG) {
                Log.d(TAG, "onUpdate, downloadStatus:" + downloadStatus + ", info: " + info.toString());
            }

            info.updateStatus(downloadStatus);
            notifyTaskListener(task, info, taskStatus);
        }
    }

}
