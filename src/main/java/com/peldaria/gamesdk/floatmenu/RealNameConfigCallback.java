/*
 * Retrofit callback for the real-name config request. On a usable response it stores the required
 * positions as a comma-joined string and the force flag in device storage, then reports Success.
 * Every other path reports Failed. RealNameHelper.needsRealName and isRealNameEnabled later read
 * the stored values.
 */
package com.peldaria.gamesdk.floatmenu;

import android.app.Activity;

import com.peldaria.gamesdk.callback.EventListener;
import com.peldaria.gamesdk.rest.model.api.RealNameConfigResponse;
import com.peldaria.gamesdk.util.CommonUtils;
import com.peldaria.gamesdk.util.DeviceUtils;
import com.peldaria.gamesdk.util.ResponseHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class RealNameConfigCallback implements Callback<RealNameConfigResponse> {

    final Activity activity;
    final EventListener callback;

    RealNameConfigCallback(Activity activity, EventListener callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<RealNameConfigResponse> call,
                           Response<RealNameConfigResponse> result) {
        // Checked first, so nothing is written to storage for a finishing Activity.
        if (CommonUtils.isFinishing(activity)) {
            callback.onEvent(EventListener.Result.Failed);
            return;
        }
        // A true result from handleResponseFlagged is treated as an error. The raw response is
        // checked here, before the body's null check.
        if (result == null || ResponseHandler.handleResponseFlagged(activity, result, true)) {
            callback.onEvent(EventListener.Result.Failed);
            return;
        }
        RealNameConfigResponse dataResult = result.body();
        if (dataResult == null) {
            callback.onEvent(EventListener.Result.Failed);
            return;
        }
        int[] positions = dataResult.getPos();
        boolean isEnable = dataResult.is_force();
        // Example: pos {1, 3} is stored as "1,3". A null or empty pos stores an empty string,
        // which needsRealName treats as no required position.
        DeviceUtils.setRealNameConfigPos(activity, RealNameHelper.joinPositions(positions));
        DeviceUtils.setRealNameConfigForce(activity, isEnable);
        callback.onEvent(EventListener.Result.Success);
    }

    @Override
    public void onFailure(Call<RealNameConfigResponse> call, Throwable t) {
        callback.onEvent(EventListener.Result.Failed);
    }
}
