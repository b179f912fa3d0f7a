package c.d;

import com.facebook.FacebookException;

/** Stand-in for the Facebook SDK's request error (obfuscated c.d.i). */
public class i {
    public final FacebookException i_2;

    public i(String message) {
        i_2 = new FacebookException(message);
    }
}
