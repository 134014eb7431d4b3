/*
 * Stand-in for MRGS user slots (the maker's SDK is not fetched): each registration makes a user
 * with a new id in its slot; authorisation accepts registered ids only.
 */
package ru.mail.mrgservice;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class MRGSUsers {
    private static final MRGSUsers sInstance = new MRGSUsers();
    private final Map<Integer, String> mSlots = new TreeMap<>();

    public static MRGSUsers instance() {
        return sInstance;
    }

    public void registerNewUserInSlot(int slot) {
        mSlots.put(slot, UUID.randomUUID().toString());
    }

    public MRGSList getAllUsers() {
        MRGSList users = new MRGSList();
        for (Map.Entry<Integer, String> e : mSlots.entrySet()) {
            MRGSMap user = new MRGSMap();
            user.addObject("userId", e.getValue());
            user.addObject("slot", e.getKey());
            users.addObject(user);
        }
        return users;
    }

    public boolean authorizationUserWithId(String userId) {
        return mSlots.containsValue(userId);
    }
}
