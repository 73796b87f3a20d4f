/*
 * Runs when the phone-state permission is denied. It clears the pending-request flag so a later
 * call may ask again, blanks the device id and carrier, and recomputes the hash from the blank id
 * so the two fields stay paired.
 */
package com.peldaria.gamesdk.floatmenu;

import com.peldaria.gamesdk.util.CryptoUtils;
import com.peldaria.gamesdk.util.Logger;
import com.yanzhenjie.permission.Action;

import java.util.List;

final class DeniedPermissionAction implements Action<List<String>> {

    DeniedPermissionAction() {

    }

    @Override
    public void onAction(List<String> data) {
        DeviceInfo.permissionRequested = false;
        DeviceInfo.deviceId = "";
        DeviceInfo.deviceIdHash = CryptoUtils.encodeMD5(DeviceInfo.deviceId);
        DeviceInfo.carrier = "";

        Logger.d("request READ_PHONE_STATE Permission onDenied");
    }
}
