package com.google.android.gms.internal.games_v2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.games.ScoresScreen;
import com.google.android.gms.games.achievement.Achievement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play Games SDK's core (obfuscated zzbw). The player is a local profile
 * (preferences "com.google.android.gms.games", "playerId" and "displayName": signed in when
 * present); achievements are defined in files/games-achievements.json
 * ([{"id", "name", "type", "totalSteps"}, ...]); progress and best scores are kept in the same
 * preferences.
 */
public final class zzbw {
    private static zzbw core;

    final SharedPreferences store;
    private final Context context;

    private zzbw(Context context) {
        this.context = context;
        store = context.getSharedPreferences("com.google.android.gms.games", Context.MODE_PRIVATE);
    }

    public static void zza(Context context) {
        core = new zzbw(context.getApplicationContext());
    }

    public static void zzb() {
        if (core == null) throw new IllegalStateException("The Play Games SDK is not initialized");
    }

    public static zzbw zzc() {
        return core;
    }

    List<Achievement> achievements() throws IOException, JSONException {
        List<Achievement> list = new ArrayList<>();
        File file = new File(context.getFilesDir(), "games-achievements.json");
        if (!file.exists()) return list;
        JSONArray defs = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < defs.length(); i++) {
            JSONObject d = defs.getJSONObject(i);
            String id = d.getString("id");
            list.add(new Achievement(id, d.getString("name"), d.optInt("type"), store.getInt("state." + id, 1),
                    store.getInt("steps." + id, 0), d.optInt("totalSteps")));
        }
        return list;
    }

    Achievement achievement(String id) throws IOException, JSONException {
        for (Achievement a : achievements()) if (a.getAchievementId().equals(id)) return a;
        throw new IllegalArgumentException("Unknown achievement: " + id);
    }

    Intent screen(String text) {
        return new Intent(context, ScoresScreen.class).putExtra("text", text);
    }
}
