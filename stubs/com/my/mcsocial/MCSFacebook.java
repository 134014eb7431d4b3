/*
 * Stand-in for the MCSocial library's Facebook network (social type 1): a plain account, no real
 * Facebook.
 */
package com.my.mcsocial;

public class MCSFacebook extends MCSocial {
    private static final MCSFacebook sInstance = new MCSFacebook();

    public static MCSFacebook instance() { return sInstance; }

    @Override
    public int socialId() { return 1; }
}
