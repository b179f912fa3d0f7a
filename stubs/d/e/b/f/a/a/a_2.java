package d.e.b.f.a.a;

import java.io.Serializable;

/** Stand-in for the expansion downloader library's obfuscated progress info. */
public class a_2 implements Serializable {
    /** Overall bytes so far. */
    public long b;
}
