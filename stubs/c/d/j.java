package c.d;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashSet;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Facebook SDK's settings (obfuscated c.d.j): the application context, a
 * background executor, the enabled logging behaviours and the request-code base of the login
 * and friend-finder screens. {@link Init} starts the SDK with the app, as the SDK's own provider
 * does.
 */
public final class j {
    public static boolean j_3;
    public static final HashSet<r> b = new HashSet<>();
    public static int l_2 = 0xface;
    public static Context context;
    private static final Executor executor = Executors.newSingleThreadExecutor();

    private j() {
    }

    public static Executor a() {
        return executor;
    }

    /** Started by Android before the app's activities; holds no data. */
    public static final class Init extends ContentProvider {
        @Override public boolean onCreate() { context = getContext().getApplicationContext(); a_2.start(); return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }
}
