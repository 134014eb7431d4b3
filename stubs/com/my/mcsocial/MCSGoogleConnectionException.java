/*
 * Stand-in for the MCSocial library's Google connection error: carries a ConnectionResult code; a
 * service problem is one the user can fix (Play services missing).
 */
package com.my.mcsocial;

import com.google.android.gms.common.GooglePlayServicesUtil;

public class MCSGoogleConnectionException extends MCSocialException {
    MCSGoogleConnectionException(int errorCode) {
        super(errorCode, "Google Play services connection failed (error " + errorCode + ")");
    }

    public boolean isServiceProblem() {
        return GooglePlayServicesUtil.isUserRecoverableError(getCode());
    }
}
