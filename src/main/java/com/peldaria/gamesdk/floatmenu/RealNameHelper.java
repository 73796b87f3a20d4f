package com.peldaria.gamesdk.floatmenu;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.peldaria.gamesdk.account.AccountManager;
import com.peldaria.gamesdk.callback.EventListener;
import com.peldaria.gamesdk.rest.NetworkAgent;
import com.peldaria.gamesdk.ui.RealNameOauthActivity;
import com.peldaria.gamesdk.ui.RealNameOauthSuccessActivity;
import com.peldaria.gamesdk.util.DeviceUtils;

/**
 * Real-name verification helper.
 * <p>
 * Decides whether a position requires real-name verification and whether
 * real-name is enabled by the stored remote config.
 */
public class RealNameHelper {

    public static final int FROM_LOGIN = 0;
    public static final int FROM_SETTINGS = 1;

    /** Checks remote config and persists results to device storage. */
    public static void startRealNameCheck(Activity context, EventListener listener) {
        // RealNameConfigCallback stores the positions and the enabled flag, then reports Success
        // or Failed to the listener.
        NetworkAgent.getInstance().getRealNameConfig(
                new RealNameConfigCallback(context, listener));
    }

    /** True if a logged-in KK account still needs real-name verification at {@code position}. */
    public static boolean needsRealName(Context ctx, int position) {
        // Logged-out users and device-mode logins never need verification.
        if (TextUtils.isEmpty(AccountManager.getInstance().getOpenId(ctx))
                || AccountManager.getInstance().isDeviceLogin(ctx)) {
            return false;
        }
        // Stored as comma-joined ints, for example "0,1". An empty value means no position
        // requires verification.
        String raw = DeviceUtils.getRealNameConfigPos(ctx);
        if (TextUtils.isEmpty(raw)) {
            return false;
        }
        String[] parts = raw.split(",");
        int[] positions = new int[parts.length];
        boolean match = false;
        for (int i = 0; i < parts.length; i++) {
            // A non-numeric part throws NumberFormatException. Parsing stops at the first match,
            // so parts after it are not checked.
            positions[i] = Integer.parseInt(parts[i]);
            if (positions[i] == position) {
                match = true;
                break;
            }
        }
        // A matching position is not enough; accounts that are already verified return false.
        return !isRealNameVerified(ctx) && match;
    }

    /** Reads persisted remote config flag. */
    public static boolean isRealNameEnabled(Context context) {
        return DeviceUtils.isRealNameConfigForce(context);
    }

    /** Launches the real-name oauth UI. */
    public static void startRealNameOauth(Context context) {
        RealNameOauthActivity.startActivity(context);
    }

    /**
     * Turns {0, 2, 5} into "0,2,5" by trimming the trailing comma. A null or empty array gives "".
     */
    static String joinPositions(int[] positions) {
        if (positions == null || positions.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int pos : positions) {
            sb.append(pos);
            sb.append(",");
        }
        if (sb.length() > 1) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /** True if the logged-in account completed real-name. */
    public static boolean isRealNameVerified(Context context) {
        return AccountManager.getInstance().hasRealName(context);
    }

    public static void startRealNameSuccess(Context context) {
        RealNameOauthSuccessActivity.startActivity(context);
    }
}
