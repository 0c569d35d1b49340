// Stand-in for Google Play Games' AchievementBuffer (Play services are not served here): the
// achievements a load returned.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

public final class AchievementBuffer {
    private List<Achievement> mAchievements;

    AchievementBuffer(List<Achievement> achievements) {
        mAchievements = achievements;
    }

    public int getCount() {
        return mAchievements.size();
    }

    public Achievement get(int position) {
        return mAchievements.get(position);
    }

    public void release() {
        mAchievements = new ArrayList<Achievement>();
    }
}
