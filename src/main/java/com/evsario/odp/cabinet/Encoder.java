/*
 * Static helpers that encrypt request data and decrypt replies with the Rijndael cipher in CBC
 * mode, using 128-bit block and key size settings. The password and IV are not passed as given:
 * each is first hashed to its SHA-256 digest of UTF-8 bytes. encode returns Base64 text, while
 * decode expects raw bytes that the caller has already Base64-decoded. Failures are swallowed:
 * encode yields an empty string, and the decode methods yield null.
 */
package com.evsario.odp.cabinet;

import android.util.Log;

import com.evsario.odp.beeline.parus.helpers.Rijndael;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Encoder {
	private static final String TAG = Encoder.class.getName();

	private Encoder() {
	}
	
	/**
	 * Returns the 32-byte SHA-256 digest of the input; reset clears any earlier state before
	 * hashing.
	 */
	public static byte[] getSHA256Message(byte[] input) {
    	MessageDigest md = null;
    	try {
    	  md = MessageDigest.getInstance("SHA-256");
    	} catch (NoSuchAlgorithmException e) {
    	}
    	
    	md.reset();
    	return md.digest(input);
    }
	
	/**
	 * On any exception the empty initial result is returned instead of ciphertext.
	 */
	public static String encode(String pass, String iv, String message)  {
		String result = "";
		try {
	    	byte[] inputData = message.getBytes("UTF-8");
	    	byte[] encryptData = Rijndael.EncryptData(inputData, 
			        getSHA256Message(pass.getBytes("UTF-8")),
			        getSHA256Message(iv.getBytes("UTF-8")),
			        Rijndael.BlockSize.Block128,
			        Rijndael.KeySize.Key128,
			        Rijndael.EncryptionMode.ModeCBC);
	    	result = Base64.encodeBytes(encryptData);
		} catch (UnsupportedEncodingException e) {
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Uses the same key and IV derivation as encode, so a message encoded with a given password
	 * and IV decrypts here only with the same pair.
	 */
	public static byte[] decodeAsBytes(String pass, String iv, byte[] input) {
		byte[] result = null;
		try {
			byte[] encrypt = input;
			byte[] decryptData = Rijndael.DecryptData(encrypt, 
			        getSHA256Message(pass.getBytes("UTF-8")),
			        getSHA256Message(iv.getBytes("UTF-8")),
			        Rijndael.BlockSize.Block128,
			        Rijndael.KeySize.Key128,
			        Rijndael.EncryptionMode.ModeCBC);
			
			result = decryptData;
		} catch (Throwable e) {
			Log.e(TAG, Log.getStackTraceString(e));
	    	
			result = null;
		}
		return result;
	}
	
	/**
	 * Converts the decrypted bytes with the platform's default charset; null is passed through
	 * when decryption failed.
	 */
	public static String decode(String pass, String iv, byte[] input) {
		byte[] resultBytes = decodeAsBytes(pass, iv, input);
		if (resultBytes == null)
			return null;
		else
			return new String(resultBytes);
	}
}
