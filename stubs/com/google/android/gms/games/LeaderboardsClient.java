/*
 * Stand-in for the Play Games v2 SDK, which no registry here serves: keeps each leaderboard's best
 * score, and the leaderboards screen's intent carries them as extras named by leaderboard id.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    static final Map<String, Long> bestScores = new HashMap<>();

    public void submitScore(String leaderboardId, long score) {
        bestScores.merge(leaderboardId, score, Math::max);
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        Intent intent = new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
        bestScores.forEach((id, score) -> intent.putExtra(id, score.longValue()));
        return Tasks.forResult(intent);
    }
}
