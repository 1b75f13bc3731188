// Stand-in for Google Play Games Services v1 (play-services-games, not served). No games server
// is reached: there is one local player, and this process keeps the leaderboards (id -> the
// player's submitted scores with their times) and achievements (id -> unlocked) in memory. Ids
// are whatever the callers pass. Every call needs a connected GoogleApiClient (the one GameHelper
// makes, LocalGamesApiClient) and throws IllegalStateException otherwise, like the real API.
// - submitScore records a score; loadLeaderboardMetadata lists the leaderboards with scores;
//   loadCurrentPlayerLeaderboardScore answers the best score of the asked span (daily: since local
//   midnight, weekly: since the start of the local week, all-time), rank 1, or null if none.
// - unlockImmediate marks an achievement unlocked; load lists the achievements known so far.
// - Results come through the served PendingResults, so callbacks are posted on the main looper.
// - getLeaderboardIntent / getAchievementsIntent are plain Intents with an action string.
package com.google.android.gms.games;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Games {

    public static final Leaderboards Leaderboards = new LocalLeaderboards();

    public static final Achievements Achievements = new LocalAchievements();

    private static final String LOCAL_PLAYER_NAME = "Player";

    private static final Player LOCAL_PLAYER = () -> LOCAL_PLAYER_NAME;

    /** Leaderboard id -> submitted scores, each {score, timestamp millis}. Guarded by itself. */
    private static final Map<String, List<long[]>> sScores = new LinkedHashMap<>();

    /** Achievement id -> unlocked. Guarded by itself. */
    private static final Map<String, Boolean> sAchievements = new LinkedHashMap<>();

    private Games() {
    }

    private static void checkConnected(GoogleApiClient apiClient) {
        if (apiClient == null || !apiClient.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    private static final class LocalLeaderboards implements Leaderboards {

        @Override
        public void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
            checkConnected(apiClient);
            synchronized (sScores) {
                List<long[]> scores = sScores.get(leaderboardId);
                if (scores == null) {
                    scores = new ArrayList<>();
                    sScores.put(leaderboardId, scores);
                }
                scores.add(new long[]{score, System.currentTimeMillis()});
            }
        }

        @Override
        public PendingResult<LeaderboardMetadataResult> loadLeaderboardMetadata(GoogleApiClient apiClient, boolean forceReload) {
            checkConnected(apiClient);
            final List<Leaderboard> leaderboards = new ArrayList<>();
            synchronized (sScores) {
                for (final String id : sScores.keySet()) {
                    // getDisplayName answers the id as passed to submitScore, and getIconImageUri
                    // answers null, where the real ones answer the name and icon set for the
                    // leaderboard.
                    leaderboards.add(new Leaderboard() {
                        @Override
                        public String getDisplayName() {
                            return id;
                        }

                        @Override
                        public Game getGame() {
                            return new Game() {
                            };
                        }

                        @Override
                        public Uri getIconImageUri() {
                            return null;
                        }
                    });
                }
            }
            final LeaderboardBuffer buffer = new LeaderboardBuffer(leaderboards);
            return PendingResults.immediatePendingResult(new LeaderboardMetadataResult() {
                @Override
                public LeaderboardBuffer getLeaderboards() {
                    return buffer;
                }

                @Override
                public Status getStatus() {
                    return Status.RESULT_SUCCESS;
                }
            });
        }

        @Override
        public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient apiClient,
                                                                                      String leaderboardId, int timeSpan,
                                                                                      int collection) {
            checkConnected(apiClient);
            // collection is ignored, as the one local player belongs to every collection; the real
            // call ranks the player within the public or social collection asked for.
            long since = spanStart(timeSpan);
            long[] best = null;
            synchronized (sScores) {
                List<long[]> scores = sScores.get(leaderboardId);
                if (scores != null) {
                    for (long[] entry : scores) {
                        if (entry[1] >= since && (best == null || entry[0] > best[0])) {
                            best = entry;
                        }
                    }
                }
            }
            final LeaderboardScore score = best == null ? null : new LocalScore(best[0], best[1]);
            return PendingResults.immediatePendingResult(new LoadPlayerScoreResult() {
                @Override
                public LeaderboardScore getScore() {
                    return score;
                }

                @Override
                public Status getStatus() {
                    return Status.RESULT_SUCCESS;
                }
            });
        }

        @Override
        public Intent getLeaderboardIntent(GoogleApiClient apiClient, String leaderboardId) {
            checkConnected(apiClient);
            // The leaderboard id is not put into the Intent and no package is set, so nothing in
            // it names the leaderboard, unlike the real intent, which opens that leaderboard in
            // Play Games.
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES");
        }

        private static long spanStart(int timeSpan) {
            if (timeSpan == LeaderboardVariant.TIME_SPAN_ALL_TIME) {
                return Long.MIN_VALUE;
            }
            Calendar start = Calendar.getInstance();
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            if (timeSpan == LeaderboardVariant.TIME_SPAN_WEEKLY) {
                while (start.get(Calendar.DAY_OF_WEEK) != start.getFirstDayOfWeek()) {
                    start.add(Calendar.DAY_OF_MONTH, -1);
                }
            }
            return start.getTimeInMillis();
        }
    }

    private static final class LocalScore implements LeaderboardScore {

        private final long mRawScore;
        private final long mTimestampMillis;

        LocalScore(long rawScore, long timestampMillis) {
            mRawScore = rawScore;
            mTimestampMillis = timestampMillis;
        }

        @Override
        public long getRank() {
            return 1;
        }

        @Override
        public long getRawScore() {
            return mRawScore;
        }

        @Override
        public long getTimestampMillis() {
            return mTimestampMillis;
        }
    }

    private static final class LocalAchievements implements Achievements {

        @Override
        public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient apiClient, final String id) {
            checkConnected(apiClient);
            synchronized (sAchievements) {
                sAchievements.put(id, Boolean.TRUE);
            }
            return PendingResults.immediatePendingResult(new UpdateAchievementResult() {
                @Override
                public String getAchievementId() {
                    return id;
                }

                @Override
                public Status getStatus() {
                    return Status.RESULT_SUCCESS;
                }
            });
        }

        @Override
        public PendingResult<LoadAchievementsResult> load(GoogleApiClient apiClient, boolean forceReload) {
            checkConnected(apiClient);
            // Only achievements unlocked through unlockImmediate are listed, each unlocked, so
            // getState never gives STATE_REVEALED here; the real load lists every achievement of
            // the game, locked ones too.
            List<Achievement> achievements = new ArrayList<>();
            synchronized (sAchievements) {
                for (Map.Entry<String, Boolean> entry : sAchievements.entrySet()) {
                    achievements.add(new LocalAchievement(entry.getKey(), entry.getValue()));
                }
            }
            final AchievementBuffer buffer = new AchievementBuffer(achievements);
            return PendingResults.immediatePendingResult(new LoadAchievementsResult() {
                @Override
                public AchievementBuffer getAchievements() {
                    return buffer;
                }

                @Override
                public Status getStatus() {
                    return Status.RESULT_SUCCESS;
                }
            });
        }

        @Override
        public Intent getAchievementsIntent(GoogleApiClient apiClient) {
            checkConnected(apiClient);
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }

    /** Name is the id; there is no description or image. */
    private static final class LocalAchievement implements Achievement {

        private final String mId;
        private final boolean mUnlocked;

        LocalAchievement(String id, boolean unlocked) {
            mId = id;
            mUnlocked = unlocked;
        }

        @Override
        public String getAchievementId() {
            return mId;
        }

        @Override
        public String getName() {
            return mId;
        }

        @Override
        public String getDescription() {
            return "";
        }

        @Override
        public Player getPlayer() {
            return LOCAL_PLAYER;
        }

        @Override
        public int getState() {
            return mUnlocked ? STATE_UNLOCKED : STATE_REVEALED;
        }

        @Override
        public Uri getUnlockedImageUri() {
            return null;
        }
    }
}
