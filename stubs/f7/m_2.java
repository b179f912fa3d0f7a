package f7;

/** Stand-in for a Branch SDK setting (obfuscated name): a flag the app sets. */
public class m_2 {
    public static boolean h;
}
