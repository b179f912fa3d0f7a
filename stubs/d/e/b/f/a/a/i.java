package d.e.b.f.a.a;

import android.content.Context;
import android.os.Messenger;

/** Stand-in for the expansion downloader library's obfuscated client stub interface. */
public interface i {
    Messenger a();

    void a(Context context);

    void b(Context context);
}
