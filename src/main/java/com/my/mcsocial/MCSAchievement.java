package com.my.mcsocial;

import com.google.android.gms.games.achievement.Achievement;

/**
 * An achievement of the current player.
 */
public class MCSAchievement {

    private final String mAchievementId;
    private final String mName;
    private final String mDescription;
    private final boolean mIncremental;
    private final int mCurrentSteps;
    private final int mTotalSteps;
    private final int mState;

    MCSAchievement(Achievement achievement) {
        mAchievementId = achievement.getAchievementId();
        mName = achievement.getName();
        mDescription = achievement.getDescription();
        // Play Games keeps steps only for incremental achievements; all others hold 0 and 0.
        mIncremental = achievement.getType() == Achievement.TYPE_INCREMENTAL;
        mCurrentSteps = mIncremental ? achievement.getCurrentSteps() : 0;
        mTotalSteps = mIncremental ? achievement.getTotalSteps() : 0;
        mState = achievement.getState();
    }

    public String achievementId() {
        return mAchievementId;
    }

    public String name() {
        return mName;
    }

    public String description() {
        return mDescription;
    }

    public boolean isIncremental() {
        return mIncremental;
    }

    /** Steps done, 0 for an achievement that is not incremental. */
    public int currentSteps() {
        return mCurrentSteps;
    }

    /** Steps to unlock, 0 for an achievement that is not incremental. */
    public int totalSteps() {
        return mTotalSteps;
    }

    /** The Play Games state: 0 unlocked, 1 revealed, 2 hidden. */
    public int state() {
        return mState;
    }

    /** Percent done: the steps done for an incremental achievement, else 100 once unlocked, 0 before. */
    public int completionPercent() {
        if (mIncremental) {
            // Integer division rounds down, so 7 of 9 steps gives 77. A total of 0 gives 0 rather
            // than dividing by zero.
            return mTotalSteps > 0 ? mCurrentSteps * 100 / mTotalSteps : 0;
        }
        // Revealed and hidden both count as 0.
        return mState == Achievement.STATE_UNLOCKED ? 100 : 0;
    }
}
