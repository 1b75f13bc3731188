// Stand-in for Google Play Games Services v1 (play-services-games, not served): the local
// player's best score in a time span. With one player, the rank is always 1.
package com.google.android.gms.games.leaderboard;

public interface LeaderboardScore {

    long getRank();

    long getRawScore();

    long getTimestampMillis();
}
