package c.d;

/** Stand-in for the Facebook SDK's HTTP method (obfuscated c.d.q). */
public enum q {
    GET, POST, DELETE
}
