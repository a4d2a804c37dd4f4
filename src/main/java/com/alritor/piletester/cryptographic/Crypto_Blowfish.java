/*
 * Encrypts a non-empty string with BlowfishEasy under a fixed key, taken as UTF-8 bytes, and
 * returns the encoded text. Null or empty input comes back unchanged, and if encryption throws,
 * the result is null.
 */
package com.alritor.piletester.cryptographic;

import com.alritor.piletester.cryptographic.blowfishj.BlowfishEasy;

import java.io.UnsupportedEncodingException;

public class Crypto_Blowfish {
	
	public static String encrypt(String text){
		
		 if (text != null && text.length() > 0)
		 {

              BlowfishEasy bfe=null;
              String encoded=null;

              try
              {
              	bfe = new BlowfishEasy("BLOWFISH_KEY_PLACEHOLDER".getBytes("UTF-8"));
                  encoded = bfe.encryptString(text);
              }
              catch(UnsupportedEncodingException e)
              {
                  e.printStackTrace();
              }
              catch(Exception e)
              {
                  e.printStackTrace();
              }
              finally
              {
                  // Clears the cipher's key state whether or not encryption succeeded.
                  bfe.destroy();
              }
                  
              return encoded;
		  }
		    return text;
		
	}

}
