/*
 * Symmetric text encryption helpers. encodeMessage turns text into UTF-8 bytes and encrypts them
 * with Rijndael in CBC mode, using SHA-256 digests of the key part and IV strings. It then
 * Base64-encodes the result, and decodeMessage reverses those steps. A round trip only works when
 * both calls get the same key part and IV.
 */
package com.evsario.odp.beeline.parus.helpers;

import com.evsario.odp.cabinet.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Cryptography {
	
		public static final String cryptKeyPartAndroid = "CRYPT_KEY_PART_PLACEHOLDER";

		public static final String cryptIVAndroid = "IV Android 123123 9203213";
	
		/**
		 * Returns the 32-byte SHA-256 digest of the input; both the key and the IV are derived
		 * through this method.
		 */
		public static byte[] getSHA256Message(byte[] message) {
	        MessageDigest sha256 = null;
			try {
				sha256 = MessageDigest.getInstance("SHA-256");
			} catch (NoSuchAlgorithmException e) {
				
			} 
	        sha256.reset();
	        return sha256.digest(message);
		}
		
		/**
		 * Returns Base64 text, or null only when UTF-8 conversion throws.
		 */
		public static String encodeMessage(String strIn, String keyPart, String IV) {
			
			String encoded = null;
			
			try {
				byte[] message = strIn.getBytes("UTF-8");
				byte[] crypted = Rijndael.EncryptData(message, getSHA256Message(keyPart.getBytes("UTF-8")), getSHA256Message(IV.getBytes("UTF-8")), Rijndael.BlockSize.Block128, Rijndael.KeySize.Key128, Rijndael.EncryptionMode.ModeCBC);
				encoded = Base64.encodeBytes(crypted);
			} catch (UnsupportedEncodingException e) {}
			
			return encoded;

		}

		/**
		 * Returns null instead of throwing when Base64 decoding, decryption or UTF-8 conversion
		 * fails, so callers test the result for null.
		 */
		public static String decodeMessage(String strOut, String keyPart, String IV) {
			
			String decoded = null;

			try {
				byte[] decrypted = Rijndael.DecryptData(Base64.decode(strOut), getSHA256Message(keyPart.getBytes("UTF-8")), getSHA256Message(IV.getBytes("UTF-8")), Rijndael.BlockSize.Block128, Rijndael.KeySize.Key128, Rijndael.EncryptionMode.ModeCBC);
				decoded = new String(decrypted, "utf-8");
			} catch (Throwable e) {}
			
			return decoded;

		}
		

}
