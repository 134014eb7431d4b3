/*
 * The value GetClickedNotification returns. The constructor copies its six arguments into final
 * public fields, so a reader can keep the object without it changing underneath.
 */
package com.my.ifly.appservicesinterfaces;

/**
 * The last clicked notification, as the game reads it.
 */
public class NotificationInfo {
    public final int Id;
    public final String Title;
    public final String Message;
    public final String Payload;
    public final boolean IsLocal;
    public final long Time;

    public NotificationInfo(int id, String title, String message, String payload, boolean isLocal, long time) {
        Id = id;
        Title = title;
        Message = message;
        Payload = payload;
        IsLocal = isLocal;
        Time = time;
    }
}
