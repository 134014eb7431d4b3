/* Stand-in for the MRGS server-data delegate type; no server answers, so it is never called. */
package ru.mail.mrgservice;

public class MRGSServerData {
    public interface MRGSServerDataDelegate {
        void loadServerDataDidFinished(MRGSMap map);
        void loadPromoBannersDidFinished(MRGSMap map);
    }
}
