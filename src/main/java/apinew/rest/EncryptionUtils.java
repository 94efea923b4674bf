package apinew.rest;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password encryption for the web login over plain http: AES/CBC/PKCS5Padding, the key is the
 * SHA-256 of WEB_LOGIN_KEY, the 16-byte IV travels as lower-case hex in the X-ETag header and the
 * result is lower-case hex.
 */
public class EncryptionUtils {

    public static final String WEB_LOGIN_KEY = "YOUR_WEB_LOGIN_KEY";
    public static final int IV_LENGTH = 16;

    public static String generateRandomIV() {
        final byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        return toHexString(iv);
    }

    public static String encrypt(String text, byte[] iv) throws Exception {
        final byte[] key = MessageDigest.getInstance("SHA-256").digest(WEB_LOGIN_KEY.getBytes(StandardCharsets.UTF_8));
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return toHexString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static byte[] hexStringToByteArray(String s) {
        final byte[] data = new byte[s.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    public static String toHexString(byte[] bytes) {
        final StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
