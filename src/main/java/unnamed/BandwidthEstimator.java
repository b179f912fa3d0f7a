/*
 * Picks a starting bitrate for the current network type and forwards transfer reports to
 * registered listeners. The constructor copies the bitrate map and reads the network type from
 * NetworkMonitor when a context is given, falling back to type 0 otherwise. It then derives
 * initialBitrate from that type and registers a weakly held NetworkTypeListener, posting a task to
 * the monitor's main handler. notifyBytesTransferred drops a repeated all-zero report and
 * otherwise posts one ListenerTask per unreleased listener.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BandwidthEstimator {
    public static BandwidthEstimator instance;
    public final FrozenMap countryBitrates;
    public final boolean resetOnNetworkChange;
    public final ListenerRegistry listeners;
    public final WeightedPercentile slidingPercentile;
    public final TimeSource clock;
    public long lastBytes;
    public int networkType;
    public long initialBitrate;
    public long bytesAccumulated;
    public long lastMeasuredTime;
    public long elapsedMs;
    public long windowBytes;
    public int windowCount;

    public static final FrozenList BITRATES_TIER_1;
    public static final FrozenList BITRATES_TIER_2;
    public static final FrozenList BITRATES_TIER_3;
    public static final FrozenList BITRATES_TIER_4;
    public static final FrozenList BITRATES_TIER_5;
    public static final FrozenList BITRATES_TIER_6;

    public BandwidthEstimator(Context context, Map map, int maxWeight, TimeSource clock, boolean resetOnNetworkChange) {
        this.countryBitrates = FrozenMap.copyOf(map);
        this.listeners = new ListenerRegistry(6);
        this.slidingPercentile = new WeightedPercentile(maxWeight, 0);
        this.clock = clock;
        this.resetOnNetworkChange = resetOnNetworkChange;

        if (context != null) {
            NetworkMonitor networkMonitor = NetworkMonitor.getInstance(context);
            int currentType = networkMonitor.getNetworkType();
            this.networkType = currentType;
            this.initialBitrate = getInitialBitrate(currentType);

            NetworkTypeListener callback = new NetworkTypeListener(this);
            // Removing entries inside this loop is allowed because a CopyOnWriteArrayList iterator
            // walks a snapshot and never throws ConcurrentModificationException.
            CopyOnWriteArrayList callbacks = (CopyOnWriteArrayList) networkMonitor.listeners;
            // Drop callbacks whose targets have been garbage collected.
            Iterator iterator = callbacks.iterator();
            while (iterator.hasNext()) {
                Reference reference = (WeakReference) iterator.next();
                if (reference.get() == null) {
                    callbacks.remove(reference);
                }
            }
            // The list keeps only a WeakReference, so once callback is unreachable elsewhere it
            // can be collected and the loop above prunes its entry on a later construction.
            callbacks.add(new WeakReference(callback));
            ((Handler) networkMonitor.mainHandler).post(new PostedTask(9, networkMonitor, callback));
        } else {
            this.networkType = 0;
            this.initialBitrate = getInitialBitrate(0);
        }
    }

    /**
     * Looks up the given type, then key 0, then falls back to 1000000; with a map of {0: 500000},
     * type 2 gives 500000, and with an empty map any type gives 1000000.
     */
    public final long getInitialBitrate(int networkType) {
        Long specificBitrate = (Long) this.countryBitrates.get(Integer.valueOf(networkType));
        Long defaultBitrate = specificBitrate != null ? specificBitrate : (Long) this.countryBitrates.get(0);
        return defaultBitrate != null ? defaultBitrate.longValue() : 1000000L;
    }

    public final void notifyBytesTransferred(int dataSource, long bytesToTransfer, long transferDuration) {
        // A report with source 0, zero bytes and the same duration as the last stored one is
        // ignored; any other report overwrites lastMeasuredTime before notifying.
        if (dataSource == 0 && bytesToTransfer == 0 && transferDuration == this.lastMeasuredTime) {
            return;
        }
        this.lastMeasuredTime = transferDuration;

        // Each listener is notified on its own handler, and released ones are skipped; the
        // copy-on-write list lets listeners be added or removed during this loop.
        for (ListenerHolder listener : (CopyOnWriteArrayList<ListenerHolder>) this.listeners.entries) {
            if (!listener.released) {
                listener.handler.post(new ListenerTask(listener, dataSource, bytesToTransfer, transferDuration, 0));
            }
        }
    }

    static {
        // Each tier holds five values in descending order.
        BITRATES_TIER_1 = ListFactory.of(4400000L, 3200000L, 2300000L, 1600000L, 810000L);
        BITRATES_TIER_2 = ListFactory.of(1400000L, 990000L, 730000L, 510000L, 230000L);
        BITRATES_TIER_3 = ListFactory.of(2100000L, 1400000L, 1000000L, 890000L, 640000L);
        BITRATES_TIER_4 = ListFactory.of(2600000L, 1700000L, 1300000L, 1000000L, 700000L);
        BITRATES_TIER_5 = ListFactory.of(5700000L, 3700000L, 2300000L, 1700000L, 990000L);
        BITRATES_TIER_6 = ListFactory.of(2800000L, 1800000L, 1400000L, 1100000L, 870000L);
    }
}
