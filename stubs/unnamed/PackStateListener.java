package unnamed;

import com.google.android.play.core.assetpacks.AssetPackState;

/** Stand-in for Play Asset Delivery's state update listener. */
public abstract class PackStateListener {
    public abstract void onStateUpdate(AssetPackState state);
}
