package unnamed;

import com.google.android.gms.tasks.Task;

/** Stand-in for Play Games' obfuscated sign-in client type. */
public interface SignInClient {
    Task<AuthenticationState> isAuthenticated();
}
