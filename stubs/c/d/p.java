package c.d;

/** Stand-in for the Facebook SDK's API response (obfuscated c.d.p): the raw text or an error. */
public class p {
    public final i c_4;
    public final String d;

    p(i error, String text) {
        c_4 = error;
        d = text;
    }
}
