package com.alritor.piletester.util.security;

public class Base64 {
	// Mapping table from 6-bit nibbles to Base64 characters.
	private static char[] encodeMap = new char[64];

	static {
		int i;
		char c = 'A';
		// Table order: 'A'-'Z' fill 0-25, 'a'-'z' 26-51, '0'-'9' 52-61, then '+' is 62 and '/' is
		// 63.
		for (i = 0; c <= 'Z'; ++i, ++c) {
			encodeMap[i] = c;
		}
		c = 'a';
		while (c <= 'z') {
			encodeMap[i++] = c;
			++c;
		}
		c = '0';
		while (c <= '9') {
			encodeMap[i++] = c;
			++c;
		}
		encodeMap[i++] = '+';
		encodeMap[i++] = '/';
	}

	// Mapping table from Base64 characters to 6-bit nibbles.
	private static byte[] decodeMap = new byte[128];
	static {
		// -1 marks every ASCII code that is not a Base64 character.
		for (int i = 0; i < decodeMap.length; ++i) {
			decodeMap[i] = -1;
		}
		for (int i = 0; i < 64; ++i) {
			decodeMap[encodeMap[i]] = (byte) i;
		}
	}

	public static String encodeString(byte[] data) {
		return (new String(encode(data)));
	}

	public static char[] encode(byte[] data) {
		return encode(data, 0, data.length);
	}

	public static char[] encode(byte[] data, int start, int len) {
		// Every group of up to 3 input bytes becomes 4 characters, so 4 bytes give 8.
		char[] out = new char[((len + 2) / 3) * 4];
		int outIndex = 0, i = start;
		// Number of characters that carry data: 4 bytes give 6, so the last two of the 8 are '='.
		int blockLen = ((len * 4) + 2) / 3; // output length excluding padding

		int end = start + len;

		while (i < end) {
			// Do the next 3 bytes. We'll build a 24-bit value from them.
			int d = data[i++] & 0xff;
			// Missing bytes in the last group count as zero bits.
			int d2 = (i < end) ? data[i++] & 0xff : 0;
			int d3 = (i < end) ? data[i++] & 0xff : 0;

			int e1 = d >>> 2;
			int e2 = ((d & 0x03) << 4) | (d2 >>> 4);
			int e3 = ((d2 & 0x0f) << 2) | (d3 >>> 6);
			int e4 = d3 & 0x3f;

			// Convert to ASCII representation and store in the output array.
			out[outIndex++] = encodeMap[e1];
			out[outIndex++] = encodeMap[e2];
			out[outIndex] = (outIndex < blockLen) ? encodeMap[e3] : '=';
			outIndex++;
			out[outIndex] = (outIndex < blockLen) ? encodeMap[e4] : '=';
			outIndex++;
		}
		return out;
	}

}
