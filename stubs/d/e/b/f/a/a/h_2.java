package d.e.b.f.a.a;

import android.os.Messenger;

/** Stand-in for the expansion downloader library's obfuscated service proxy interface. */
public interface h_2 {
    void onClientUpdated(Messenger clientMessenger);
}
