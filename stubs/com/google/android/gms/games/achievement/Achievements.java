// Stand-in for Google Play Games Services v1 (play-services-games, not served): the achievements
// API reached through Games.Achievements (an in-memory store, see Games).
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface Achievements {

    PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient apiClient, String id);

    PendingResult<LoadAchievementsResult> load(GoogleApiClient apiClient, boolean forceReload);

    Intent getAchievementsIntent(GoogleApiClient apiClient);

    interface UpdateAchievementResult extends Result {

        String getAchievementId();
    }

    interface LoadAchievementsResult extends Result {

        AchievementBuffer getAchievements();
    }
}
