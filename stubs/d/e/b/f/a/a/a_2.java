package d.e.b.f.a.a;

/** Stand-in for the expansion downloader library's obfuscated progress info. */
public class a_2 {
    /** Overall bytes so far. */
    public long b;
}
