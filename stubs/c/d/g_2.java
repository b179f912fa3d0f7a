package c.d;

/** Stand-in for the Facebook SDK's callback manager type (obfuscated c.d.g_2). */
public interface g_2 {
}
