package unnamed;

import android.os.Bundle;

import com.google.android.play.core.assetpacks.AssetPackState;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Play Asset Delivery's obfuscated pack states: the states of the packs a Bundle names. */
public class PackStates {
    public final Map<String, AssetPackState> states = new LinkedHashMap<>();

    /** e and g are the manager's handles of the same names; the local states need neither. */
    public static PackStates fromBundle(Bundle bundle, Object e, Object g, PackStateCallback callback) {
        PackStates result = new PackStates();
        ArrayList<String> names = bundle.getStringArrayList("pack_names");
        if (names == null) return result;
        for (String name : names) {
            result.states.put(name, new PackStateSnapshot(name,
                    bundle.getInt(BundleKeys.forPack("status", name)),
                    bundle.getInt(BundleKeys.forPack("error_code", name)),
                    bundle.getLong(BundleKeys.forPack("bytes_downloaded", name)),
                    bundle.getLong(BundleKeys.forPack("total_bytes_to_download", name))));
        }
        return result;
    }

    /** Adds one pack's state to a state Bundle in the form fromBundle reads. */
    static Bundle put(Bundle bundle, String name, int status, int errorCode, long downloaded, long total) {
        ArrayList<String> names = bundle.getStringArrayList("pack_names");
        if (names == null) names = new ArrayList<>();
        names.add(name);
        bundle.putStringArrayList("pack_names", names);
        bundle.putInt(BundleKeys.forPack("status", name), status);
        bundle.putInt(BundleKeys.forPack("error_code", name), errorCode);
        bundle.putLong(BundleKeys.forPack("bytes_downloaded", name), downloaded);
        bundle.putLong(BundleKeys.forPack("total_bytes_to_download", name), total);
        return bundle;
    }
}
