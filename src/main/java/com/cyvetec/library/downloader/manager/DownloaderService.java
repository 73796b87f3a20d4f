/*
 * A foreground Android service that takes download requests and notification actions as intents
 * and hands the work to DownloaderManager, showing each download as a notification. Callers use
 * startService or startCommonDownloadService, which ask for storage permission and then start the
 * service with a DownloadInfo extra. onStartCommand dispatches on an integer action extra to
 * external tasks, notification clicks, app-update clicks or deletions. The static requestCount
 * counts open requests, and taskCompleted decrements it and stops the service at zero.
 * NotificationListener forwards download events to the manager's default listener, while
 * NotificationItem renders a notification whose click and delete intents come back to
 * onStartCommand.
 */
package com.cyvetec.library.downloader.manager;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cyvetec.library.downloader.DownloaderAgent;
import com.cyvetec.library.downloader.model.DownloadInfo;
import com.cyvetec.library.downloader.model.NotificationConfig;
import com.cyvetec.library.downloader.util.DLUtility;
import com.cyvetec.library.downloader.util.FileUtil;
import com.cyvetec.library.downloader.util.LogUtil;
import com.cyvetec.library.downloader.util.NotificationChannelUtil;
import com.cyvetec.library.downloader.util.UIUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationListener;
import com.peldaria.gamesdk.util.CommonUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 文件下载服务类
 */
public class DownloaderService extends Service {
    /**
     * TAG is also the prefix of both extra keys below, so senders and onStartCommand must build
     * the keys from these same constants.
     */
    private static final String TAG = "KKMH-" + DownloaderService.class.getSimpleName();
    /**
     * Every intent to this service must carry this action; onStartCommand ignores any intent
     * without it.
     */
    private static final String SERVICE_INTENT_FILTER = "com.cyvetec.library.downloader.manager.DownloaderService";
    /**
     * The value under this key differs by action: a parcelable DownloadInfo for external and
     * app-update calls, but an int download id for notification click and delete intents, so each
     * handler reads it with the matching getter.
     */
    private static final String EXTRA_DOWNLOAD_DATA = TAG + "#EXTRA_DOWNLOAD_DATA";
    private static final String EXTRA_ACTION_CALL = TAG + "#EXTRA_ACTION_CALL";

    /**
     * Values stored under EXTRA_ACTION_CALL; an intent without that extra reads as -1 and falls to
     * the default branch, which does nothing.
     */
    private static final int ACTION_EXTERNAL_CALL = 0;
    private static final int ACTION_NOTIFICATION_CLICK = 1;
    private static final int ACTION_NOTIFICATION_DELETE = 2;
    private static final int ACTION_NOTIFICATION_APP_UPDATE_CLICK = 3;

    /**
     * Counts external requests. It is incremented for each one, decremented by taskCompleted (at
     * once for a request that is rejected or starts no download), and reset to zero in onDestroy. It also decides which notification id is used on
     * O and later.
     */
    public static AtomicInteger requestCount = new AtomicInteger(0);

