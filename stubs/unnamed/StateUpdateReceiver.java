package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.a;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Play Asset Delivery's obfuscated state update receiver. The local service
 * broadcasts each pack state inside the app; while listeners are registered, this receiver takes
 * the broadcasts on the main thread and hands each state once to every listener of the manager.
 */
public class StateUpdateReceiver {
    public final PackLogger logger = new PackLogger("AssetPackStateUpdates");
    public final Set<PackStateListener> listeners = new LinkedHashSet<>();
    public BroadcastReceiver broadcastReceiver;
    private final a manager;

    public StateUpdateReceiver(a manager) {
        this.manager = manager;
    }

    public synchronized void updateRegistration() {
        // This stub only ever registers the receiver and keeps it after the last listener is gone,
        // unlike Play Core's state update registry, which unregisters its receiver when its
        // listener set becomes empty.
        if (broadcastReceiver != null || listeners.isEmpty()) return;
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                deliver(PackStates.fromBundle(intent.getExtras(), manager.e, manager.g, new PackStateCallback(0)));
            }
        };
        IntentFilter filter = new IntentFilter(a.action(manager.context));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            manager.context.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            manager.context.registerReceiver(broadcastReceiver, filter);
        }
    }

    private void deliver(PackStates update) {
        Set<PackStateListener> all = new LinkedHashSet<>();
        synchronized (manager.c) {
            all.addAll(manager.c.listeners);
        }
        synchronized (this) {
            all.addAll(listeners);
        }
        for (AssetPackState state : update.states.values()) {
            for (PackStateListener listener : all) listener.onStateUpdate(state);
        }
    }
}
