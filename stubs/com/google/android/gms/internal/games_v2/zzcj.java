package com.google.android.gms.internal.games_v2;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import unnamed.AchievementList;
import unnamed.LoadResult;

/** Stand-in for Play Games' achievements client (obfuscated zzcj), over the local definitions. */
public class zzcj {
    private final zzbw core;

    public zzcj(zzbw core) {
        this.core = core;
    }

    /**
     * forceReload is ignored, as every call rereads the local file; Play Games uses it to skip its
     * cached data.
     */
    public Task<LoadResult> load(boolean forceReload) {
        try {
            return Tasks.forResult(new LoadResult(new AchievementList(core.achievements())));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Task<Intent> getAchievementsIntent() {
        try {
            StringBuilder text = new StringBuilder();
            for (Achievement a : core.achievements())
                text.append(a.getName()).append(a.getState() == Achievement.STATE_UNLOCKED ? ": unlocked\n" : ": locked\n");
            return Tasks.forResult(core.screen(text.toString()));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** Adds steps; the result says whether the achievement is unlocked now. */
    public Task<Boolean> incrementImmediate(String id, int steps) {
        try {
            Achievement a = core.achievement(id);
            int current = Math.min(a.getTotalSteps(), a.getCurrentSteps() + steps);
            boolean unlocked = a.getState() == Achievement.STATE_UNLOCKED || current >= a.getTotalSteps();
            core.store.edit().putInt("steps." + id, current).putInt("state." + id, unlocked ? Achievement.STATE_UNLOCKED : 1).apply();
            return Tasks.forResult(unlocked);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> unlockImmediate(String id) {
        try {
            core.achievement(id);
            core.store.edit().putInt("state." + id, Achievement.STATE_UNLOCKED).apply();
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
