/*
 * Checks the Blowfish CBC code against fixed key, IV and cipher bytes. It also checks that
 * Crypto_Blowfish.encrypt yields 32 lowercase hex characters and a different result on each call.
 * Finally it checks that License refuses the verification codes tried for its product code.
 */
package com.alritor.piletester.license;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.alritor.piletester.cryptographic.Crypto_Blowfish;
import com.alritor.piletester.cryptographic.blowfishj.BlowfishCBC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

    /**
     * Turns hex text into bytes while keeping leading zero bytes. The "10" prefix stops BigInteger
     * from dropping them, and its byte is then cut off. For example, "0001" gives 0x100001, which
     * is bytes 10 00 01, and the result is 00 01. The text needs an even length.
     */
    private static byte[] hex(String text) {
        byte[] bytes = new BigInteger("10" + text, 16).toByteArray();
        return java.util.Arrays.copyOfRange(bytes, 1, bytes.length);
    }

    @Test
    public void blowfishCbcMatchesThePublishedTestVector() {
        // Eric Young's Blowfish CBC test data.
        BlowfishCBC cbc = new BlowfishCBC(hex("0123456789ABCDEFF0E1D2C3B4A59687"), 0, 16, 0L);
        cbc.setCBCIV(0xFEDCBA9876543210L);
        byte[] data = hex("37363534333231204E6F77206973207468652074696D6520666F722000000000");
        // Encrypts all 32 bytes in place, with the chaining value set above starting the first
        // block.
        cbc.encrypt(data, 0, data, 0, data.length);
        assertArrayEquals(hex("6B77B4D63006DEE605B156E27403979358DEB9E7154616D959F1652BD5FF92CC"), data);

        String once = Crypto_Blowfish.encrypt("AB");
        assertTrue(once, once.matches("[0-9a-f]{32}"));
        assertNotEquals(once, Crypto_Blowfish.encrypt("AB"));
    }

    @Test
    public void madeUpVerificationCodeIsRefused() {
        // A device has an Android ID; the host's is set here.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07be655");
        License license = new License(RuntimeEnvironment.getApplication());
        String productCode = license.getProductCode();
        // A sixteen-digit code typed by hand must not pass for this product code.
        assertFalse(license.isValidProductCodeNVerificationCode(productCode, "0123456720991231"));
        assertFalse(license.isValidProductCodeNVerificationCode(productCode, license.getVerificationCode(2099, 12, 31)));
    }
}
