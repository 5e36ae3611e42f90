/*
 * Turns a PEM or bare Base64 RSA public key string into a PublicKey and encrypts text with it,
 * returning Base64. Empty input and key or cipher failures give null instead of an exception, with
 * the failures logged, so callers must check both getKey and encryptAndBase64 for null.
 */
package com.fenvevo.merchant.reader.util;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.fenvevo.android.logging.Log;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

    /**
     * Expects X.509 SubjectPublicKeyInfo DER bytes; null input or bytes that do not form an RSA
     * public key give null.
     */
    @Nullable
    private static PublicKey getKey(@Nullable final byte[] keyBytes) {
        if (keyBytes == null) {
            return null;
        }
        try {
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(keyBytes);

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(x509EncodedKeySpec);
        } catch (GeneralSecurityException e) {
            Log.e("While getting Key", e);
        }
        return null;
    }

    @Nullable
    public static PublicKey getKey(String key) {
        return getKey(keyBytes(key));
    }

    @Nullable
    private static byte[] keyBytes(final String rsaKey) {
        if (TextUtils.isEmpty(rsaKey)) {
            return null;
        }
        // Removes PEM armor such as the BEGIN and END markers: five dashes, a run of non-dash
        // text, then five dashes. Malformed Base64 makes decode throw IllegalArgumentException
        // rather than return null.
        String base64Key = rsaKey.replaceAll("-----[^-]+-----", "");
        return Base64.decode(base64Key, Base64.DEFAULT);
    }

    @Nullable
    private static byte[] encrypt(final PublicKey key, final String decrypted) {
        Cipher cipher;
        try {
            // PKCS#1 v1.5 padding caps the plaintext at the key size in bytes minus 11, for
            // example 245 bytes for a 2048-bit key; longer input fails in doFinal and yields null.
            cipher = Cipher.getInstance("RSA/ECB/Pkcs1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(decrypted.getBytes());
        } catch (GeneralSecurityException e) {
            Log.e("While getting Cipher", e);
        }
        return null;
    }

    @Nullable
    public static String encryptAndBase64(final PublicKey key, final String decrypted) {
        if (key == null || TextUtils.isEmpty(decrypted)) {
            return null;
        }
        final byte[] result = encrypt(key, decrypted);
        if (result == null) {
            return null;
        }
        // NO_WRAP keeps the result on one line with no trailing newline.
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }
}
