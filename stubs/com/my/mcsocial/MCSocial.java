/*
 * Stand-in for the MCSocial library's network base (the library is the maker's own and is not
 * rebuilt). A plain account, no real network: login signs the player in, profiles are built from
 * the ids asked for, a new account has no friends, and requests made while signed out fail.
 * A game request is a plain dialog standing for the friend picker: the ids typed there are invited
 * and kept as the account's friends. Answers come at once on the caller's thread.
 */
package com.my.mcsocial;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class MCSocial {
    public interface ErrorCallback { void onError(MCSocial social, MCSocialException e); }
    public interface LoginCallback extends ErrorCallback { void onSuccess(MCSocial social); }
    public interface UserCallback extends ErrorCallback { void onSuccess(MCSocial social, MCSUser user); }
    public interface UserIdsCallback extends ErrorCallback { void onSuccess(MCSocial social, List<String> ids); }
    public interface UserListCallback extends ErrorCallback { void onSuccess(MCSocial social, List<MCSUser> users); }
    public interface PostOnWallCallback extends ErrorCallback { void onSuccess(MCSocial social, MCSPost post); }
    public interface InviteCallback extends ErrorCallback { void onSuccess(MCSocial social, MCSInvite invite); }

    private static Context sContext;
    private final List<String> mFriends = new ArrayList<>();
    boolean mLoggedIn;
    private String mToken;
    private long mExpiration;

    public static void init(Context context) { sContext = context; }
    public static Context getAppContext() { return sContext; }

    public abstract int socialId();

    void startSession() {
        mLoggedIn = true;
        mToken = UUID.randomUUID().toString();
        mExpiration = System.currentTimeMillis() + 3600_000L;
    }

    /** Why a request other than login can't be served now; null when it can. */
    MCSocialException problem() {
        return mLoggedIn ? null : new MCSocialException(1, "Not logged in");
    }

    private boolean failed(ErrorCallback cb) {
        MCSocialException e = problem();
        if (e != null) cb.onError(this, e);
        return e != null;
    }

    public void login(LoginCallback cb) {
        startSession();
        cb.onSuccess(this);
    }

    public void logout() { mLoggedIn = false; }
    public boolean isLoggedIn() { return mLoggedIn; }

    public MCSAuthInfo getAuthInfo() {
        return mLoggedIn ? new MCSAuthInfo(mToken, socialId(), mExpiration) : null;
    }

    public void getCurrentUser(UserCallback cb) { getUser("player" + socialId(), cb); }

    public void getUser(String id, UserCallback cb) {
        if (!failed(cb)) cb.onSuccess(this, new MCSUser(socialId(), id));
    }

    public void getUsers(List<String> ids, UserListCallback cb) {
        if (failed(cb)) return;
        List<MCSUser> users = new ArrayList<>();
        for (String id : ids) users.add(new MCSUser(socialId(), id));
        cb.onSuccess(this, users);
    }

    public void getFriendsIds(UserIdsCallback cb) {
        if (!failed(cb)) cb.onSuccess(this, new ArrayList<>(mFriends));
    }

    public void postOnWallDialog(final MCSPost post, final PostOnWallCallback cb) {
        if (failed(cb)) return;
        final Runnable cancel = () -> cb.onError(this, new MCSocialException(2, "Post cancelled"));
        new AlertDialog.Builder(MCSLifecycle.sActivity)
                .setTitle(post.name)
                .setMessage(lines(post.caption, post.description, post.link))
                .setPositiveButton("Post", (d, w) -> cb.onSuccess(this, post))
                .setNegativeButton("Cancel", (d, w) -> cancel.run())
                .setOnCancelListener(d -> cancel.run())
                .show();
    }

    /** The player names the friends to invite (ids separated by commas); they stay friends. */
    public void sendGameRequest(final MCSInvite invite, final InviteCallback cb) {
        if (failed(cb)) return;
        final EditText ids = new EditText(MCSLifecycle.sActivity);
        ids.setHint("Friend ids, separated by commas");
        final Runnable cancel = () -> cb.onError(this, new MCSocialException(2, "Request cancelled"));
        new AlertDialog.Builder(MCSLifecycle.sActivity)
                .setTitle("Invite friends")
                .setMessage(invite.message)
                .setView(ids)
                .setPositiveButton("Send", (d, w) -> {
                    invite.mInvited = new ArrayList<>();
                    for (String id : ids.getText().toString().split(",")) {
                        id = id.trim();
                        if (id.isEmpty()) continue;
                        invite.mInvited.add(id);
                        if (!mFriends.contains(id)) mFriends.add(id);
                    }
                    MCSLog.v("Game request \"" + invite.message + "\" with data " + invite.data + " sent to " + invite.mInvited);
                    cb.onSuccess(this, invite);
                })
                .setNegativeButton("Cancel", (d, w) -> cancel.run())
                .setOnCancelListener(d -> cancel.run())
                .show();
    }

    static String lines(Object... parts) {
        StringBuilder b = new StringBuilder();
        for (Object p : parts) {
            if (p != null) b.append(b.length() > 0 ? "\n" : "").append(p);
        }
        return b.toString();
    }
}
