// Stand-in for Google Play Games' Achievements API (Play services are not served here). The
// game's achievements, which the Play Console would define, are defined with define() and kept
// in memory with the local player's progress; the UI intent stands for Play Games' achievements
// screen.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike Play Games, whose achievements come from the Play Console, achievements exist here only
 * after define() and live in a static map for the life of the process, so all progress is lost
 * when it ends.
 */
public final class Achievements {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
    private static final int STATUS_ACHIEVEMENT_UNKNOWN = 3001;
    private static final int STATUS_ACHIEVEMENT_NOT_INCREMENTAL = 3002;

    private static final Map<String, Achievement> sAchievements = new LinkedHashMap<String, Achievement>();

    /**
     * Stand-in only: defines (or redefines, with no progress) an achievement; totalSteps 0 makes
     * a standard one, more an incremental one.
     */
    public static synchronized void define(String id, String name, String description, int totalSteps) {
        sAchievements.put(id, new Achievement(id, name, description, totalSteps));
    }

    /**
     * forceReload is ignored; each call copies the stored achievements, so a loaded buffer does
     * not change with later updates.
     */
    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        final List<Achievement> list = new ArrayList<Achievement>();
        synchronized (Achievements.class) {
            for (Achievement achievement : sAchievements.values()) {
                list.add(achievement.copy());
            }
        }
        final Status status = new Status(client.isConnected() ? 0 : ConnectionResult.SIGN_IN_REQUIRED);
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
            @Override
            public AchievementBuffer getAchievements() {
                return new AchievementBuffer(status.isSuccess() ? list : new ArrayList<Achievement>());
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int numSteps) {
        return update(client, id, numSteps, true);
    }

    /** Steps never go down: fewer steps than the current ones change nothing. */
    public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
        return update(client, id, numSteps, false);
    }

    public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
        return result(id, client.isConnected() ? apply(id, 0, false, true) : ConnectionResult.SIGN_IN_REQUIRED);
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return new Intent(ACTION_SHOW_ACHIEVEMENTS);
    }

    private PendingResult<UpdateAchievementResult> update(GoogleApiClient client, String id, int numSteps, boolean increment) {
        return result(id, client.isConnected() ? apply(id, numSteps, increment, false) : ConnectionResult.SIGN_IN_REQUIRED);
    }

    /** Changes the stored achievement and returns the status code. */
    private static synchronized int apply(String id, int numSteps, boolean increment, boolean unlock) {
        Achievement achievement = sAchievements.get(id);
        if (achievement == null) {
            return STATUS_ACHIEVEMENT_UNKNOWN;
        }
        if (unlock) {
            achievement.mState = Achievement.STATE_UNLOCKED;
            achievement.mCurrentSteps = achievement.getTotalSteps();
            return 0;
        }
        if (achievement.getType() != Achievement.TYPE_INCREMENTAL) {
            return STATUS_ACHIEVEMENT_NOT_INCREMENTAL;
        }
        int steps = increment ? achievement.mCurrentSteps + numSteps : Math.max(achievement.mCurrentSteps, numSteps);
        achievement.mCurrentSteps = Math.min(steps, achievement.getTotalSteps());
        if (achievement.mCurrentSteps == achievement.getTotalSteps()) {
            achievement.mState = Achievement.STATE_UNLOCKED;
        }
        return 0;
    }

    private static PendingResult<UpdateAchievementResult> result(final String id, int statusCode) {
        final Status status = new Status(statusCode);
        return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult() {
            @Override
            public String getAchievementId() {
                return id;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    public interface LoadAchievementsResult extends Result {
        AchievementBuffer getAchievements();
    }

    public interface UpdateAchievementResult extends Result {
        String getAchievementId();
    }
}
