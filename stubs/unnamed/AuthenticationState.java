package unnamed;

/** Stand-in for Play Games' obfuscated authentication result. */
public class AuthenticationState {
    public final boolean authenticated;

    public AuthenticationState(boolean authenticated) {
        this.authenticated = authenticated;
    }
}
