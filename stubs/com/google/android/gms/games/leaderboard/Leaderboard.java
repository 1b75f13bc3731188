// Stand-in for Google Play Games Services v1 (play-services-games, not served): a leaderboard the
// in-memory games stand-in (see Games) knows. Its display name is its id; it has no icon.
package com.google.android.gms.games.leaderboard;

import android.net.Uri;

import com.google.android.gms.games.Game;

public interface Leaderboard {

    String getDisplayName();

    Game getGame();

    Uri getIconImageUri();
}
