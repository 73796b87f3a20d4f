/*
 * Thread started by DeviceInfo.init that only asks for the phone-state permission, away from the
 * caller's thread.
 */
package com.peldaria.gamesdk.floatmenu;

import android.content.Context;

final class DeviceIdentityThread extends Thread {

    final Context context;

    DeviceIdentityThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        DeviceInfo.requestPhonePermission(context);
    }
}
