package com.peldaria.gamesdk.crypto;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Data protocol with the SDK's server.
 * <ul>
 * <li>AES: AES/ECB/PKCS5Padding; the cipher key is the key string's UTF-8 bytes cut or zero-padded
 * to 16 bytes (AES-128); ciphertext travels as standard Base64 without line breaks.</li>
 * <li>Pay order secret: Base64( RSA( S ) ), RSA/ECB/PKCS1Padding made with the server's private
 * key and opened with {@link #PAY_PUBLIC_KEY}; S = Base64( AES( JSON, {@link #PAY_AES_KEY} ) ),
 * which {@link #decrypt(String)} opens.</li>
 * </ul>
 */
public class AesUtil {

    private static final String AES_MODE = "AES/ECB/PKCS5Padding";
    private static final String RSA_MODE = "RSA/ECB/PKCS1Padding";

    /** AES key of the pay order secret, shared with the server. */
    private static final String PAY_AES_KEY = "Dp6f0LjJ0YjJ2m6r";

    /** RSA public key (X.509, Base64) of the pay order secret; the server holds the private half. */
    private static final String PAY_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA1WC9xvMZGxih2rAs1dNPy++iZC/ES1OWt2ZvVe83OidaoN1NmA0UUMWJdND7xHjyEitwEw8Vbf4aM2RzlLC1aLpOURoNSb9T0N5OSZkbp34QzWS3DzPpzwGHzh6hfzgnytSXNKbDyI4j/4pUKAVRHhrJi7rZY4BvXzpveEcHzGeRtyFnNhzbj5wA0N5WKhrc5ZiTdZx8qYFlV9cFFRyCBqhLJSbjD2h/gnBIacFO2TeMw2ohnC0O3gE1/UWkxGOok9yoTzCkBjdwI0Pyt+kbqiWUiWovLZ/BHwpBa+fKcaySam4082x1e4wsopJmkWdF4uid3gu2A2zCWt8hyRoCBwIDAQAB";

    public static byte[] decodeBase64Bytes(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }

    public static byte[] decryptByPublicKey(byte[] data) throws Exception {
        PublicKey publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(decodeBase64Bytes(PAY_PUBLIC_KEY)));
        Cipher cipher = Cipher.getInstance(RSA_MODE);
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }

    /** Opens the pay order's inner layer with the pay AES key. */
    public static String decrypt(String data) throws Exception {
        return decodeAES(data, PAY_AES_KEY);
    }

    public static String decodeAES(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_MODE);
        cipher.init(Cipher.DECRYPT_MODE, aesKey(key));
        return new String(cipher.doFinal(decodeBase64Bytes(data)), StandardCharsets.UTF_8);
    }

    /**
     * Empty text gives "" (the real-name form checks the result for empty input); a cipher failure
     * gives "" too.
     */
    public static String encodeAES(String plain, String key) {
        if (TextUtils.isEmpty(plain)) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(AES_MODE);
            cipher.init(Cipher.ENCRYPT_MODE, aesKey(key));
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    private static SecretKeySpec aesKey(String key) {
        return new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES");
    }
}
