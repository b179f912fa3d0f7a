package f7;

/** Stand-in for the Branch SDK's session error (obfuscated name): its message. */
public class d_2 {
    public String a;
}
