package unnamed;

/** Stand-in for the Play Age Signals library's obfuscated exception, with its status code. */
public class d9 extends Exception {
    private final int mStatusCode;

    public d9(int statusCode) {
        super("Age signals error " + statusCode);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
