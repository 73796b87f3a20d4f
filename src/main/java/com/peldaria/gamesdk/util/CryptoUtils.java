package com.peldaria.gamesdk.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 as 32 lower-case hex digits: of a string's UTF-8 bytes (device id hash, file names) or of a
 * file's content (downloaded package check).
 */
public class CryptoUtils {

    public static String encodeMD5(String text) {
        return encodeMD5(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Returns null when the file cannot be read.
     */
    public static String encodeMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return encodeMD5(in);
        } catch (IOException e) {
            return null;
        }
    }

    private static String encodeMD5(InputStream in) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
