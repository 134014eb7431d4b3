/*
 * Stand-in for the MCSocial library's Google Play Games leaderboards: the player's best score per
 * leaderboard, kept in memory; every call is an MCSGoogleQueue operation.
 */
package com.my.mcsocial;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MCSGoogleGamesLeaderboards {
    public interface SubmitScoreCallback {
        void onError(String leaderboardId, MCSocialException e);
        void onSuccess(String leaderboardId, long playerScore);
    }

    public interface ShowLeaderboardCallback { void onError(String leaderboardId, MCSocialException e); }

    private final MCSGoogleGames mGames;
    private final Map<String, Long> mBest = new LinkedHashMap<>();

    MCSGoogleGamesLeaderboards(MCSGoogleGames games) { mGames = games; }

    public void submitScore(final String id, final long score, final SubmitScoreCallback cb) {
        mGames.data(() -> mBest.merge(id, score, Math::max),
                (best, e) -> { if (e != null) cb.onError(id, e); else cb.onSuccess(id, best); });
    }

    public void showAll(final ShowLeaderboardCallback cb) {
        mGames.show("Leaderboards", () -> {
            List<String> rows = new ArrayList<>();
            for (Map.Entry<String, Long> s : mBest.entrySet()) rows.add(s.getKey() + ": " + s.getValue());
            return MCSocial.lines(rows.toArray());
        }, e -> cb.onError(null, e));
    }

    public void show(final String id, final ShowLeaderboardCallback cb) {
        mGames.show(id, () -> mBest.containsKey(id) ? "Best score: " + mBest.get(id) : "No score yet",
                e -> cb.onError(id, e));
    }
}
