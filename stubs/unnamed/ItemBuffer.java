package unnamed;

import java.util.Collections;
import java.util.List;

/** Stand-in for Play services' obfuscated data buffer: a list that is released after use. */
public class ItemBuffer {
    List<?> items;

    public ItemBuffer(List<?> items) {
        this.items = items;
    }

    public void release() {
        items = Collections.emptyList();
    }
}
