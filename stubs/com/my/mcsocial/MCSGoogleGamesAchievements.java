/*
 * Stand-in for the MCSocial library's Google Play Games achievements: kept in memory, each made on
 * first use; every call is an MCSGoogleQueue operation.
 */
package com.my.mcsocial;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class MCSGoogleGamesAchievements {
    public interface AchievementListCallback {
        void onError(MCSocialException e);
        void onSuccess(List<MCSAchievement> achievements);
    }

    public interface AchievementCallback {
        void onError(String achievementId, MCSocialException e);
        void onSuccess(String achievementId);
    }

    public interface ShowAchievementsCallback { void onError(MCSocialException e); }

    private final MCSGoogleGames mGames;
    private final Map<String, MCSAchievement> mAchievements = new LinkedHashMap<>();

    MCSGoogleGamesAchievements(MCSGoogleGames games) { mGames = games; }

    public void getList(boolean forceReload, final AchievementListCallback cb) {
        mGames.data(() -> new ArrayList<>(mAchievements.values()),
                (list, e) -> { if (e != null) cb.onError(e); else cb.onSuccess(list); });
    }

    public void unlock(String id, AchievementCallback cb) {
        update(id, a -> a.mCurrent = a.totalSteps(), cb);
    }

    public void increment(String id, final int steps, AchievementCallback cb) {
        update(id, a -> a.mCurrent = Math.min(a.mCurrent + steps, a.totalSteps()), cb);
    }

    public void setSteps(String id, final int steps, AchievementCallback cb) {
        update(id, a -> a.mCurrent = Math.min(steps, a.totalSteps()), cb);
    }

    private void update(final String id, final Consumer<MCSAchievement> change, final AchievementCallback cb) {
        mGames.data(() -> { change.accept(mAchievements.computeIfAbsent(id, MCSAchievement::new)); return id; },
                (r, e) -> { if (e != null) cb.onError(id, e); else cb.onSuccess(id); });
    }

    public void showAll(ShowAchievementsCallback cb) {
        mGames.show("Achievements", () -> {
            List<String> rows = new ArrayList<>();
            for (MCSAchievement a : mAchievements.values()) {
                rows.add(a.name() + ": " + a.currentSteps() + "/" + a.totalSteps() + " " + a.state());
            }
            return MCSocial.lines(rows.toArray());
        }, cb::onError);
    }
}
