package com.peldaria.gamesdk.floatmenu;

import android.app.Activity;
import android.text.TextUtils;

import com.peldaria.gamesdk.account.AccountManager;
import com.peldaria.gamesdk.callback.EventListener;
import com.peldaria.gamesdk.rest.NetworkAgent;
import com.peldaria.gamesdk.rest.model.api.Notice;
import com.peldaria.gamesdk.rest.model.api.NoticesResponse;
import com.peldaria.gamesdk.util.DeviceUtils;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the game's notices and queues each as a NOTICE popup before the listener is called, so
 * they show ahead of the login popup. Notices with pop rule 1 show once: their ids are kept,
 * comma-joined, in DeviceUtils's notice-shown store.
 */
public class NoticePresenter {

    /**
     * The listener is called exactly once: Success after the notices are queued, Failed otherwise.
     */
    public static void fetchNotices(final Activity activity, final EventListener listener) {
        NetworkAgent.getInstance().getNotices(AccountManager.getInstance().getAppId(),
                new Callback<NoticesResponse>() {
                    @Override
                    public void onResponse(Call<NoticesResponse> call, Response<NoticesResponse> response) {
                        NoticesResponse body = response.body();
                        if (body == null || body.getNotices() == null) {
                            listener.onEvent(EventListener.Result.Failed);
                            return;
                        }
                        for (Notice notice : body.getNotices()) {
                            if (notice.getPopRule() == 1 && isNoticeShown(activity, notice.getId())) {
                                continue;
                            }
                            PopupQueue.getInstance().enqueue(PopupQueue.PopupType.NOTICE,
                                    new NoticeDialogTask(activity, notice));
                        }
                        listener.onEvent(EventListener.Result.Success);
                    }

                    @Override
                    public void onFailure(Call<NoticesResponse> call, Throwable t) {
                        listener.onEvent(EventListener.Result.Failed);
                    }
                });
    }

    static boolean isNoticeShown(Activity activity, String id) {
        return Arrays.asList(DeviceUtils.getNoticeShownStatus(activity).split(",")).contains(id);
    }

    public static void markNoticeShown(Activity activity, String id) {
        if (isNoticeShown(activity, id)) {
            return;
        }
        String shown = DeviceUtils.getNoticeShownStatus(activity);
        DeviceUtils.setNoticeShownStatus(activity, TextUtils.isEmpty(shown) ? id : shown + "," + id);
    }
}
