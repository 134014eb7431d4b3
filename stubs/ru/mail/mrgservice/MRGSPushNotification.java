/* Stand-in for an MRGS local push: id, message, Unix time in seconds and a payload map. */
package ru.mail.mrgservice;

public class MRGSPushNotification {
    final int mId;
    final String mMessage;
    final long mUnixTimeStamp;
    MRGSMap mPayload = new MRGSMap();

    private MRGSPushNotification(String message, int id, long unixTimeStamp) {
        mId = id;
        mMessage = message;
        mUnixTimeStamp = unixTimeStamp;
    }

    public static MRGSPushNotification create(String message, int id, long unixTimeStamp) {
        return new MRGSPushNotification(message, id, unixTimeStamp);
    }

    public void setDeveloperPayload(MRGSMap payload) {
        mPayload = payload;
    }

    public int getId() {
        return mId;
    }

    public long getUnixTimeStamp() {
        return mUnixTimeStamp;
    }
}
