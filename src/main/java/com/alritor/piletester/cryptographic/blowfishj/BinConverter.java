/*
 * Static helpers with no state. Each long is read or written as exactly 8 bytes from the start
 * index, highest byte first, and an array with fewer bytes left throws
 * ArrayIndexOutOfBoundsException.
 */
package com.alritor.piletester.cryptographic.blowfishj;

/**
 * Conversions between longs, byte arrays and hex text, in network byte order.
 */
public class BinConverter {

    public static void longToByteArray(long lValue, byte[] buffer, int nStartIndex) {
        for (int i = 0; i < 8; i++) {
            buffer[nStartIndex + i] = (byte) (lValue >>> (56 - 8 * i));
        }
    }

    public static long byteArrayToLong(byte[] buffer, int nStartIndex) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            // The mask stops a negative byte from sign-extending; without it, 0xff would set all
            // the upper bits of value.
            value = (value << 8) | (buffer[nStartIndex + i] & 0xff);
        }
        return value;
    }

    /**
     * Two lower-case hex digits a byte, e.g. {0x0a, 0xff} gives "0aff".
     */
    public static String bytesToHexStr(byte[] data, int nOfs, int nLen) {
        StringBuilder sb = new StringBuilder(nLen * 2);
        for (int i = nOfs; i < nOfs + nLen; i++) {
            // Shift, then mask, so a negative byte such as 0xf0 still gives the digit f.
            sb.append(Character.forDigit((data[i] >> 4) & 0x0f, 16));
            sb.append(Character.forDigit(data[i] & 0x0f, 16));
        }
        return sb.toString();
    }
}
