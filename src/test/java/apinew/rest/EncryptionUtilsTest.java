/*
 * Checks the web-login password helpers: random hex IV generation and hex conversion, then an
 * AES-CBC round trip decrypted independently with a SHA-256 digest of WEB_LOGIN_KEY as the key.
 */
package apinew.rest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** The web-login password encryption, decrypted the way the server does it. */
public class EncryptionUtilsTest {

    @Test
    public void ivIsSixteenBytesOfHexAndRoundTrips() {
        String iv = EncryptionUtils.generateRandomIV();
        // 32 hex characters encode the 16 bytes an AES-CBC IV needs.
        assertEquals(32, iv.length());
        assertEquals(iv, EncryptionUtils.toHexString(EncryptionUtils.hexStringToByteArray(iv)));
        assertNotEquals(iv, EncryptionUtils.generateRandomIV());
        // Example: "000fff" gives the bytes 0, 15 and 0xff, two characters per byte with the high
        // nibble first.
        assertArrayEquals(new byte[]{0, 15, (byte) 0xff}, EncryptionUtils.hexStringToByteArray("000fff"));
    }

    @Test
    public void serverDecryptsWithSharedKeyAndIv() throws Exception {
        String iv = EncryptionUtils.generateRandomIV();
        String hex = EncryptionUtils.encrypt("p@ss wörd", EncryptionUtils.hexStringToByteArray(iv));
        // "p@ss wörd" is 10 UTF-8 bytes because ö takes two. PKCS5 padding fills that to one
        // 16-byte block, which is 32 hex characters.
        assertEquals(32, hex.length());

        byte[] key = MessageDigest.getInstance("SHA-256").digest(EncryptionUtils.WEB_LOGIN_KEY.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(EncryptionUtils.hexStringToByteArray(iv)));
        assertEquals("p@ss wörd", new String(cipher.doFinal(EncryptionUtils.hexStringToByteArray(hex)), StandardCharsets.UTF_8));
    }
}
