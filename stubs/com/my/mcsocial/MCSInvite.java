/*
 * Stand-in for the MCSocial library's game request; the network fills in whom it went to.
 */
package com.my.mcsocial;

import java.util.List;

public class MCSInvite {
    public String message, data;
    public boolean frictionless;
    List<String> mInvited;

    public List<String> invitedUserIds() { return mInvited; }
}
