/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as 32 uppercase hex characters.
 */
package com.dalnelix.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要：返回大写十六进制串（调用处需要时自行 toLowerCase）
 */
public class MD5 {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public MD5() {
	}

	public String getMD5ofStr(String str) {
		try {
			// A null str throws NullPointerException; the two checked exceptions below are wrapped
			// unchecked.
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Each byte gives two characters, high nibble first, and the & 0x0f masks undo
				// sign extension; for example, byte -1 (0xFF) becomes "FF", and 16 bytes give 32
				// characters.
				sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
