package com.baidu.appx.protocol;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 协议数据的加密方式：AES/CBC，随机 IV 放在密文之前
 */
public class Encrypter {

    public static class Scheme {
        private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
        private static final int IV_LENGTH = 16;
        private final SecretKeySpec key;
        private final SecureRandom random = new SecureRandom();

        Scheme(byte[] keyBytes) {
            key = new SecretKeySpec(keyBytes, "AES");
        }

        public byte[] encrypt(byte[] plain) throws GeneralSecurityException {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(plain);
            byte[] out = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return out;
        }

        public byte[] decrypt(byte[] data) throws GeneralSecurityException {
            if (data.length < IV_LENGTH) {
                throw new GeneralSecurityException("data too short");
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, IV_LENGTH));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        }
    }

    private static final Scheme scheme = new Scheme("appx-protocol-k1".getBytes(StandardCharsets.UTF_8));

    public static Scheme getScheme() {
        return scheme;
    }
}
