/*
 * Derives and checks licence codes for this install. A device id is made once from ANDROID_ID or a
 * fallback and kept in shared preferences. The 16-char product code joins 8-char hashes of the
 * package name and of the device serial or that id. A verification code is the 8-char hash of the
 * Blowfish-encrypted product code plus a yyyyMMdd date, followed by that date, so validation
 * rebuilds the hash from the code's own last 8 characters and expiry compares them with today in
 * the Asia/Seoul zone.
 */
package com.alritor.piletester.license;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.alritor.piletester.cryptographic.Crypto_Blowfish;

import java.io.UnsupportedEncodingException;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 설치 단말에 대한 라이선스 정보를 관리하는 license 클래스
 * <p>단말 고유 번호 생성</p>
 * <p>제품 시리얼 번호 생성</p>
 * <p>라이선스 인증번호 생성</p>
 * <p>제품 라이선스 검증</p>
 */
public class License {
    private String mPackageName;
    private Context mContext;

    public License(Context context) {
        super();
        mContext = context;
        mPackageName = mContext.getPackageName();
    }

    /**
     * 단말 고유번호 생성
     * <p> 최초 호출 시 생성하여 저장</p>
     *
     * @return Device Unique String
     */
    public synchronized String getDeviceUUID() {
        final String prefName = "UNIQUE_DEVICE_ID_PREF.xml";
        final String keyName = "UNIQUE_DEVICE_ID";
        SharedPreferences pref = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // Stored with dashes; a stored value is parsed and returned as 32 hex characters without
        // them, the same form the first call returns.
        String id = pref.getString(keyName, null);
        if (id != null) {
            return UUID.fromString(id).toString().replaceAll("-", "");
        }
        final String androidId = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        UUID uuid;
        try {
            // For this one fixed ANDROID_ID value the telephony device id is hashed instead, or
            // the literal "unknown" when that is null, which gives every such device the same id.
            if (("9774d56d682e549c").equals(androidId)) {
                TelephonyManager tm = (TelephonyManager) mContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                String dviceid = tm.getDeviceId(); //Requires READ_PHONE_STATE
                if (dviceid != null)
                    uuid = UUID.nameUUIDFromBytes(dviceid.getBytes("utf8"));
                else
                    uuid = UUID.nameUUIDFromBytes("unknown".getBytes("utf8"));
            } else {
                // nameUUIDFromBytes is deterministic, so the same ANDROID_ID always yields the
                // same UUID even if the preference is cleared.
                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        pref.edit().putString(keyName, uuid.toString()).commit();
        return uuid.toString().replaceAll("-", "");
    }

    private String getHashCode(String plain) {
        // Right-pads the upper-case hex of String.hashCode with F to 8 characters: a hash of
        // 0x1A2B gives "1A2BFFFF", while negative hashes already have 8 digits.
        String hcPlain = transHashCodeToHexString(plain.hashCode()).toUpperCase();
        int fSize = 8 - hcPlain.length();
        for (int i = 0; i < fSize; i++) {
            hcPlain += "F";
        }
        return hcPlain;
    }

    private String transHashCodeToHexString(int hashCode) {
        return Integer.toHexString(hashCode);
    }

    private String transDateToString(int year, int month, int day) {
        String temp = null;
        try {
            String sYear = String.valueOf(year);
            String sMonth = String.valueOf(month);
            String sDay = String.valueOf(day);
            // Zero-pads month and day so the result is yyyyMMdd, e.g. month 3 and day 5 become
            // "03" and "05".
            if (sMonth.length() == 1) {
                sMonth = "0" + sMonth;
            }
            if (sDay.length() == 1) {
                sDay = "0" + sDay;
            }
            temp = sYear + sMonth + sDay;
        } catch (Exception e) {
        }
        return temp;
    }

    private int[] transDateStringToDate(String sDate) {
        int year = 0;
        int month = 0;
        int day = 0;
        try {
            // Reads yyyy, MM and dd from the first 8 characters; on a parse failure year becomes
            // 0, which the caller's year < 2000 check rejects.
            year = Integer.parseInt(sDate.substring(0, 4));
            month = Integer.parseInt(sDate.substring(4, 6));
            day = Integer.parseInt(sDate.substring(6, 8));
        } catch (Exception e) {
            year = 0;
            month = 0;
        }
        return new int[]{year, month, day};
    }

    /**
     * 제품에 대한 시리얼번호 생성
     *
     * @return String 중간에 ':'이 없는 문자열 값
     */
    public String getProductCode() {
        // Falls back to the stored device id when the serial is reported as "UNKNOWN".
        String deviceSerial = Build.SERIAL;
        if ("UNKNOWN".equalsIgnoreCase(deviceSerial)) {
            deviceSerial = getDeviceUUID();
        }
        // Two 8-character hashes, so the code is always 16 characters.
        String productKey = getHashCode(mPackageName) + getHashCode(deviceSerial);

        return productKey.toUpperCase();
    }

    /**
     * 등록일자와 제조번호를 확인하여 인증번호 생성
     *
     * @param year  인증 등록일자의 년
     * @param month 인증 등록일자의 월
     * @param day   인증 등록일자의 일
     * @return 인증번호, 날짜가 올바르지 않으면 null
     */
    public String getVerificationCode(int year, int month, int day) {
        // Only the numeric ranges are checked, e.g. year 1999 or month 13 returns null.
        if (year < 2000 || month <= 0 || month > 12 || day <= 0 || day > 31) {
            return null;
        }
        String sDate = transDateToString(year, month, day);
        String regEncryptKey = Crypto_Blowfish.encrypt(getProductCode() + sDate);

        // The date is appended in clear text, which lets the validator and the expiry check read
        // it back.
        return (getHashCode(regEncryptKey) + sDate).toUpperCase();
    }

    /**
     * 해당 제품에 대한 제조번호와 인증번호를 검증을 수행
     *
     * @param productCode      제조번호
     * @param verificationCode 인증번호
     * @return boolean Type의 Flag 검증 성공(true)/실패(false)
     */
    public boolean isValidProductCodeNVerificationCode(String productCode, String verificationCode) {
        // Both codes need at least 16 characters, the length getProductCode and
        // getVerificationCode produce.
        if (productCode == null || productCode.length() < 16 || verificationCode == null || verificationCode.length() < 16) {
            return false;
        }

        String sExpirationDate = verificationCode.substring(verificationCode.length() - 8);
        System.out.println("expirationDate : " + sExpirationDate + "  " + productCode);
        String regEncryptKey = Crypto_Blowfish.encrypt(productCode.toUpperCase() + sExpirationDate);
        String regCode = getHashCode(regEncryptKey) + sExpirationDate;

        // Matches only when the whole input equals the rebuilt hash plus date, compared without
        // regard to case.
        return regCode.toUpperCase().equalsIgnoreCase(verificationCode);
    }

    /**
     * 인증번호에 대한 유효기간 여부 검증을 수행
     *
     * @param verificationCode 인증번호
     * @return boolean Type의 Flag 만료(true)/유효(false)
     */
    public boolean isExpireredVerificationCode(String verificationCode) {
        if (verificationCode == null || verificationCode.length() < 16) {
            return true;
        }
        String sExpirationDate = verificationCode.substring(verificationCode.length() - 8);
        int expirationDate[] = transDateStringToDate(sExpirationDate);
        // A suffix that is not a plausible date counts as expired.
        if (expirationDate[0] < 2000 || expirationDate[1] <= 0 || expirationDate[1] > 12 || expirationDate[2] <= 0 || expirationDate[2] > 31) {
            return true;
        }

        GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("Asia/Seoul"), Locale.KOREA);
        int nowYear = gc.get(GregorianCalendar.YEAR);
        // Calendar months are zero-based, hence the + 1.
        int nowMonth = gc.get(GregorianCalendar.MONTH) + 1;
        int nowDay = gc.get(GregorianCalendar.DAY_OF_MONTH);

        // Expired only once today is past the stored date: within the same month, day 15 is still
        // valid and expires from day 16.
        if (nowYear == expirationDate[0]) {
            if (nowMonth == expirationDate[1]) {
                if (nowDay > expirationDate[2]) {
                    return true;
                } else {
                    return false;
                }
            } else if (nowMonth >= expirationDate[1]) {
                return true;
            } else {
                return false;
            }
        } else if (nowYear >= expirationDate[0]) {
            return true;
        } else {
            return false;
        }
    }

}
