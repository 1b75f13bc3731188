// Stand-in for Google Play Games Services v1 (play-services-games, not served): the leaderboards
// API reached through Games.Leaderboards (an in-memory store, see Games).
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface Leaderboards {

    void submitScore(GoogleApiClient apiClient, String leaderboardId, long score);

    PendingResult<LeaderboardMetadataResult> loadLeaderboardMetadata(GoogleApiClient apiClient, boolean forceReload);

    /** timeSpan is a LeaderboardVariant.TIME_SPAN_* value; with one player every collection is the same. */
    PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient apiClient, String leaderboardId,
                                                                           int timeSpan, int collection);

    Intent getLeaderboardIntent(GoogleApiClient apiClient, String leaderboardId);

    interface LeaderboardMetadataResult extends Result {

        LeaderboardBuffer getLeaderboards();
    }

    interface LoadPlayerScoreResult extends Result {

        /** Null when the player has no score in the asked span. */
        LeaderboardScore getScore();
    }
}
