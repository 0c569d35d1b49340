// Stand-in for Google Play Games' Achievement (Play services are not served here): one
// achievement of the local player.
package com.google.android.gms.games.achievement;

/**
 * Unlike Play Games, which also has a hidden state, this stub has only unlocked and revealed,
 * every achievement starts revealed, and totalSteps above 0 makes it incremental.
 */
public final class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String mAchievementId;
    private final String mName;
    private final String mDescription;
    private final int mType;
    private final int mTotalSteps;
    int mState = STATE_REVEALED;
    int mCurrentSteps;

    Achievement(String achievementId, String name, String description, int totalSteps) {
        mAchievementId = achievementId;
        mName = name;
        mDescription = description;
        mType = totalSteps > 0 ? TYPE_INCREMENTAL : TYPE_STANDARD;
        mTotalSteps = totalSteps;
    }

    Achievement copy() {
        Achievement copy = new Achievement(mAchievementId, mName, mDescription, mTotalSteps);
        copy.mState = mState;
        copy.mCurrentSteps = mCurrentSteps;
        return copy;
    }

    public String getAchievementId() {
        return mAchievementId;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getType() {
        return mType;
    }

    public int getState() {
        return mState;
    }

    /** Incremental achievements only. */
    public int getCurrentSteps() {
        return mCurrentSteps;
    }

    /** Incremental achievements only. */
    public int getTotalSteps() {
        return mTotalSteps;
    }
}
