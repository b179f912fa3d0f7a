package unnamed;

import com.google.android.gms.internal.games_v2.zzbw;
import com.google.android.gms.internal.games_v2.zzcj;

/** Stand-in for Play Games' obfuscated client factory. */
public final class GamesClients {
    private GamesClients() {
    }

    public static zzcj achievementsClient() {
        zzbw.zzb();
        return new zzcj(zzbw.zzc());
    }
}
