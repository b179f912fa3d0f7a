package unnamed;

/** Stand-in for Play Asset Delivery's obfuscated state callback, a tag of the query that a state answers. */
public class PackStateCallback {
    public PackStateCallback(int kind) {
    }
}
