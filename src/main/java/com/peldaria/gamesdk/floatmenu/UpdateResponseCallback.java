/*
 * Handles the server's update response for UpdateChecker. Each outcome clears
 * UpdateChecker.sChecking, reports a status to the listener unless the activity is finishing, and
 * calls the caller's EventListener with Completed exactly once. A body is AES-decoded into JSON
 * and parsed into AppOTA. Its version is then compared with the installed versionCode to choose
 * between showing the upgrade dialog and reporting the latest-version status.
 */
package com.peldaria.gamesdk.floatmenu;

import android.app.Activity;

import com.peldaria.gamesdk.callback.EventListener;
import com.peldaria.gamesdk.crypto.AesUtil;
import com.peldaria.gamesdk.rest.model.AppOTA;
import com.peldaria.gamesdk.rest.model.api.RSAResponse;
import com.peldaria.gamesdk.util.CommonUtils;
import com.peldaria.gamesdk.util.JsonHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class UpdateResponseCallback implements Callback<RSAResponse> {

    final Activity activity;

    final EventListener callback;

    UpdateResponseCallback(Activity activity, EventListener callback) {

        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<RSAResponse> call, Response<RSAResponse> response) {

        // A finishing activity ends the check quietly, with no listener status and no dialog.
        if (CommonUtils.isFinishing(activity)) {
            UpdateChecker.sChecking = false;
            callback.onEvent(EventListener.Result.Completed);
            return;
        }
        if (response == null) {
            UpdateChecker.sChecking = false;
            if (UpdateChecker.sListener != null) {
                UpdateChecker.sListener.onStatusChanged(UpdateChecker.STATE_ERROR);
            }
            callback.onEvent(EventListener.Result.Completed);
            return;
        }

        RSAResponse body = response.body();
        if (body != null) {
            try {
                // Any failure in decoding or parsing lands in the catch below.
                String secret = AesUtil.decodeAES(body.getSecret_value(),
                        "YOUR_AES_KEY_HERE");
                AppOTA appOTA = JsonHelper.fromJson(secret, AppOTA.class);
                if (appOTA != null) {
                    // Compared with the versionCode that DeviceInfo.init read, which is 0 if init
                    // has not run. A server version of 15 against an installed 12 queues the
                    // dialog, while 12 or lower reports STATE_LATEST.
                    if (appOTA.getVersion() > DeviceInfo.versionCode) {
                        UpdateChecker.sChecking = false;
                        if (UpdateChecker.sListener != null) {
                            UpdateChecker.sListener.onStatusChanged(UpdateChecker.STATE_ERROR);
                        }
                        UpdateChecker.showUpdateDialog(activity, appOTA);
                    } else {
                        UpdateChecker.sChecking = false;
                        if (UpdateChecker.sListener != null) {
                            UpdateChecker.sListener.onStatusChanged(UpdateChecker.STATE_LATEST);
                        }
                    }
                } else {
                    // Parsing gave null, so the data is reported as STATE_INVALID.
                    UpdateChecker.sChecking = false;
                    if (UpdateChecker.sListener != null) {
                        UpdateChecker.sListener.onStatusChanged(UpdateChecker.STATE_INVALID);
                    }
                }
            } catch (Exception e) {
                UpdateChecker.sChecking = false;
                if (UpdateChecker.sListener != null) {
                    UpdateChecker.sListener.onStatusChanged(UpdateChecker.STATE_ERROR);
                }
                e.printStackTrace();
                callback.onEvent(EventListener.Result.Completed);
                // Returns here because Completed was already sent, keeping it to one call.
                return;
            }
        } else {
            // A response without a body is treated like data that cannot be parsed.
            UpdateChecker.sChecking = false;
            if (UpdateChecker.sListener != null) {
                UpdateChecker.sListener.onStatusChanged(UpdateChecker.STATE_INVALID);
            }
        }
        // Shared exit for the paths that did not return early.
        callback.onEvent(EventListener.Result.Completed);
    }

    /**
     * Called on a network or conversion failure, which is reported as STATE_ERROR unless the
     * activity is finishing.
     */
    @Override
    public void onFailure(Call<RSAResponse> call, Throwable t) {
        if (CommonUtils.isFinishing(activity)) {
            UpdateChecker.sChecking = false;
            callback.onEvent(EventListener.Result.Completed);
            return;
        }
        UpdateChecker.sChecking = false;
        if (UpdateChecker.sListener != null) {
            UpdateChecker.sListener.onStatusChanged(UpdateChecker.STATE_ERROR);
        }
        callback.onEvent(EventListener.Result.Completed);
    }
}
