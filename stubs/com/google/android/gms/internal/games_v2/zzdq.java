package com.google.android.gms.internal.games_v2;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.TreeMap;

import unnamed.ScoreSubmission;

/** Stand-in for Play Games' leaderboards client (obfuscated zzdq): keeps each board's best score. */
public class zzdq {
    private final zzbw core;

    public zzdq(zzbw core) {
        this.core = core;
    }

    public Task<ScoreSubmission> submitScoreImmediate(String leaderboardId, long score) {
        // Always keeps the larger score, whereas a Play Games leaderboard can be set so that lower
        // scores rank better.
        long best = Math.max(score, core.store.getLong("score." + leaderboardId, Long.MIN_VALUE));
        core.store.edit().putLong("score." + leaderboardId, best).apply();
        return Tasks.forResult(new ScoreSubmission());
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(core.screen(leaderboardId + ": " + core.store.getLong("score." + leaderboardId, 0)));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, ?> e : new TreeMap<>(core.store.getAll()).entrySet())
            if (e.getKey().startsWith("score.")) text.append(e.getKey().substring(6)).append(": ").append(e.getValue()).append('\n');
        return Tasks.forResult(core.screen(text.toString()));
    }
}
