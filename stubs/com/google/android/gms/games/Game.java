// Stand-in for Google Play Games Services v1 (play-services-games, not served): the game a
// leaderboard belongs to. The callers only ask for it, never read it.
package com.google.android.gms.games;

public interface Game {
}
