package com.google.android.gms.internal.games_v2;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import unnamed.AuthenticationState;
import unnamed.SignInClient;

/** Stand-in for Play Games' sign-in client (obfuscated zzcv): signed in when the local profile is. */
public class zzcv implements SignInClient {
    private final zzbw core;

    public zzcv(zzbw signIn, zzbw core) {
        this.core = core;
    }

    @Override
    public Task<AuthenticationState> isAuthenticated() {
        return Tasks.forResult(new AuthenticationState(core.store.contains("playerId")));
    }
}
