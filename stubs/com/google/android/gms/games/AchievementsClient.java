/*
 * Stand-in for the Play Games v2 SDK, which no registry here serves: keeps the unlocked
 * achievement ids, and the achievements screen's intent carries them in the extra "unlocked".
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class AchievementsClient {
    static final Set<String> unlocked = new LinkedHashSet<>();

    public void unlock(String achievementId) {
        unlocked.add(achievementId);
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS")
                .putStringArrayListExtra("unlocked", new ArrayList<>(unlocked)));
    }
}
