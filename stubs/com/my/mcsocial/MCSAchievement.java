/*
 * Stand-in for the MCSocial library's Google Play Games achievement: made on first use with 100
 * steps; unlocked when all are done.
 */
package com.my.mcsocial;

public class MCSAchievement {
    private final String mId;
    int mCurrent;

    MCSAchievement(String id) { mId = id; }

    public String achievementId() { return mId; }
    public String name() { return mId; }
    public String description() { return "Achievement " + mId; }
    public int currentSteps() { return mCurrent; }
    public int totalSteps() { return 100; }
    public boolean isIncremental() { return true; }
    public int completionPercent() { return mCurrent * 100 / totalSteps(); }
    public String state() { return mCurrent >= totalSteps() ? "unlocked" : "revealed"; }
}
