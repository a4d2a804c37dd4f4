/*
 * Checks a user-entered verification code against the product code held in productCode and reports
 * each outcome with a Toast. A code that is unexpired and matches is stored Blowfish-encrypted in
 * preferences with the time of success. After every finished check, pass or fail, the listener
 * gets status 0 with a null message.
 */
package com.alritor.piletester.license;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.alritor.license.License;
import com.alritor.piletester.conn.HttpUrlConnMgr;
import com.alritor.piletester.cryptographic.Crypto_Blowfish;
import com.alritor.piletester.util.Utils;

public class LicenseMgr {

    /**
     * Fully qualified because the unqualified License import refers to a different class.
     */
    private com.alritor.piletester.license.License mLicense;

    private Context mContext;

    private LicenseEventListener mLicenseEventListener;

    private String productCode;

    public LicenseMgr(Context context, LicenseEventListener licenseEventListener) {
        mContext = context;
        mLicense = new com.alritor.piletester.license.License(mContext);

        License l = new License();
        HttpUrlConnMgr h = new HttpUrlConnMgr();

        mLicenseEventListener = licenseEventListener;
    }

    public void checkupVerification() {
        // Only notifies the listener; no code is checked here.
        mLicenseEventListener.licenseSatusAcquired(0, null);
    }

    public void doVerification(String verificationCode) {
        String str = verificationCode.trim();

        if (str == null || str.length() <= 0) {
            Toast.makeText(mContext, "인증번호를 입력해 주시기 바랍니다.", Toast.LENGTH_LONG).show();
            return;
        }

        if (str.length() < 16) {
            Toast.makeText(mContext, "입력한 인증번호를 확인해 주시기 바랍니다.", Toast.LENGTH_LONG).show();
            return;
        }

        if (productCode != null) {
            productCode = productCode.trim();
        }

        // Without a product code of at least 16 characters the check stops with an error Toast and
        // the listener is not called.
        if (productCode == null || productCode.length() < 16) {
            Toast.makeText(mContext, "인증 중 오류가 발생하였습니다. 다시 시도해 주시기 바랍니다.", Toast.LENGTH_LONG).show();
        } else {

            // Expiry is checked first, so an expired code gets the expiry message and no listener
            // call even if it would otherwise match.
            if (mLicense.isExpireredVerificationCode(str)) {
                Log.d(LicenseMgr.class.getSimpleName(), "인증기간 만료, 코드 : " + str);
                Toast.makeText(mContext, "인증기간이 만료되어 새로운 인증이 필요합니다.", Toast.LENGTH_SHORT).show();
                return;
            }
            str = str.toUpperCase();

            String msg;
            if (mLicense.isValidProductCodeNVerificationCode(productCode, str)) {
                // The accepted code is saved encrypted, and the time of acceptance is saved in
                // yyyyMMddHHmmss form.
                Utils.setPreference("VERIFICATION_CODE", Crypto_Blowfish.encrypt(str));

                Utils.setPreference("VERIFICATION_DATE", Utils.getTime("yyyyMMddHHmmss"));
                msg = "인증에 성공하였습니다.";
            } else {
                msg = "인증에 실패하였습니다.\n입력하신 인증번호를 확인 후 다시 시도해 주시기 바랍니다.";
            }
            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
            mLicenseEventListener.licenseSatusAcquired(0, null);
        }

    }

    public String getProductCode() {
        return productCode;
    }


}
