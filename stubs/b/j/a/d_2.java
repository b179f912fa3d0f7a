package b.j.a;

/** Stand-in for an obfuscated activity base class of the Facebook SDK. */
public class d_2 extends android.app.Activity {
}
