/*
 * Turns a byte count into a localized size string. It picks bytes, kilobytes or megabytes using
 * 1024-based units, then looks up the unit text as a string resource by name.
 */
package com.peldaria.gamesdk.util;

import android.content.Context;

import com.peldaria.gamesdk.floatmenu.ResourceHelper;

public class SizeFormatter {

    private static final int KILOBYTE = 1024;
    private static final int MEGABYTE = 1024 * 1024;

    public static String formatSize(Context context, long size) {
        // Negative sizes give an empty string instead of a formatted value.
        if (size < 0) {
            return "";
        }
        String resultText;
        int formatId;

        // The comparisons are strict, so exactly 1048576 bytes shows as "1024.0" kilobytes and
        // exactly 1024 bytes shows as "1024" bytes.
        if (size > MEGABYTE) {
            resultText = String.format("%.1f", size * 1.0 / MEGABYTE);
            formatId = ResourceHelper.getResource(context, "string", "kk_gamesdk_megabytes_unit");
        } else if (size > KILOBYTE) {
            // For 1536 bytes, 1536 / 1024 = 1.5, formatted "1.5"; String.format uses the default
            // locale, so the decimal separator may be a comma.
            resultText = String.format("%.1f", size * 1.0 / KILOBYTE);
            formatId = ResourceHelper.getResource(context, "string", "kk_gamesdk_kilobytes_unit");
        } else {
            resultText = String.valueOf(size);
            formatId = ResourceHelper.getResource(context, "string", "kk_gamesdk_bytes_unit");
        }

        return UiUtils.getString(context, formatId, resultText);
    }

}
