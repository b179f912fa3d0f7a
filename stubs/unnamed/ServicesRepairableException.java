package unnamed;

/** Stand-in for an obfuscated Play services availability exception, with its error code. */
public class ServicesRepairableException extends Exception {
    public final int errorCode;

    public ServicesRepairableException(int errorCode) {
        super("Play services error " + errorCode);
        this.errorCode = errorCode;
    }
}
