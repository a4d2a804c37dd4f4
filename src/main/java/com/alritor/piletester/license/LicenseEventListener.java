/*
 * Callback through which LicenseMgr reports that a licence check has finished.
 */
package com.alritor.piletester.license;

public interface LicenseEventListener {
    void licenseSatusAcquired(int intent, String resultStr);
}
