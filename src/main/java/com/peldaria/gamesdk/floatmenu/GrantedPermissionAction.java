/*
 * Runs when the phone-state permission is granted. It clears the pending-request flag, reads the
 * device id and the network operator name from TelephonyManager, and stores them in DeviceInfo
 * together with the id's MD5 hash.
 */
package com.peldaria.gamesdk.floatmenu;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.peldaria.gamesdk.util.CryptoUtils;
import com.peldaria.gamesdk.util.Logger;
import com.yanzhenjie.permission.Action;

import java.util.List;

final class GrantedPermissionAction implements Action<List<String>> {

    final Context context;

    GrantedPermissionAction(Context context) {
        this.context = context;
    }

    @Override
    public void onAction(List<String> data) {
        DeviceInfo.permissionRequested = false;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // From Android 10 only privileged apps may read the device id.
        String deviceId = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? tm.getDeviceId() : null;
        // A null id, as on Android 10 and later, is stored as an empty string, so the hash is
        // always computed from a non-null value.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "";
        }
        DeviceInfo.deviceId = deviceId;
        DeviceInfo.deviceIdHash = CryptoUtils.encodeMD5(DeviceInfo.deviceId);

        //常规运营商
        DeviceInfo.carrier = tm.getNetworkOperatorName();
        // The raw id is logged only when Logger.DEBUG is set.
        if (Logger.DEBUG) {
            Log.d(DeviceInfo.TAG, "acquireIdentity - deviceId: " + deviceId
                    + " CARRIER " + DeviceInfo.carrier);
        }
    }
}
