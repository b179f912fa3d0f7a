package com.google.android.gms.internal.games_v2;

import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in for Play Games' players client (obfuscated zzem). */
public class zzem {
    private final zzbw core;

    public zzem(zzbw core) {
        this.core = core;
    }

    public Task<Player> getCurrentPlayer() {
        String id = core.store.getString("playerId", null);
        if (id == null) return Tasks.forException(new IllegalStateException("Not signed in"));
        return Tasks.forResult(new Player(id, core.store.getString("displayName", "")));
    }
}
