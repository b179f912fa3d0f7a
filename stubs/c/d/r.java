package c.d;

/** Stand-in for the Facebook SDK's logging behaviour (obfuscated c.d.r). */
public enum r {
    DEVELOPER_ERRORS
}
