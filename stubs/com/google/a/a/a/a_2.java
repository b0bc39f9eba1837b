// Stand-in for the licensing library's obfuscator, under the name the app calls it by (the
// library is not served here). a(value, key) encrypts key and value with AES under a key and IV
// derived from the salt, package name and device id, and returns the Base64 text; same inputs give
// the same text, so it serves as a preference key too.
package com.google.a.a.a;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class a_2 {
    private final Cipher cipher;

    public a_2(byte[] salt, String packageName, String deviceId) {
        try {
            char[] password = (packageName + deviceId).toCharArray();
            byte[] derived = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password, salt, 1024, 384)).getEncoded();
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(derived, 32), "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(derived, 32, 48)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized String a(String value, String key) {
        try {
            // Unlike the library class, which puts a fixed header before key and value and uses a
            // fixed IV, this stub encrypts key plus value alone with a derived IV.
            return Base64.encodeToString(cipher.doFinal((key + value).getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
