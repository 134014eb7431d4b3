/*
 * Stand-in for the MCSocial library's Google Play Games network (social type 7). Achievements and
 * leaderboards (a game server, not rebuilt: data kept in memory) are operations of MCSGoogleQueue:
 * data work runs on its worker and answers on the main thread; show calls open a plain dialog.
 */
package com.my.mcsocial;

import android.app.AlertDialog;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class MCSGoogleGames extends MCSGooglePlus {
    private static final MCSGoogleGames sInstance = new MCSGoogleGames();
    private final MCSGoogleGamesAchievements mAchievements = new MCSGoogleGamesAchievements(this);
    private final MCSGoogleGamesLeaderboards mLeaderboards = new MCSGoogleGamesLeaderboards(this);

    public static MCSGoogleGames instance() { return sInstance; }

    @Override
    public int socialId() { return 7; }

    public MCSGoogleGamesAchievements achievements() { return mAchievements; }
    public MCSGoogleGamesLeaderboards leaderboards() { return mLeaderboards; }

    private abstract static class Operation implements MCSGoogleQueue.GoogleOperation {
        public void onConnectionFailed(ConnectionResult result) {
            onError(new MCSGoogleConnectionException(result.getErrorCode()));
        }
    }

    <T> void data(final Supplier<T> work, final BiConsumer<T, MCSocialException> done) {
        class Data extends Operation implements MCSGoogleQueue.GoogleBackgroundOperation {
            public void execute(GoogleApiClient client, Handler mainHandler) {
                final T result = work.get();
                mainHandler.post(() -> done.accept(result, null));
            }

            public void onError(MCSocialException e) { done.accept(null, e); }
        }
        mQueue.add(new Data());
    }

    void show(final String title, final Supplier<String> text, final Consumer<MCSocialException> fail) {
        class Show extends Operation implements MCSGoogleQueue.GoogleUIOperation {
            public void execute(GoogleApiClient client) {
                new AlertDialog.Builder(MCSLifecycle.sActivity).setTitle(title).setMessage(text.get())
                        .setPositiveButton(android.R.string.ok, null).show();
            }

            public void onError(MCSocialException e) { fail.accept(e); }
        }
        mQueue.add(new Show());
    }
}
