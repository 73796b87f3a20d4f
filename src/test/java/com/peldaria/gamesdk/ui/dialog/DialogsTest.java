/*
 * Checks the notice and update dialogs, which are shown through PopupQueue ahead of the login
 * popup. Each test sets server data and clears the queue. It then starts the fetch with thenLogin
 * as its completion listener, waits for the dialog to show and acts on it. Closing the dialog
 * through confirm, update or cancel lets the queued login popup run, which adds "login popup" to
 * game; the notice test also shows game empty while the dialog is up. The queue is a singleton, so
 * it is cleared after every test.
 */
package com.peldaria.gamesdk.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.lorretia.mmgy.Await;
import com.peldaria.gamesdk.callback.EventListener;
import com.peldaria.gamesdk.floatmenu.NoticePresenter;
import com.peldaria.gamesdk.floatmenu.PopupQueue;
import com.peldaria.gamesdk.floatmenu.ResourceHelper;
import com.peldaria.gamesdk.floatmenu.UpdateChecker;
import com.peldaria.gamesdk.ui.ScreenTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The notice and update dialogs as the SDK queues them before the login popup. */
public class DialogsTest extends ScreenTest {

    /** Queues the login popup after the notices/update, as KKAgent's chain does. */
    private final EventListener thenLogin = (EventListener.Result r, Object... o) ->
            PopupQueue.getInstance().enqueue(PopupQueue.PopupType.LOGIN, () -> game.add("login popup"));

    /**
     * Fetching is asynchronous, so this polls until the latest dialog is of the wanted type and
     * showing.
     */
    private Dialog dialog(Class<? extends Dialog> type) {
        Await.until(type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Overloads ScreenTest's Activity helpers, resolving ids against the dialog's context.
     */
    private static <V extends View> V view(Dialog d, String id) {
        return d.findViewById(ResourceHelper.getId(d.getContext(), id));
    }

    private void click(Dialog d, String id) {
        view(d, id).performClick();
        // Idles the host's main looper, which is where the dialog's click work runs.
        shadowOf(host.getMainLooper()).idle();
    }

    @After
    public void clearQueue() {
        // The queue outlives the test, so leftover entries would otherwise block later dialogs.
        PopupQueue.getInstance().clear();
    }

    @Test
    public void noticeShowsThenLetsTheLoginPopupThrough() {
        server.addNotice("n1", "停服公告", "今晚维护", 0);
        // Cleared before fetching so nothing queued earlier stands in front of the notice.
        PopupQueue.getInstance().clear();
        NoticePresenter.fetchNotices(host, thenLogin);
        Dialog notice = dialog(NoticeDialog.class);
        assertEquals("停服公告", ((TextView) view(notice, "kk_gamesdk_text_notice_title")).getText().toString());
        assertEquals("今晚维护", ((TextView) view(notice, "kk_gamesdk_text_notice_content")).getText().toString());
        assertTrue(game.isEmpty());
        click(notice, "kk_gamesdk_btn_confirm");
        assertFalse(notice.isShowing());
        // Confirming closes the notice and only then lets the login popup through.
        assertEquals("[login popup]", game.toString());
    }

    @Test
    public void updateShowsSizeAndContentAndStartsTheDownload() {
        server.setUpdate(1000, new byte[1536], "修复若干问题");
        PopupQueue.getInstance().clear();
        UpdateChecker.checkUpdate(host, thenLogin);
        Dialog update = dialog(UpgradeDialog.class);
        // The size text comes from the 1536-byte download: 1536 / 1024 = 1.5, shown as "1.5KB".
        assertEquals(str("kk_gamesdk_update_size_string", "1.5KB"),
                ((TextView) view(update, "kk_gamesdk_text_version_size")).getText().toString());
        assertEquals("修复若干问题", ((TextView) view(update, "kk_gamesdk_text_update_content")).getText().toString());
        assertEquals(View.VISIBLE, view(update, "kk_gamesdk_btn_cancel").getVisibility());
        // The storage write permission is granted before update is clicked; the click then starts
        // the download service checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(update, "kk_gamesdk_btn_update");
        assertFalse(update.isShowing());
        assertEquals("[login popup]", game.toString());
        // The started service's class name ends with DownloaderService.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()
                .getComponent().getClassName().endsWith("DownloaderService"));
    }

    @Test
    public void emptyUpdateHidesSizeAndCancels() {
        server.setUpdate(1000, new byte[0], "修复若干问题");
        PopupQueue.getInstance().clear();
        UpdateChecker.checkUpdate(host, thenLogin);
        Dialog update = dialog(UpgradeDialog.class);
        // A zero-byte download hides the size line entirely, rather than showing a zero size.
        assertEquals(View.GONE, view(update, "kk_gamesdk_text_version_size").getVisibility());
        click(update, "kk_gamesdk_btn_cancel");
        assertFalse(update.isShowing());
        // Cancelling still releases the login popup.
        assertEquals("[login popup]", game.toString());
    }
}
