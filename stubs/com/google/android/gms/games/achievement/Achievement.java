// Stand-in for Google Play Games Services v1 (play-services-games, not served): an achievement of
// the local player, as the in-memory games stand-in (see Games) knows it.
package com.google.android.gms.games.achievement;

import android.net.Uri;

import com.google.android.gms.games.Player;

public interface Achievement {

    int STATE_UNLOCKED = 0;
    int STATE_REVEALED = 1;

    String getAchievementId();

    String getName();

    String getDescription();

    Player getPlayer();

    int getState();

    /** Null: the stand-in has no images. */
    Uri getUnlockedImageUri();
}
