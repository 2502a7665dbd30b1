package com.synoria.utils;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Triple-DES (CBC, PKCS5 padding) encoding of the payload a group QR code carries, in Base64.
 * The key (24 bytes) and IV (8 bytes) must be the ones the page that reads the code uses.
 */
public class Des3 {

    private static final String secretKey = "synoria-group-qr-code-24";
    private static final String iv = "qrcodeiv";
    private static final String ENCODING = "utf-8";

    /**
     * The encoded text, or "" when it cannot be encoded (for example with a key of the wrong
     * length).
     */
    public static String encode(String plainText) {
        try {
            DESedeKeySpec spec = new DESedeKeySpec(secretKey.getBytes(ENCODING));
            Key deskey = SecretKeyFactory.getInstance("desede").generateSecret(spec);
            Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, deskey, new IvParameterSpec(iv.getBytes(ENCODING)));
            byte[] encryptData = cipher.doFinal(plainText.getBytes(ENCODING));
            return Base64.encodeToString(encryptData, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
