package com.peldaria.gamesdk.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * MIME type of a file from its extension; the wildcard type when the extension is missing or unknown.
 */
public class MimeTypes {

    public static String getMIMEType(String filePath) {
        String type = null;
        int dot = filePath == null ? -1 : filePath.lastIndexOf('.');
        if (dot >= 0) {
            String ext = filePath.substring(dot + 1).toLowerCase(Locale.US);
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        return type == null ? "*/*" : type;
    }
}
