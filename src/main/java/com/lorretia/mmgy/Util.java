/*
 * Static helpers for the game shell. They hold the current activity so WeChat's login answer can
 * reach it, read the device MAC, turn a bitmap into PNG bytes and hash text with SHA-1.
 */
package com.lorretia.mmgy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;

import java.io.ByteArrayOutputStream;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;

public class Util {
    /**
     * Static, so it stays referenced until SetActivity is called again, and it is null until first
     * set.
     */
    private static Activity mActivity;

    /** Keeps the game's activity, which WeChat's login answer reaches through GetActivity. */
    public static void SetActivity(Activity activity) {
        mActivity = activity;
    }

    public static Activity GetActivity() {
        return mActivity;
    }

    /** The Wi-Fi interface's MAC address; where the interface can't be read, what WifiManager reports. */
    public static String getMac(Context context) {
        try {
            // Walks every interface and takes only the one named wlan0 that reports a hardware
            // address.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] addr = ni.getHardwareAddress();
                if (ni.getName().equalsIgnoreCase("wlan0") && addr != null) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : addr) {
                        // Each byte becomes two upper-case hex digits and a colon, so bytes 0A,1B
                        // build "0A:1B:" and the substring below drops the last colon to give
                        // "0A:1B".
                        sb.append(String.format("%02X:", b));
                    }
                    return sb.substring(0, sb.length() - 1);
                }
            }
        } catch (Exception e) {
            // Any failure while listing interfaces falls through to WifiManager instead of ending
            // the call.
            e.printStackTrace();
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling comes after compress so the pixels are still there to encode. When needRecycle
        // is true, the caller must not use bmp afterwards.
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /** Lower-case hex SHA-1 of the text's UTF-8 bytes. */
    public static String sha1(String str) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(str.getBytes("UTF-8"))) {
                // %02x keeps leading zeros, so byte 0x05 gives "05" and the result is always 40
                // characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Hashing failure gives null, not an empty string.
            return null;
        }
    }
}
