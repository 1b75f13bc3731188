// Stand-in for Google Play Games Services v1 (play-services-games, not served): the list of
// leaderboards a metadata load answers.
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;
import java.util.List;

public final class LeaderboardBuffer {

    private final List<Leaderboard> mLeaderboards;

    public LeaderboardBuffer(List<Leaderboard> leaderboards) {
        mLeaderboards = new ArrayList<>(leaderboards);
    }

    public int getCount() {
        return mLeaderboards.size();
    }

    public Leaderboard get(int position) {
        return mLeaderboards.get(position);
    }

    public void release() {
        mLeaderboards.clear();
    }
}
