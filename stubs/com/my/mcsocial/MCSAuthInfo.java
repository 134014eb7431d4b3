/*
 * Stand-in for the MCSocial library's session token: a token, the network's social id and an
 * expiry (milliseconds since the epoch). The networks here use no token secret.
 */
package com.my.mcsocial;

public class MCSAuthInfo {
    private final String mToken;
    private final int mSocialId;
    private final long mExpiration;

    MCSAuthInfo(String token, int socialId, long expiration) {
        mToken = token;
        mSocialId = socialId;
        mExpiration = expiration;
    }

    public String accessToken() { return mToken; }
    public int socialId() { return mSocialId; }
    public String tokenSecret() { return null; }
    public long expirationDate() { return mExpiration; }
}
