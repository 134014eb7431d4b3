/*
 * A mutable holder passed to IMrgsProxy.Init; any field left unset stays null, because nothing
 * here checks or fills it.
 */
package com.my.ifly.appservicesinterfaces;

/**
 * Google and Firebase settings that MrgsWrapper reads from the app's string resources.
 */
public class MrgsProxySettings {
    public String GoogleApiKey;
    public String GoogleAppId;
    public String FireBaseDatabaseUrl;
    public String GcmDefaultSenderId;
    public String GoogleStorageBucket;
}
