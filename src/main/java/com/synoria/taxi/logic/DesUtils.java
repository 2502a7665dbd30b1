package com.synoria.taxi.logic;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption of the files the app keeps for itself (the signed-in user, the photo list):
 * encrypt gives hex text, decrypt turns such text back. Both use the same key, so only what
 * encrypt wrote can be read back.
 */
public class DesUtils {
    private static final String DEFAULT_KEY = "taxiLocalStore";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Cipher encryptCipher;
    private final Cipher decryptCipher;

    public DesUtils() throws Exception {
        SecretKey secretKey = SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(DEFAULT_KEY.getBytes(UTF8)));
        encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey);
        decryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        decryptCipher.init(Cipher.DECRYPT_MODE, secretKey);
    }

    public String encrypt(String str) throws Exception {
        byte[] bytes = encryptCipher.doFinal(str.getBytes(UTF8));
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    public String decrypt(String str) throws Exception {
        String hex = str.trim();
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return new String(decryptCipher.doFinal(bytes), UTF8);
    }
}
