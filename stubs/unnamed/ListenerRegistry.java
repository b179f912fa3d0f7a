package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

/** Stand-in for Play Asset Delivery's obfuscated registry of the manager's state listeners. */
public class ListenerRegistry {
    public static final PackLogger LOGGER = new PackLogger("ListenerRegistry");

    public final Set<PackStateListener> listeners = new LinkedHashSet<>();
}
