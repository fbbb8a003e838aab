/*
 * Stand-in for the Play Games v2 SDK, which no registry here serves: it keeps the player's
 * sign-in, leaderboard scores and achievements in memory, for one application process.
 */
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private static Context application;

    private PlayGamesSdk() {
    }

    /** A new application process starts signed out, with no scores and no achievements. */
    public static void initialize(Context context) {
        if (context.getApplicationContext() != application) {
            application = context.getApplicationContext();
            GamesSignInClient.signedIn = false;
            LeaderboardsClient.bestScores.clear();
            AchievementsClient.unlocked.clear();
        }
    }
}
