/* Stand-in for the MRGS SDK's list: an ArrayList with the SDK's add method. */
package ru.mail.mrgservice;

import java.util.ArrayList;

public class MRGSList extends ArrayList<Object> {
    public void addObject(Object value) {
        add(value);
    }
}
