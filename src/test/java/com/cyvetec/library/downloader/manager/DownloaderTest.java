/*
 * Runs the download service end to end under Robolectric: each test asks for a download, hands the
 * queued service intent over by hand, then waits for the install intent, a notice or a stored row
 * to change. A handler registered once per JVM serves one fixed random file under /dl7/. A file
 * name containing "hold" stalls after the first third until the shared latch is released, which
 * lets tests act on a running task. The static fields hold, held and lastRange are shared between
 * the test thread and the server threads. setUp resets the server and builds a fresh service;
 * tearDown releases any stalled answer and removes every task, so each test starts with no stored
 * downloads.
 */
package com.cyvetec.library.downloader.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.os.Looper;

import com.cyvetec.library.downloader.model.DownloadInfo;
import com.liulishuo.filedownloader.FileDownloader;
import com.lorretia.mmgy.Await;
import com.peldaria.gamesdk.db.DBConstants;
import com.peldaria.gamesdk.db.KKMHDatabaseHelper;
import com.peldaria.gamesdk.downloader.DatabaseDownloadCache;
import com.peldaria.gamesdk.downloader.DownloadManager;
import com.peldaria.gamesdk.floatmenu.ResourceHelper;
import com.peldaria.gamesdk.floatmenu.UpdateChecker;
import com.peldaria.gamesdk.server.SdkServer;
import com.peldaria.gamesdk.ui.dialog.UpgradeDialog;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The downloader as the update dialog starts it, against the SDK server stand-in serving the file. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    /**
     * 48 * 1024 = 49152 bytes, filled once in server(); the seeded Random makes the content, and
     * so the md5 from setUp, the same on every run.
     */
    private static final byte[] FILE = new byte[48 * 1024];
    /** A request on a path with "hold" and no Range sends a third of the file, then waits for this. */
    private static volatile CountDownLatch hold = new CountDownLatch(0);
    /**
     * serveFile sets this once the first third of a held file has been flushed; tests reset it to
     * false before a held start and poll it.
     */
    private static volatile boolean held;
    /**
     * Range header of the latest request, or null; the pause test checks that the resumed request
     * asked from a nonzero offset.
     */
    private static volatile String lastRange;

    private Application app;
    /**
     * runServiceIntent calls this service's onStartCommand directly, because the shadow
     * application only queues started-service intents.
     */
    private DownloaderService service;
    private String md5;

    @BeforeClass
    public static void server() {
        new Random(7).nextBytes(FILE);
        try {
            // Registering the path a second time throws IllegalArgumentException; it is swallowed
            // so later test classes in the same JVM keep the first handler.
            SdkServer.get().handle("/dl7/", DownloaderTest::serveFile);
        } catch (IllegalArgumentException alreadyServed) {
            // one server per JVM
        }
    }

    private static void serveFile(HttpExchange exchange) throws java.io.IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        lastRange = range;
        // Removing every non-digit turns "bytes=16384-" into 16384, the offset to send from; no
        // Range means offset 0.
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        // Only a first, unranged request for a "hold" path is split, at 49152 / 3 = 16384; a
        // resumed request carries a Range and is sent whole, so it never waits on the latch.
        int split = range == null && exchange.getRequestURI().getPath().contains("hold") ? FILE.length / 3 : FILE.length;
        // 206 for a ranged request; the declared length is what remains after the offset, e.g.
        // 49152 - 16384 = 32768.
        exchange.sendResponseHeaders(range == null ? 200 : 206, FILE.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(FILE, from, split - from);
            out.flush();
            if (split < FILE.length) {
                held = true;
                // With the default latch of count 0 this returns at once; a test's latch of 1
                // keeps the connection open, for at most 10 seconds, until countDown.
                hold.await(10, TimeUnit.SECONDS);
                out.write(FILE, split, FILE.length - split);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that await cleared.
            Thread.currentThread().interrupt();
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted before any task starts, as downloads are written to external storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SdkServer.get().reset();
        md5 = SdkServer.md5(FILE);
        service = Robolectric.setupService(DownloaderService.class);
    }

    @After
    public void tearDown() {
        // Releases an answer still stalled in serveFile so its thread ends instead of waiting out
        // the 10 seconds.
        hold.countDown();
        DownloaderManager.getManager().removeActivity();
        for (DownloadInfo info : DownloadInfo.getAll()) {
            // Each stored task is removed with the true flag so the next test finds
            // DownloadInfo.getAll() empty.
            DownloaderManager.getManager().removeTask(info, true);
        }
        service.onDestroy();
    }

    @Test
    public void updateDialogDownloadsChecksMd5AndAsksToInstall() throws Exception {
        SdkServer.get().setUpdate(2, FILE, "新版本");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateChecker.checkUpdate(activity, (result, objects) -> { });
        Await.until("update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
        // Clicking the update button queues the service intent that the next line delivers.
        ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getId(activity, "kk_gamesdk_btn_update")).performClick();
        runServiceIntent();

        Intent install = awaitInstall();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install Uri uses the app's file provider authority; the query below checks that it
        // resolves to the downloaded file's name.
        assertEquals(app.getPackageName() + ".file.path.share", install.getData().getAuthority());
        DownloadInfo info = DownloadInfo.getAll().iterator().next();
        assertArrayEquals(FILE, Files.readAllBytes(new File(info.getPath()).toPath()));
        try (Cursor shared = app.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            assertEquals(new File(info.getPath()).getName(), shared.getString(0));
        }
        String title = info.getTitle();
        // The last notice's progress must equal the full length, 49152.
        assertEquals("progress notice", FILE.length, notice(title, " 下载完成").extras.getInt(Notification.EXTRA_PROGRESS));
    }

    @Test
    public void wrongMd5FailsTheTaskAndDeletesTheFile() throws Exception {
        String url = SdkServer.get().url() + "dl7/bad.apk";
        File file = new File(DownloadInfo.createCommonDownload(url, 1, 3).getPath());
        DownloadManager.getInstance().startCommonDownloadService(app, url, "坏包", app.getPackageName(),
                "0123456789abcdef0123456789abcdef", 3, 1);
        runServiceIntent();
        // The failed check sends one more intent to the service; it stays queued until the second
        // runServiceIntent below delivers it.
        Await.until("hash checked", () -> shadowOf(app).peekNextStartedService() != null);
        Await.until("file deleted", () -> !file.exists() && DownloadInfo.getAll().isEmpty());
        // A file that failed the check starts no install activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        runServiceIntent();
        assertNull("notice removed", notice("坏包", " 下载完成"));
    }

    @Test
    public void theNoticePausesResumesAndCancelsARunningTask() throws Exception {
        // A latch of count 1 makes the hold file stall after its first third.
        hold = new CountDownLatch(1);
        DownloadInfo info = startHeld("hold.apk", "暂停");
        // Tapping the notice of a running task pauses it; the test treats status 1 as paused.
        runNoticeIntent(notice("暂停", " 正在下载").contentIntent);
        Await.until("paused", () -> notice("暂停", " 已暂停") != null && DownloadInfo.get(info.getAppId()).getStatus() == 1);
        runNoticeIntent(notice("暂停", " 已暂停").contentIntent);
        // Tapping again resumes; the new request starts after the saved bytes, so serveFile sends
        // the rest without waiting.
        awaitInstall();
        assertTrue(lastRange, lastRange.matches("bytes=[1-9][0-9]*-"));
        assertArrayEquals(FILE, Files.readAllBytes(new File(info.getPath()).toPath()));

        // swiped away: a running task stays, a paused one is removed
        DownloadInfo cancelled = startHeld("hold2.apk", "取消");
        // deleteIntent on a running task must leave the task in place.
        runNoticeIntent(notice("取消", " 正在下载").deleteIntent);
        assertNotNull("still running", DownloadInfo.get(cancelled.getAppId()));
        runNoticeIntent(notice("取消", " 正在下载").contentIntent);
        Await.until("paused", () -> notice("取消", " 已暂停") != null);
        runNoticeIntent(notice("取消", " 已暂停").deleteIntent);
        assertNull("cancelled", DownloadInfo.get(cancelled.getAppId()));
        // Gives any late callback time to store the cancelled task again.
        Thread.sleep(300);
        assertNull("stays cancelled", DownloadInfo.get(cancelled.getAppId()));
    }

    @Test
    public void storedTaskIsResumedAtNextStart() throws Exception {
        String url = SdkServer.get().url() + "dl7/stored.apk";
        DownloadInfo stored = DownloadInfo.createCommonDownload(url, 1, 4);
        stored.setHash(md5);
        stored.updateStatus(0);
        // The row is written asynchronously, so the test waits until a query by app_id finds it.
        String[] appId = {String.valueOf(stored.getAppId())};
        Await.until("row stored", () -> !KKMHDatabaseHelper.getInstance(app)
                .query(DBConstants.AppDownload.DB_PROJECTION, "app_id = ?", appId, null).isEmpty());
        // a new process: the memory cache is gone, the database row stays
        ReflectionHelpers.setStaticField(DatabaseDownloadCache.class, "downloadInfos", null);
        // Clearing both static fields makes the cache read the database again.
        ReflectionHelpers.setStaticField(DatabaseDownloadCache.class, "loaded", false);
        // A connected Wi-Fi network is set before init, so the stored task is restarted without
        // asking.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        DownloadManager.getInstance().init(app);
        Await.until("task restarted", () -> shadowOf(app).peekNextStartedService() != null);
        runServiceIntent();
        awaitInstall();
        assertArrayEquals(FILE, Files.readAllBytes(new File(stored.getPath()).toPath()));
    }

    @Test
    public void onMobileDataTheConfirmDialogAsksFirst() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The confirm dialog is shown in the activity given to the manager; no Wi-Fi network is
        // set here, unlike in storedTaskIsResumedAtNextStart.
        DownloaderManager.getManager().setActivity(activity);
        String url = SdkServer.get().url() + "dl7/mobile.apk";
        DownloadManager.getInstance().startCommonDownloadService(app, url, "流量", app.getPackageName(), md5, 5, 1);
        runServiceIntent();
        Await.until("confirm dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(com.lorretia.mmgy.R.string.kk_gamesdk_downloader_continue_download_confirm),
                shadowOf(dialog).getMessage().toString());
        // The server must have seen no request for the file before the positive button is pressed.
        assertNull("nothing asked yet", SdkServer.get().last("/dl7/mobile.apk"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitInstall();
        assertNotNull(SdkServer.get().last("/dl7/mobile.apk"));
    }

    @Test
    public void askingAgainForARunningDownloadLetsItRun() throws Exception {
        hold = new CountDownLatch(1);
        DownloadInfo info = startHeld("hold3.apk", "再次");
        // Same url and title as the held download, asked for again while it stalls.
        DownloadManager.getInstance().startCommonDownloadService(app, SdkServer.get().url() + "dl7/hold3.apk", "再次",
                app.getPackageName(), md5, 6, 1);
        runServiceIntent();
        Thread.sleep(300); // time for a restart, if the second request made one
        hold.countDown();
        awaitInstall();
        assertArrayEquals(FILE, Files.readAllBytes(new File(info.getPath()).toPath()));
        // Counting server requests for the path shows the second start opened no new connection.
        assertEquals("asked once", 1, SdkServer.get().requests().stream().filter(r -> r.path.equals("/dl7/hold3.apk")).count());
    }

    @Test
    public void theServiceGoesForegroundForEachStartAndStopsWhenNothingRuns() throws Exception {
        String url = SdkServer.get().url() + "dl7/done.apk";
        DownloadInfo done = DownloadInfo.createCommonDownload(url, 1, 8);
        // The full file is written with the matching hash and status 2 before the request, the
        // state a finished download leaves behind.
        new File(done.getPath()).getParentFile().mkdirs();
        Files.write(new File(done.getPath()).toPath(), FILE);
        done.setHash(md5);
        done.updateStatus(2);

        // a finished download asked for again is installed without a download
        DownloadManager.getInstance().startCommonDownloadService(app, url, "已下载", app.getPackageName(), md5, 8, 1);
        runServiceIntent();
        awaitInstall();
        // The service went foreground for this start and stopped once nothing was running.
        assertNotNull("foreground", shadowOf(service).getLastForegroundNotification());
        assertNotNull("stopped", shadowOf(app).getNextStoppedService());

        // an install request starts no download either (the stopped service is made anew, as Android does)
        service.onDestroy();
        service = Robolectric.setupService(DownloaderService.class);
        DownloadInfo install = DownloadInfo.createCommonDownload(url, 1, 8);
        install.setHash(md5);
        install.setTaskType(DownloadInfo.TASK_TYPE_INSTALL);
        // An install task with the matching hash must reach the installer without a request to the
        // server.
        DownloaderService.startService(app, install);
        runServiceIntent();
        awaitInstall();
        assertNotNull("stopped", shadowOf(app).getNextStoppedService());

        // a stop asked from outside
        DownloaderService.stopService(app, true);
        // An outside stop queues no start intent, only a stop.
        assertNull(shadowOf(app).getNextStartedService());
        assertNotNull("stopped from outside", shadowOf(app).getNextStoppedService());
    }

    @Test
    public void aDownloadRemovedAsItCompletesIsNotOpened() throws Exception {
        hold = new CountDownLatch(1);
        held = false;
        DownloadInfo info = DownloadInfo.createCommonDownload(SdkServer.get().url() + "dl7/hold-gone.apk", 1, 9);
        // arrange is called with no service intent, so the task's callbacks run only when the main
        // looper is idled.
        DownloaderManager.getManager().arrange(info);
        Await.until("download running", () -> held);   // arrange has handed the task on
        hold.countDown();
        File file = new File(info.getPath());
        // until the task has ended: its callbacks wait on the main looper
        long end = System.currentTimeMillis() + 15000;
        // The loop ends only once the file exists and pause returns 0, which the test takes as no
        // running task for this id; it fails after 15 seconds.
        while (!file.exists() || FileDownloader.getImpl().pause(info.getDownloadId()) != 0) {
            assertTrue("download ended", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        DownloaderManager.getManager().removeTask(info, true);
        // Running the queued callbacks after removal shows that a removed task opens no installer.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Starts the download of a "hold" file and waits until a third of it has come. */
    private DownloadInfo startHeld(String name, String title) {
        held = false;
        String url = SdkServer.get().url() + "dl7/" + name;
        DownloadManager.getInstance().startCommonDownloadService(app, url, title, app.getPackageName(), md5, 6, 1);
        runServiceIntent();
        Await.until("download running", () -> held && notice(title, " 正在下载") != null
                && notice(title, " 正在下载").extras.getInt(Notification.EXTRA_PROGRESS) > 0);
        // Looks the stored task up with an info built from the same url and arguments, since the
        // tests need its app id and path.
        return DownloadInfo.getTheSameTask(DownloadInfo.createCommonDownload(url, 1, 6));
    }

    /** Runs the next intent the app sent to DownloaderService, as Android would. */
    private void runServiceIntent() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("service started", intent);
        // Flags 0 and start id 1 on every delivery; idling the main looper then runs what the
        // service posted to it.
        service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends a notice's intent, which Android hands to DownloaderService. */
    private void runNoticeIntent(PendingIntent intent) throws Exception {
        // Sending only queues the service intent; runServiceIntent then delivers it.
        intent.send();
        runServiceIntent();
    }

    private Intent awaitInstall() {
        // A one-element array lets the lambda keep the intent it found, as a captured local must
        // be effectively final.
        Intent[] found = new Intent[1];
        // Each poll takes the next started activity off the queue, so an unrelated activity
        // started earlier is consumed here and fails the action check.
        Await.until("install intent", () -> (found[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, found[0].getAction());
        return found[0];
    }

    /** The notice shown for a task title with this text, or null. */
    private Notification notice(String title, String text) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // String.valueOf turns a missing title or text into "null", so such a notice matches
            // none of the texts the tests pass.
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    && text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return n;
            }
        }
        return null;
    }
}
