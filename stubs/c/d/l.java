package c.d;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for the Facebook SDK's API request (obfuscated c.d.l). No server can be reached here:
 * "me" is answered from the local session (the user's id and name); any other request gets an
 * error.
 */
public class l {
    private final a_2 token;
    private final String path;
    private final q method;

    public l(a_2 token, String path, Bundle params, q method, Object callback) {
        this.token = token;
        this.path = path;
        this.method = method;
    }

    public static l l(a_2 token, String path, Object callback) {
        return new l(token, path, null, q.GET, callback);
    }

    /** Runs the request and waits for its response. */
    public static p d(l request) {
        String name = s.currentName();
        if (request.method == q.GET && "me".equals(request.path) && name != null) {
            return new p(null, new JSONObject(Map.of("id", request.token.userId, "name", name)).toString());
        }
        return new p(new i("Graph API not reachable: " + request.method + " " + request.path), null);
    }
}
