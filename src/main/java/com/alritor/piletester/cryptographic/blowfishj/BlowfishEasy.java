/*
 * Keys a CBC Blowfish cipher with the 20-byte SHA1 digest of the given key bytes. encryptString
 * draws a random 64-bit IV for each call, writes each char as two bytes (high byte first), pads to
 * a multiple of 8 and encrypts in place. It returns the IV's hex followed by the ciphertext's hex.
 */
package com.alritor.piletester.cryptographic.blowfishj;

import java.security.SecureRandom;

// CBC mode encryption by default
public class BlowfishEasy
{   
    BlowfishCBC m_bfc;

    public BlowfishEasy(byte[] key)
    {
    	 SHA1 sha=new SHA1();
         for(byte b : key)
             sha.update(b);
         sha.finalize();

         byte[] passHash=new byte[20];
         sha.getDigest(passHash, 0);        
		m_bfc=new BlowfishCBC(passHash, 0, passHash.length, 0L);
    }

    public String encryptString(String strData)
    {
    	   return encStr(strData, new SecureRandom().nextLong());
    }
    
    private String encStr(String paddingValue, long iv)
    {
    	
    	int strLen = paddingValue.length();
    	int byteLen = strLen << 1;
    	// Padding always adds 1 to 8 bytes: 3 chars give 6 bytes, padded to 8 with two bytes of
    	// value 2, while 4 chars give 8 bytes, padded to 16 with eight bytes of value 8.
    	byte[] data1 = new byte[(byteLen & (~7)) + 8];
    	int idx = 0;
    	for (int i = 0; i < strLen; i++)
    	{
    		char c = paddingValue.charAt(i);
    		data1[idx++] = (byte)((c >> 8) & 0xff);
    		data1[idx++] = (byte)((c & 0xff));
    	}
    	byte b = (byte)(data1.length - byteLen);
    	while (idx < data1.length)
    		data1[idx++] = b;
    	
    	// The IV is reset on each call because m_bfc is kept across calls.
    	m_bfc.setCBCIV(iv);
    	m_bfc.encrypt(data1, 0, data1, 0, data1.length);
    	
    	byte[] data2 = new byte[8];
    	BinConverter.longToByteArray(iv, data2, 0);
    	
    	return BinConverter.bytesToHexStr(data2, 0, 8)
    			+ BinConverter.bytesToHexStr(data1, 0, data1.length);
    }

    
    public void destroy()
    {
      m_bfc.cleanUp();
    }
}
