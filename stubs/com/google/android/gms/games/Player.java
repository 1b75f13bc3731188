// Stand-in for Google Play Games Services v1 (play-services-games, not served): a player. The
// stand-in has only the one local player.
package com.google.android.gms.games;

public interface Player {

    String getDisplayName();
}
