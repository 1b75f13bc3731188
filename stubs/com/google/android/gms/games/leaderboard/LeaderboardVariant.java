// Stand-in for Google Play Games Services v1 (play-services-games, not served): the time spans a
// leaderboard score can be asked for.
package com.google.android.gms.games.leaderboard;

public interface LeaderboardVariant {

    int TIME_SPAN_DAILY = 0;
    int TIME_SPAN_WEEKLY = 1;
    int TIME_SPAN_ALL_TIME = 2;
}
