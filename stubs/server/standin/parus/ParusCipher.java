/*
 * Stand-in helper: the value cipher of the Parus payment API, as the app's Cryptography and
 * Rijndael do it. Key and IV are the first 16 bytes of SHA-256 of their UTF-8 strings; the
 * plaintext is a 4-byte little-endian length, the UTF-8 text, then zero padding to 16 bytes;
 * AES-128-CBC without padding; standard Base64 on one line. An empty text ciphers to "".
 */
package standin.parus;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ParusCipher {
    private ParusCipher() {
    }

    public static String encode(String text, String keyPart, String iv) {
        byte[] message = text.getBytes(StandardCharsets.UTF_8);
        if (message.length == 0) return "";
        byte[] block = new byte[(message.length + 4 + 15) / 16 * 16];
        for (int i = 0; i < 4; i++) block[i] = (byte) (message.length >> (8 * i));
        System.arraycopy(message, 0, block, 4, message.length);
        return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, block, keyPart, iv));
    }

    /** Returns null where the app's decodeMessage would: a bad length or a broken cipher text. */
    public static String decode(String base64, String keyPart, String iv) {
        try {
            byte[] data = Base64.getMimeDecoder().decode(base64);
            if (data.length == 0) return "";
            data = run(Cipher.DECRYPT_MODE, data, keyPart, iv);
            int length = (data[0] & 0xFF) | (data[1] & 0xFF) << 8 | (data[2] & 0xFF) << 16 | (data[3] & 0xFF) << 24;
            if (length <= 0 || length > data.length - 4) return null;
            return new String(data, 4, length, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] run(int mode, byte[] data, String keyPart, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(sha16(keyPart), "AES"), new IvParameterSpec(sha16(iv)));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static byte[] sha16(String s) throws Exception {
        return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)), 16);
    }
}
