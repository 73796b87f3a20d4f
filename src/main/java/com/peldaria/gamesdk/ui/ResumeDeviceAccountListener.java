/*
 * Listens for login-state changes for the resume-device-account screen and closes it only when the
 * state becomes BOUND and it is not already finishing; ACCOUNT_LOGGED_IN, DEVICE_LOGGED_IN and any
 * other state are ignored.
 */
package com.peldaria.gamesdk.ui;

import com.peldaria.gamesdk.floatmenu.LoginStateManager;
import com.peldaria.gamesdk.util.CommonUtils;

class ResumeDeviceAccountListener implements LoginStateManager.LoginStateListener {
    final ResumeDeviceAccountActivity activity;

    ResumeDeviceAccountListener(ResumeDeviceAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(LoginStateManager.LoginState state) {
        switch (state) {
            case BOUND:
                if (!CommonUtils.isFinishing(activity)) activity.finish();
                break;
            case ACCOUNT_LOGGED_IN:
            case DEVICE_LOGGED_IN:
            default:
                break;
        }
    }
}
