package com.alritor.piletester.util.security;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA {

	/**
	 * SHA256 암호화 알고리즘 적용
	 * @throws UnsupportedEncodingException 
	 * @throws NoSuchAlgorithmException 
	 */
	public static String enc256(String s, String salt) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		// Salt and string are hashed once, then the result is rehashed 1000 times; the 32-byte
		// digest gives 44 Base64 characters.
		return  Base64.encodeString(getHash(MessageDigest.getInstance("SHA-256"), s, salt, 1000));
	}

	public static String enc256(String s) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		return enc256(s,"");
	}


	/**
	 * 인수로 받은 문자열을 해시하여 돌려줍니다
	 * 
	 * @param md
	 *            해시 계산용 MessageDigest 인스턴스
	 * @param str
	 *            해시 계산을 실시하는 문자열
	 * @param salt
	 *            해시 계산용 문자열
	 * @param loop
	 *            해시 계산 반복 회수
	 * @return 해시값
	 */
	private static byte[] getHash(MessageDigest md, String str, String salt, int loop) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		md.reset();
		// Salt bytes come before the string bytes, both as UTF-8; a different charset would change
		// every stored hash.
		md.update(salt.getBytes("UTF-8"));
		byte[] input = md.digest(str.getBytes("UTF-8"));
		for (int i = 0; i < loop; i++) {
			md.reset();
			// Each round hashes only the previous 32-byte digest.
			input = md.digest(input);
		}
		return input;
	}
}
