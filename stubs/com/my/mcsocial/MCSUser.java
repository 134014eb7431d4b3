/*
 * Stand-in for the MCSocial library's profile, built from a user's id on a network.
 */
package com.my.mcsocial;

public class MCSUser {
    private final int mSocialId;
    private final String mId;

    MCSUser(int socialId, String id) {
        mSocialId = socialId;
        mId = id;
    }

    public int socialId() { return mSocialId; }
    public String userId() { return mId; }
    public String nick() { return mId; }
    public String firstName() { return "Player"; }
    public String middleName() { return null; }
    public String lastName() { return mId; }
    public String fullName() { return firstName() + " " + lastName(); }
    public String displayName() { return fullName(); }
    public int age() { return 0; }
    public String birthDate() { return null; }
    public String gender() { return null; }
    public String location() { return null; }

    public String getAvatarUrl(int width, int height) {
        return "https://avatars.example.invalid/" + mSocialId + "/" + mId + "/" + width + "x" + height + ".png";
    }
}
