package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import f7.d_2;

/**
 * Stand-in for the Branch referral-link SDK's session singleton (attribution, not rebuilt), under
 * the obfuscated names its caller uses. A session reads the link the app hands it: the link text,
 * its query parameters, whether it carries referral data, and whether it is the first session ever
 * (whose parameters are kept in private preferences as the install parameters).
 */
public class a_2 {
    /** A warning for the app to log; none here. */
    public static String s_3;
    /** Set when the app expects a delayed first session. */
    public static boolean u;
    private static a_2 instance;

    public final PrefHelper b;
    private JSONObject latest = new JSONObject();

    private a_2(Context context) {
        b = new PrefHelper(context.getSharedPreferences("branch", Context.MODE_PRIVATE));
    }

    public static a_2 g(Context context) {
        instance = new a_2(context.getApplicationContext());
        return instance;
    }

    public static a_2 i() {
        return instance;
    }

    public static e_2 s(Activity activity) {
        return new e_2(activity);
    }

    /** The latest session's parameters. */
    public JSONObject j() {
        return latest;
    }

    /** Parses JSON text; {} for null or bad input. */
    public JSONObject e(String json) {
        try {
            return json == null ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** Keeps the install parameters. */
    public static class PrefHelper {
        private final SharedPreferences prefs;

        PrefHelper(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        /** The install parameters as JSON text, or null before the first session. */
        public String n() {
            return prefs.getString("install_params", null);
        }
    }

    /** Session builder. */
    public static class e_2 {
        public c_2 a;
        public Uri c;
        public boolean d;
        private final Activity activity;

        e_2(Activity activity) {
            this.activity = activity;
        }

        /** Starts the session and posts its parameters to the listener. */
        public void a() {
            Uri link = c != null ? c : activity.getIntent().getData();
            a_2 branch = instance;
            // No link data is resolved remotely: the link's own query parameters become the
            // session parameters. Branch instead returns the data that its servers hold for the
            // link.
            JSONObject params = new JSONObject();
            try {
                // Any link with a query counts as a clicked Branch link here, while Branch sets
                // this only when its servers match the link to one of its own.
                params.put("+clicked_branch_link", link != null && link.getQuery() != null);
                if (link != null) {
                    params.put("~referring_link", link.toString());
                    if (link.isHierarchical()) {
                        for (String name : link.getQueryParameterNames()) params.put(name, link.getQueryParameter(name));
                    }
                }
                boolean first = branch.b.n() == null;
                params.put("+is_first_session", first);
                if (first) branch.b.prefs.edit().putString("install_params", params.toString()).apply();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            branch.latest = params;
            c_2 listener = a;
            new Handler(Looper.getMainLooper()).post(() -> listener.onInitFinished(params, null));
        }
    }

    /** Session listener. */
    public interface c_2 {
        void onInitFinished(JSONObject referringParams, d_2 error);
    }
}
