/*
 * Checks the cabinet's request and reply cipher against a reference AES-128-CBC built with
 * javax.crypto from the pass and IV strings that RijndaelParser exposes. One test builds a request
 * URL with CipherUrlCreator, cuts off the fixed prefix, and deciphers edata with both
 * RijndaelParser and the reference. The other ciphers a reply with the reference and reads it
 * back. It also checks that Encoder gives the same Base64 and that malformed input yields null.
 * setUp must run first, because the URL's base and app id come from default shared preferences.
 */
package com.evsario.odp.cabinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.utils.CipherUrlCreator;
import com.evsario.utils.RijndaelParser;

import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tj.beeline.odp.R;

/**
 * The cabinet's ciphered requests: CipherUrlCreator puts the parameters into "edata" with the
 * code's own Rijndael under the keys RijndaelParser reads replies with, and a reply ciphered as
 * AES-128-CBC (length-prefixed, zero-padded, Base64) is read back by RijndaelParser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CabinetCipherTest {

    @Before
    public void setUp() {
        ODPApplication app = ODPApplication.getInstance();
        // The URL is built from the base URL and app id stored here; commit() writes
        // synchronously, so both are in place before the test reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(ODPApplication.PREFS_BASE_URL_KEY, "http://127.0.0.1:18080/")
                .putString(app.getString(R.string.preferences_app_id_key), "APP 1")
                .commit();
    }

    @Test
    public void cipherUrlCarriesParamsThatTheReplyKeysDecode() throws Exception {
        // A null value becomes an empty one (p=), and values are form-encoded before ciphering: +
        // becomes %2B, a space becomes +, and @ becomes %40.
        String url = new CipherUrlCreator("lkEmailCode").addParam("u", "+992900000001")
                .addParam("p", null).addParam("lang", "ru").addParam("EMail", "a b@c.tj").getUrl();

        // The app id with a space appears form-encoded as APP+1 in the query.
        String head = "http://127.0.0.1:18080/lkEmailCode.aspx?app=APP+1&pl=A&edata=";
        assertTrue(url, url.startsWith(head));
        // edata is URL-encoded within the query, so it is decoded back to plain Base64 before
        // deciphering.
        String edata = URLDecoder.decode(url.substring(head.length()), "UTF-8");
        byte[] plain = RijndaelParser.decode(edata.getBytes(StandardCharsets.US_ASCII));
        assertEquals("u=%2B992900000001&p=&lang=ru&EMail=a+b%40c.tj", new String(plain, StandardCharsets.UTF_8));
        // The same text read the way a server reads it: plain AES-128-CBC.
        assertEquals("u=%2B992900000001&p=&lang=ru&EMail=a+b%40c.tj", aesDecrypt(edata));
    }

    @Test
    public void replyCipheredAsAesCbcIsReadAndMalformedBase64IsRefused() throws Exception {
        // Non-ASCII text checks that the length prefix counts UTF-8 bytes, not characters.
        String xml = "<odp><error code=\"0\" text=\"Код отправлен\"/></odp>";
        byte[] read = RijndaelParser.decode(aesEncrypt(xml).getBytes(StandardCharsets.US_ASCII));
        assertEquals(xml, new String(read, StandardCharsets.UTF_8));
        // Encoder (the code's Rijndael) gives the same bytes as the server's AES.
        assertEquals(aesEncrypt(xml), Encoder.encode(RijndaelParser.getPass(), RijndaelParser.cryptIVAndroid, xml));

        // A single Base64 character cannot be decoded; decode returns null for it instead of
        // throwing.
        assertNull(RijndaelParser.decode("A".getBytes(StandardCharsets.US_ASCII)));
    }

    private static Cipher aes(int mode) throws Exception {
        // The key and the IV are each the first 16 bytes of a SHA-256 digest, which gives AES-128.
        // NoPadding is used because the framing in aesEncrypt pads the data itself.
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        byte[] key = Arrays.copyOf(sha.digest(RijndaelParser.getPass().getBytes(StandardCharsets.UTF_8)), 16);
        byte[] iv = Arrays.copyOf(sha.digest(RijndaelParser.cryptIVAndroid.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return c;
    }

    private static String aesEncrypt(String text) throws Exception {
        byte[] msg = text.getBytes(StandardCharsets.UTF_8);
        // Frame: a 4-byte little-endian length, the UTF-8 bytes, then zeros up to a multiple of
        // 16. For example, 10 bytes give (4+10+15)/16*16 = 16, so 2 zero bytes follow; 12 bytes
        // fill 16 exactly. A fresh ByteBuffer is zero-filled.
        ByteBuffer block = ByteBuffer.allocate((4 + msg.length + 15) / 16 * 16).order(ByteOrder.LITTLE_ENDIAN);
        block.putInt(msg.length).put(msg);
        return java.util.Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE).doFinal(block.array()));
    }

    private static String aesDecrypt(String base64) throws Exception {
        ByteBuffer block = ByteBuffer.wrap(aes(Cipher.DECRYPT_MODE).doFinal(java.util.Base64.getDecoder().decode(base64)))
                .order(ByteOrder.LITTLE_ENDIAN);
        // The length prefix says how many bytes are text, so the zero padding after them is
        // dropped.
        byte[] msg = new byte[block.getInt()];
        block.get(msg);
        return new String(msg, StandardCharsets.UTF_8);
    }
}
