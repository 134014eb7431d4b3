/* Stand-in for the MRGS SDK's dictionary: a HashMap with the SDK's accessor names. */
package ru.mail.mrgservice;

import java.util.HashMap;

public class MRGSMap extends HashMap<Object, Object> {
    public Object objectForKey(Object key) {
        return get(key);
    }

    public Object valueForKey(Object key) {
        return get(key);
    }

    public void addObject(Object key, Object value) {
        put(key, value);
    }
}
