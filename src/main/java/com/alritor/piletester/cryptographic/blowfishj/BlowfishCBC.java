/*
 * Keeps a private copy of the key and the running IV. Each encrypt call builds a fresh platform
 * cipher from them and then moves the IV forward, so data split over several calls encrypts to the
 * same bytes as one call.
 */
package com.alritor.piletester.cryptographic.blowfishj;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish in CBC mode on whole 8-byte blocks, done by the Java platform's Blowfish. The IV is a
 * long in network byte order; after each call it is the last cipher block, so calls chain on.
 */
public class BlowfishCBC {
    private byte[] m_key;
    private long m_lCBCIV;

    public BlowfishCBC(byte[] key, int ofs, int len, long initCBCIV) {
        // Because the slice is copied, later changes to the caller's array do not change the key.
        m_key = Arrays.copyOfRange(key, ofs, ofs + len);
        m_lCBCIV = initCBCIV;
    }

    public void setCBCIV(long newCBCIV) {
        m_lCBCIV = newCBCIV;
    }

    /**
     * len must be a multiple of 8; in and out may be the same array.
     */
    public void encrypt(byte[] inBuf, int inPos, byte[] outBuf, int outPos, int len) {
        byte[] iv = new byte[8];
        BinConverter.longToByteArray(m_lCBCIV, iv, 0);
        try {
            Cipher cipher = Cipher.getInstance("Blowfish/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(m_key, "Blowfish"), new IvParameterSpec(iv));
            // doFinal returns a new array that is copied out only afterwards, which is why in and
            // out may overlap; a len that is not a multiple of 8 throws here, wrapped as
            // IllegalStateException.
            byte[] encrypted = cipher.doFinal(inBuf, inPos, len);
            System.arraycopy(encrypted, 0, outBuf, outPos, len);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        // The chaining value is read back from outBuf; with len 0 the IV stays as it was.
        if (len >= 8) m_lCBCIV = BinConverter.byteArrayToLong(outBuf, outPos + len - 8);
    }

    /**
     * Clears the key and the IV.
     */
    public void cleanUp() {
        Arrays.fill(m_key, (byte) 0);
        m_lCBCIV = 0;
    }
}