    /**
     * One helper shared by every NotificationListener this service creates, passed to each
     * listener's super constructor.
     */
    private final FileDownloadNotificationHelper<NotificationItem> mNotificationHelper = new FileDownloadNotificationHelper<>();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding yields no interface.
        return null;
    }

    /**
     * Start Service to download file
     *
     * @param context Context
     * @param data    download info
     */
    public static void startService(final Context context, final DownloadInfo data) {
        // A null context or null data is dropped silently: no permission prompt, no service start
        // and no change to requestCount.
        if (context == null || data == null) {
            return;
        }

        // The permission request is asynchronous; realStartService runs only from the granted
        // callback, so a denied request never reaches onStartCommand or the counter.
        AndPermission.with(context).runtime().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                       realStartService(context, data);
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // The toast is posted to the main looper so it is shown from the main
                        // thread whatever thread runs the denial callback.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                String content = ResourceManager.getString(context, "kk_gamesdk_without_write_external_permission");
                                Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }).start();
    }

    /**
     * Skips the permission check and builds an ACTION_EXTERNAL_CALL intent. Because
     * startForegroundService is used, on Android O and later the service must call startForeground
     * shortly after, which is why both external branches in onStartCommand call
     * inspectRunServiceForeground.
     */
    static void realStartService(Context context, DownloadInfo data) {
        Intent serviceIntent = new Intent(context, DownloaderService.class);
        serviceIntent.setAction(SERVICE_INTENT_FILTER);
        serviceIntent.putExtra(EXTRA_ACTION_CALL, ACTION_EXTERNAL_CALL);
        serviceIntent.putExtra(EXTRA_DOWNLOAD_DATA, data);
        ContextCompat.startForegroundService(context, serviceIntent);
    }

    /**
     * Ends one counted request and stops the service when none remain. Example: two requests raise
     * the count to 2; the first call lowers it to 1 and the service stays, the second lowers it to
     * 0 and stops it. A call with the count already at 0 yields -1, which does not stop the
     * service.
     */
    public static void taskCompleted(Context context) {
        if (context == null) {
            return;
        }
        if (decrementRequestCount() == 0) {
            context.stopService(new Intent(context, DownloaderService.class));
        }
    }

    /**
     * Stops the service at once whatever requestCount holds; onDestroy then sets the count back to
     * zero.
     */
    public static void stopService(Context context, boolean isFromOutSide) {
        if (context == null) {
            return;
        }
        Intent stopIntent = new Intent(context, DownloaderService.class);
        stopIntent.putExtra("stopForeground", isFromOutSide);
        context.stopService(stopIntent);
    }

    /**
     * 开始文件下载
     *
     * @param context     上下文
     * @param downloadUrl 下载地址
     * @param title       标题
     */
    public static void startCommonDownloadService(Context context, String downloadUrl, String title) {
        // Package and hash are null, and version and file type are 0.
        startCommonDownloadService(context, downloadUrl, title, null, null, 0,0);
    }

    /**
     * 开始文件下载
     *
     * @param context     上下文
     * @param downloadUrl 下载地址
     * @param title       标题
     * @param pkg         包名
     * @param hashValue   hashValue
     */
    public static void startCommonDownloadService(Context context, String downloadUrl,
                                                  String title, String pkg, String hashValue,long version,int fileType) {
        // A null or empty URL returns before any DownloadInfo is built, so nothing is counted or
        // shown.
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }

        // File type and version go into the factory; package, title and hash are set afterwards,
        // then startService runs the permission step.
        DownloadInfo data = DownloadInfo.createCommonDownload(downloadUrl, fileType, version);
        data.setPackageName(pkg);
        data.setTitle(title);
        data.setHash(hashValue);
        startService(context, data);
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    private static int decrementRequestCount() {
        return requestCount.decrementAndGet();
    }

    /**
     * Only on Android O and later; older versions run without a foreground notification. The id
     * from NotificationConfig is the one show and showGameUpdateNotice reuse when requestCount is
     * 1, so a single task's notification replaces this blank one instead of adding a second.
     */
    private void inspectRunServiceForeground() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationConfig config = DownloaderAgent.getInstance().getNotificationConfig();
            // The channel is created or looked up before the builder, since notifications on O and
            // later need a channel id.
            String channelId = NotificationChannelUtil.createNotificationChannel(this, config);
            Notification notification = new NotificationCompat.Builder(this, channelId)
                    .setAutoCancel(true)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setSmallIcon(ResourceManager.getDrawable(this, "kk_gamesdk_downloader_ic_noti"))
                    .build();
            startForeground(config.getNotificationId(), notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (LogUtil.DEBUG) {
            Log.d(TAG, "onStartCommand------");
        }

        // A null intent or a foreign action is ignored; START_NOT_STICKY means the system does not
        // recreate the service on its own after killing it.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        if (!SERVICE_INTENT_FILTER.equals(action)) {
            return START_NOT_STICKY;
        }

        final int actionCall = intent.getIntExtra(EXTRA_ACTION_CALL, -1);
        switch (actionCall) {
            case ACTION_EXTERNAL_CALL:
                // canDownloadTask does more than check: it may swap the intent's DownloadInfo for
                // the stored record and may itself show notices, cancel notifications or open
                // files.
                if(!canDownloadTask(intent)){
                    Log.e("yq","this task is always download cancel request");
                    // Started with startForegroundService, the service must go foreground even
                    // for a rejected request. It is counted and done at once, so with no other
                    // request the service stops again.
                    inspectRunServiceForeground();
                    requestCount.incrementAndGet();
                    taskCompleted(this);
                    return START_NOT_STICKY;
                }

                inspectRunServiceForeground();
                // Counted before dispatch, so a request that starts no download can lower it
                // again at once through taskCompleted.
                requestCount.incrementAndGet();
                handleExternalTask(intent);
                break;

            // Click and delete intents come from NotificationItem.createPendingIntent and carry
            // only the int download id.
            case ACTION_NOTIFICATION_CLICK:
                handleNotificationClickTask(intent);
                break;

            // App-update intents come from showGameUpdateNotice and carry the whole DownloadInfo.
            case ACTION_NOTIFICATION_APP_UPDATE_CLICK:
                handleNotificationAppUpdateClick(intent);
                break;

            case ACTION_NOTIFICATION_DELETE:
                handleNotificationDeleteTask(intent);
                break;

            default:
                break;
        }
        return START_NOT_STICKY;
    }

    /**
     * Returns true only when the request should go on to handleExternalTask. It returns false for
     * missing data, for a set one-shot flag, or for a stored finished task whose file could be
     * opened or installed here.
     */
    private boolean canDownloadTask(Intent intent){
        DownloadInfo data = intent.getParcelableExtra(EXTRA_DOWNLOAD_DATA);
        if (data == null) {
            return false;
        }
        /*
        * 根据任务id 查找数据库--》存在相同任务则使用本地则任务参数
       * */
        DownloadInfo localData = DownloadInfo.getTheSameTask(data);
        // The stored-task lookup is what later allows a finished download to be opened or
        // installed instead of fetched again.
        boolean hasStoredTask=(localData==null?false:true);
        // 是旧任务则使用不一样的值
        if (hasStoredTask) {
            // The incoming request is merged into the stored record, and from here on the stored
            // record is the one checked and passed on.
            localData.update(data);
            data=localData;
            // handleExternalTask reads the request back from the intent, so it is handed the
            // stored record.
            intent.putExtra(EXTRA_DOWNLOAD_DATA, data);
        }
        // The following flags are one-shot. Each is cleared on the object in hand, and the request
        // is rejected. A rejected request is not dispatched. The checks run in this order, and only
        // the first flag that is set takes effect.
        if(data.isGameUpdate()){
           // The flag is cleared before showGameUpdateNotice parcels this object into the notice's
           // intent, so a click on the notice restarts the request without the flag and it goes on
           // to download instead of showing the notice again.
           data.setGameUpdate(false);
            showGameUpdateNotice(data);
            Log.e("yq","canDownloadTask info.isGameUpdate");
            return false;
        }

        if(data.isRemoveFromNotification()){
            NotificationManager notificationManager = (NotificationManager) getSystemService
                    (NOTIFICATION_SERVICE);
            // The download id doubles as the notification id, matching the ids NotificationItem
            // uses.
            notificationManager.cancel(data.getDownloadId());
            data.setRemoveFromNotification(false);
            Log.e("yq","canDownloadTask info.isRemoveFromNotification");
            return false;
        }

        if(data.isShowInNotification()){
            // A new item for this download id is shown in the paused state, with auto-cancel so a
            // tap on it also dismisses it.
            NotificationItem notification = new NotificationItem(data.getDownloadId(), data.getTitle(), "");
            notification.setAutoCancel(true);
            notification.show(true, FileDownloadStatus.paused, false);
            data.setShowInNotification(false);
            Log.e("yq","canDownloadTask info.isShowInNotification");
            return false;
        }

        // 空间不足
        if(data.isOutOfSpace()){
            NotificationItem notification = new NotificationItem(data.getDownloadId(), data.getTitle(), "");
            data.setOutOfSpace(false);
            // STATUS_OUT_OF_SPACE is this class's own status code; show maps it to the
            // out-of-space text.
            notification.show(true, NotificationItem.STATUS_OUT_OF_SPACE, false);
            Log.e("yq","canDownloadTask info.isOutOfSpace");
            return false;
        }
        if (LogUtil.DEBUG) {
            Log.d(TAG, "handleExternalTask, info: " + data.toString());
        }
        /*
        * 存在任务且是下载完成，则判读完成后是apk还是其他文件，是apk则拉起安装
        * */
        if (hasStoredTask && data.cannotDownload()) {
            if (data.isApk()) {
                if(data.canRead()){
                    // Without a hash the APK path is opened directly; with a hash the install goes
                    // through the manager by app id.
                    if (TextUtils.isEmpty(data.getHash())) {
                        DLUtility.openApk(DownloaderAgent.getInstance().getContext(), data.getPath());
                    } else {
                        DownloaderManager.getManager().install(data.getAppId());
                    }
                    Log.e("yq","canDownloadTask info.isAPK");
                    return false;
                }
            }else{
                if(data.canRead()) {
                    DLUtility.openLocalFile(this, data.getPath());
                    Log.e("yq","canDownloadTask info.isFile");
                    return false;
                }
            }
        }
        return true;
    }

    private void handleExternalTask(Intent intent) {
        DownloadInfo data = intent.getParcelableExtra(EXTRA_DOWNLOAD_DATA);
        if (data == null) {
            return;
        }
        // A listener the caller already attached is kept; only a task without one gets a
        // NotificationListener, which drives this service's notifications.
        if (data.getFileDownloadListener() == null) {
            data.setFileDownloadListener(new NotificationListener());
        }
        // task types: 0 standby, 1 continue, 2 pause, 3 install, 4 open, 5 cancel
        switch (data.getTaskType()) {
            case DownloadInfo.TASK_TYPE_DOWNLOAD:
                // Standby hands the task to the manager only when it is not downloading. A task
                // already downloading starts nothing, so the request is done at once.
                if (data.getStatus() != DownloadInfo.DOWNLOAD_STATUS_DOWNLOADING) {
                    // arrange and resume do not call taskCompleted here; such a request stays
                    // counted until NotificationItem.show reports completion.
                    DownloaderManager.getManager().arrange(data);
                } else {
                    taskCompleted(this);
                }
                break;

            case DownloadInfo.TASK_TYPE_RESUME:
                DownloaderManager.getManager().resume(data);
                break;

            case DownloadInfo.TASK_TYPE_PAUSE:
                // Pause, install and cancel end their request at once, since none of them leaves a
                // running download for this request.
                DownloaderManager.getManager().pause(data);
                taskCompleted(this);
                break;

            case DownloadInfo.TASK_TYPE_INSTALL:
                DownloaderManager.getManager().install(data.getAppId());
                taskCompleted(this);
                break;

            case DownloadInfo.TASK_TYPE_OPEN:
                // A game download opens by package name. Other types open the local file by path,
                // as an APK or as a plain file. Either way the request starts no download.
                taskCompleted(this);
                if(data.getDownloadType()!=DownloadInfo.DOWNLOAD_TYPE_GAME) {
                    if (data.isApk()) {
                        DLUtility.openApk(this, data.getPath());
                    } else {
                        DLUtility.openLocalFile(this, data.getPath());
                    }
                }else{
                    DownloaderManager.getManager().open(this,data.getPName());
                    break;
                }
                break;

            case DownloadInfo.TASK_TYPE_CANCEL:
                // removeNotification cancels only an item the listener has already created through
                // create, so a listener attached just above cancels nothing.
                if(data.getFileDownloadListener() instanceof NotificationListener){
                    NotificationListener listener= (NotificationListener) data.getFileDownloadListener();
                    listener.removeNotification();
                }
                DownloaderManager.getManager().cancel(data.getAppId());
                taskCompleted(this);
                break;

            default:
                break;
        }
    }

    private void handleNotificationClickTask(Intent intent) {
        // The extra is an int here; a missing one reads as 0. No stored record for the id means
        // the click does nothing.
        int downloadId = intent.getIntExtra(EXTRA_DOWNLOAD_DATA, 0);
        final DownloadInfo info = DownloadInfo.getByDownloadId(downloadId);
        if (LogUtil.DEBUG) {
            String message = "handleNotificationClickTask, info: ";
            message += info == null ? " is null." : info.toString();
            Log.d(TAG, message);
        }

        if (info != null) {
            if (info.getFileDownloadListener() == null) {
                info.setFileDownloadListener(new NotificationListener());
            }
            // Invalid, failed and paused tasks resume and clear the manual-pause flag. A
            // downloading one pauses and sets it. Completed and checking ones open or install. The
            // flag is written to the cache before the manager acts.
            switch (info.getStatus()) {
                case DownloadInfo.DOWNLOAD_STATUS_INVALID:
                case DownloadInfo.DOWNLOAD_STATUS_FAILED:
                case DownloadInfo.DOWNLOAD_STATUS_PAUSED:
                    info.setManualPaused(false);
                    info.updateCache();
                    DownloaderManager.getManager().resume(info);
                    break;

                case DownloadInfo.DOWNLOAD_STATUS_DOWNLOADING:
                    info.setManualPaused(true);
                    info.updateCache();
                    DownloaderManager.getManager().pause(info);
                    break;

                case DownloadInfo.DOWNLOAD_STATUS_COMPLETED:
                case DownloadInfo.DOWNLOAD_STATUS_CHECKING:
                    DownloaderManager.getManager().openOrInstall(info);
                    break;

                default:
                    break;
            }
        }
    }

    private void handleNotificationAppUpdateClick(Intent intent) {
        // The cancel uses the download id, the same id canDownloadTask uses when it removes a
        // notification.
        DownloadInfo info = intent.getParcelableExtra(EXTRA_DOWNLOAD_DATA);
        if(info!=null){
            NotificationManager notificationManager = (NotificationManager) getSystemService
                    (NOTIFICATION_SERVICE);
            notificationManager.cancel(info.getDownloadId());
            // The notice is cancelled first. An existing paused, failed or invalid task is resumed
            // in place. Anything else, including no stored task, is restarted through
            // startService, which checks the permission again.
            DownloadInfo storedInfo=DownloadInfo.getTheSameTask(info);
            if(storedInfo!=null){
                // PAUSED and INVALID/FAILED take the same steps. Unlike
                // handleNotificationClickTask, the cleared manual-pause flag is not written to the
                // cache before resume.
                switch (storedInfo.getStatus()){
                    case DownloadInfo.DOWNLOAD_STATUS_PAUSED:{
                        storedInfo.setManualPaused(false);
                        DownloaderManager.getManager().resume(storedInfo);
                    }
                    break;
                    case DownloadInfo.DOWNLOAD_STATUS_INVALID:
                    case DownloadInfo.DOWNLOAD_STATUS_FAILED:{
                        storedInfo.setManualPaused(false);
                        DownloaderManager.getManager().resume(storedInfo);
                    }
                    break;
                    default:{
                        // startService goes back through the permission step and realStartService,
                        // so this request returns to onStartCommand as a new external call and is
                        // counted there.
                        startService(this,info);
                    }
                }
            }else{
                startService(this,info);
            }
        }
    }

    private void handleNotificationDeleteTask(Intent intent) {
        // Same id lookup as the click handler; removeTask is passed false.
        int downloadId = intent.getIntExtra(EXTRA_DOWNLOAD_DATA, 0);
        final DownloadInfo info = DownloadInfo.getByDownloadId(downloadId);
        if (LogUtil.DEBUG) {
            String message = "handleNotificationDeleteTask, info: ";
            message += info == null ? " is null." : info.toString();
            Log.d(TAG, message);
        }

        if (info != null) {
            DownloaderManager.getManager().removeTask(info, false);
        }
    }

    @Override
    public void onDestroy() {
        // Resetting the counter makes the next start count from zero, whatever calls were still
        // outstanding when the service stopped.
        requestCount.set(0);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Removes the foreground notification set by inspectRunServiceForeground.
            stopForeground(true);
        }
        Log.e("yq", "-----DownloaderService---onDestroy----");
        super.onDestroy();
    }

    /**
     * Base builder shared by NotificationItem and the game-update notice. The channel is created
     * or looked up on each call. Auto-cancel starts off, and only non-null click and delete
     * intents are attached.
     */
    private NotificationCompat.Builder createNotifyBuilder(PendingIntent intent,
                                                           PendingIntent deleteIntent,
                                                           int notifyId, String title,
                                                           String text, boolean ongoing) {
        String channelId = NotificationChannelUtil.createNotificationChannel(this, DownloaderAgent
                .getInstance().getNotificationConfig());
        final NotificationCompat.Builder defaultBuilder = new NotificationCompat.Builder(this, channelId);
        defaultBuilder.setDefaults(Notification.DEFAULT_LIGHTS)
                .setOngoing(ongoing)
                .setContentTitle(title)
                .setContentText(text)
                .setShowWhen(false)
                .setAutoCancel(false)
                .setTicker(title == null ? "" : title)
                .setSmallIcon(ResourceManager.getDrawable(this, "kk_gamesdk_downloader_ic_noti"))
                .setWhen(System.currentTimeMillis());
        if (intent != null) {
            defaultBuilder.setContentIntent(intent);
        }
        if (deleteIntent != null) {
            defaultBuilder.setDeleteIntent(deleteIntent);
        }
        return defaultBuilder;
    }
    private void showGameUpdateNotice(DownloadInfo info){
        Intent gameUpdateIntent = new Intent(this, DownloaderService.class);
        gameUpdateIntent.setAction(SERVICE_INTENT_FILTER);
        gameUpdateIntent.putExtra(EXTRA_ACTION_CALL, ACTION_NOTIFICATION_APP_UPDATE_CLICK);
        gameUpdateIntent.putExtra(EXTRA_DOWNLOAD_DATA, info);

        // The request code comes from System.nanoTime so each PendingIntent is distinct; with one
        // shared code, FLAG_UPDATE_CURRENT would overwrite the DownloadInfo extra of an earlier
        // notice.
        PendingIntent gameUpdatePendingIntent = PendingIntent.getService(this, (int) System.nanoTime(), gameUpdateIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = createNotifyBuilder(gameUpdatePendingIntent,null,
                info.getNotifyId(),info.getTitle(),info.getContent(),false);

        NotificationManager notificationManager = (NotificationManager) getSystemService
                (NOTIFICATION_SERVICE);
        // Id choice: on O and later with exactly one open request, the foreground notification's
        // id is used, so this notice replaces it; otherwise, and on every older version, the
        // download id is used. Example: with requestCount 2 the notice gets its own download id
        // and both stay visible.
        int id = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? (requestCount.get() == 1 ?
                DownloaderAgent.getInstance().getNotificationConfig().getNotificationId() : info
                .getDownloadId()) : info.getDownloadId();
        notificationManager.notify(id, builder.build());
    }

    /**
     * Inner, not static, so it can use the shared helper and the service as context. Each listener
     * keeps the last item it created in mNotificationItem.
     */
    private class NotificationListener extends FileDownloadNotificationListener {
        private NotificationItem mNotificationItem;

        public NotificationListener() {
            super(mNotificationHelper);

        }

        @Override
        protected BaseNotificationItem create(BaseDownloadTask task) {
            // The item is stored so later callbacks and removeNotification reach the same
            // notification.
            mNotificationItem = new NotificationItem(task.getDownloadId(), getTitle(task), "");
            return mNotificationItem;
        }

        /**
         * The title comes from the stored record, then from a short name built from its URL, and
         * is "" when the task or record is missing.
         */
        private String getTitle(BaseDownloadTask task) {
            String title = "";
            if(task!=null){
                DownloadInfo info = DownloadInfo.getByDownloadId(task.getDownloadId());
                if(info!=null){
                    title=info.getTitle();
                    if(TextUtils.isEmpty(title)){
                        title= FileUtil.getAbbreviationsName(info.getUrl());
                    }
                }
            }
            return title;
        }
        public void removeNotification(){
            if(mNotificationItem!=null){
                mNotificationItem.cancel();
            }
        }
        @Override
        protected boolean interceptCancel(BaseDownloadTask task, BaseNotificationItem n) {
            // Returns true for every task, so the library's base listener should leave its
            // notifications in place when a task ends, keeping the final state that show set.
            return true;
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Log.e("yq","--FileDownloadNotificationListener-----pending------");
            super.pending(task, soFarBytes, totalBytes);
            // Each callback updates the notification through the base class or the item and also
            // forwards to the manager's default listener, so the manager's own handling still
            // runs.
            DownloaderManager.getManager().getDefaultFileDownloadListener().pending(task, soFarBytes, totalBytes);
        }

        @Override
        protected void started(BaseDownloadTask task) {
            Log.e("yq","--FileDownloadNotificationListener-----started------");
            super.started(task);
            // An item created before the stored title was available gets it filled in here, before
            // the start toast reads it.
            if (mNotificationItem != null && TextUtils.isEmpty(mNotificationItem.getTitle())) {
                mNotificationItem.setTitle(getTitle(task));
            }
            String title = mNotificationItem == null ? getTitle(task) : mNotificationItem
                    .getTitle();
            if(title==null){
                title= "";
            }
            // The title is the format argument of the string resource; null is replaced by ""
            // first.
            String content = ResourceManager.getString(DownloaderService.this, "kk_gamesdk_downloader_downloader_started", title);
            Toast.makeText(DownloaderService.this,content, Toast.LENGTH_LONG).show();
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Log.e("yq","--FileDownloadNotificationListener-----process------");
            super.progress(task, soFarBytes, totalBytes);
            DownloaderManager.getManager().getDefaultFileDownloadListener().progress(task, soFarBytes, totalBytes);
            if (LogUtil.DEBUG) {
                Log.d(TAG, "NotificationListener.progress, taskId: "
                        + task.getDownloadId() + ", soFarBytes: " + soFarBytes
                        + ", totalBytes: " + totalBytes);
            }
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            Log.e("yq","--FileDownloadNotificationListener-----completed------");
            super.completed(task);
            DownloadInfo info = DownloadInfo.getByDownloadId(task.getDownloadId());
            // With no stored record for the task, neither the manager's listener nor the
            // notification update runs, so show never reaches its taskCompleted call for this
            // task.
            if(info==null){
                return;
            }
            DownloaderManager.getManager().getDefaultFileDownloadListener().completed(task);
            if (mNotificationItem != null) {
                // show with the completed status is what calls taskCompleted, ending the request
                // that arrange or resume left counted.
                mNotificationItem.show(true, FileDownloadStatus.completed, true);
            }

            if (LogUtil.DEBUG) {
                Log.d(TAG, "NotificationListener.completed, path: " + task.getUrl());
            }
        }

        @Override
        protected void blockComplete(BaseDownloadTask task) {
            Log.e("yq","--FileDownloadNotificationListener-----blockComplete------");
            super.blockComplete(task);
            DownloaderManager.getManager().getDefaultFileDownloadListener().blockComplete(task);
            if (LogUtil.DEBUG) {
                Log.d(TAG, "NotificationListener.blockComplete, url: " + task.getUrl());
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Log.e("yq","--FileDownloadNotificationListener-----paused------");
            // The paused and error callbacks skip the base call and update the notification
            // through the item directly.
            if (mNotificationItem != null) {
                mNotificationItem.show(true, FileDownloadStatus.paused, true);
            }
            DownloaderManager.getManager().getDefaultFileDownloadListener().paused(task, soFarBytes, totalBytes);
            if (LogUtil.DEBUG) {
                Log.d(TAG, "NotificationListener.paused, soFarBytes: " + soFarBytes
                        + ", totalBytes: " + totalBytes
                        + ", url: " + task.getUrl());
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            Log.e("yq","--FileDownloadNotificationListener-----error------");
            if (mNotificationItem != null) {
                mNotificationItem.show(true, FileDownloadStatus.error, true);
            }
            DownloaderManager.getManager().getDefaultFileDownloadListener().error(task,e);
            if (LogUtil.DEBUG) {
                Log.d(TAG, "NotificationListener.error, url: "
                        + task.getUrl() + ", exception: " + e.getMessage());
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            super.warn(task);
            DownloaderManager.getManager().getDefaultFileDownloadListener().warn(task);
            if (LogUtil.DEBUG) {
                Log.d(TAG, "NotificationListener.warn, url: "
                        + task.getUrl());
            }
        }
    }

    enum NotificationText {
        DOWNLOADING, PAUSED, COMPLETED, WARN, ERROR, OUT_OF_SPACE;

        /**
         * Read once when the enum class is first used. Texts are matched by ordinal: DOWNLOADING 0
         * through OUT_OF_SPACE 5, so reordering the constants shifts the texts.
         */
        private static final String[] TEXT_ARRAY = UIUtil.getStringArray(ResourceManager.getArray("kk_gamesdk_downloader_download_notification_text_array"));

        public static String getText(NotificationText type) {
            return CommonUtils.getSafely(TEXT_ARRAY, type.ordinal());
        }
    }

    /**
     * General style, common for all notifications
     */

    public class NotificationItem extends BaseNotificationItem {
        /**
         * Status used only by canDownloadTask for a full disk; show matches it next to the
         * library's FileDownloadStatus codes.
         */
        private static final int STATUS_OUT_OF_SPACE = 100001;
        private NotificationCompat.Builder builder;


        /**
         * Each item gets its own click and delete PendingIntents carrying the download id, and
         * starts as ongoing.
         */
        private NotificationItem(int id, String title, String desc) {
            super(id, title, desc);
            builder = createNotifyBuilder(createPendingIntent(id, ACTION_NOTIFICATION_CLICK),
                    createPendingIntent(id, ACTION_NOTIFICATION_DELETE), id, getTitle(), desc, true);
        }

        public void setAutoCancel(boolean autoClear){
            builder.setAutoCancel(autoClear);
        }

        /**
         * The nanoTime request code keeps the click and delete intents of different items apart;
         * their extras differ, but extras alone do not make PendingIntents distinct.
         */
        private PendingIntent createPendingIntent(int downloadId, int action) {
            Intent intent = new Intent(DownloaderService.this, DownloaderService.class);
            intent.setAction(SERVICE_INTENT_FILTER);
            intent.putExtra(EXTRA_ACTION_CALL, action);
            intent.putExtra(EXTRA_DOWNLOAD_DATA, downloadId);

            return PendingIntent.getService(DownloaderService.this, (int) System.nanoTime(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        @Override
        public void show(boolean statusChanged, int status, boolean isShowProgress) {
            int sofar = getSofar();
            int total = getTotal();
            // The text starts with a space, and each case appends its state text; pending appends
            // nothing.
            String desc = " ";
            switch (status) {
                case FileDownloadStatus.warn:
                    builder.setOngoing(false);
                    desc += NotificationText.getText(NotificationText.WARN);
                    break;

                case FileDownloadStatus.pending:
                    builder.setOngoing(true);
                    break;

                case FileDownloadStatus.progress:
                    builder.setOngoing(true);
                    desc += NotificationText.getText(NotificationText.DOWNLOADING);
                    break;

                case FileDownloadStatus.started:
                    builder.setOngoing(false);
                    desc += NotificationText.getText(NotificationText.DOWNLOADING);
                    break;

                case FileDownloadStatus.paused:
                    builder.setOngoing(false);
                    desc += NotificationText.getText(NotificationText.PAUSED);
                    break;

                case FileDownloadStatus.completed:
                    builder.setOngoing(false);
                    desc += NotificationText.getText(NotificationText.COMPLETED);
                    sofar=total;
                    // Completion forces the bar to full and ends one counted request, using the
                    // agent's context for the stop call.
                    taskCompleted(DownloaderAgent.getInstance().getContext());
                    break;

                case FileDownloadStatus.error:
                    builder.setOngoing(false);
                    desc += NotificationText.getText(NotificationText.ERROR);
                    break;

                case STATUS_OUT_OF_SPACE:
                    builder.setOngoing(false);
                    desc += NotificationText.getText(NotificationText.OUT_OF_SPACE);
                    break;

                default:
                    break;
            }

            builder.setContentTitle(getTitle()).setContentText(desc);

            if (statusChanged) {
                builder.setTicker(desc);
            }

            if (LogUtil.DEBUG) {
                Log.d(TAG, "NotificationItem.show, sofar: " + sofar + ", total: " + total);
            }

            // Only sofar and total > 0, to show progress bar
            if (sofar > 0 && total >= sofar) {
                // Example: sofar 512 and total 2048 give 512*100L/2048 = 25, shown as 25%. The
                // long multiply keeps counts above about 21 MB from overflowing int, for instance
                // 30,000,000*100.
                builder.setContentInfo(sofar * 100L / total + "%");
                builder.setProgress(total, sofar, false);
            }
            // Same id rule as showGameUpdateNotice: one open request on O and later reuses the
            // foreground notification id, otherwise the download id.
            int id =
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? (requestCount.get() == 1?
                            DownloaderAgent.getInstance().getNotificationConfig().getNotificationId()
                                    : getId()) : getId();
            getManager().notify(id,
                    builder.build());
        }

        @Override
        public void cancel() {
            // Cancels by the download id.
            getManager().cancel(getId());
        }
    }
}
