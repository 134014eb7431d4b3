/* Stand-in for the MRGS SDK's time helper (the maker's SDK is not fetched). */
package ru.mail.mrgservice;

public class MRGS {
    public static long timeUnix() {
        return System.currentTimeMillis() / 1000;
    }
}
