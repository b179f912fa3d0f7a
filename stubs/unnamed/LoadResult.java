package unnamed;

/** Stand-in for Play services' obfuscated load result: the loaded data. */
public class LoadResult {
    public final Object data;

    public LoadResult(Object data) {
        this.data = data;
    }
}
