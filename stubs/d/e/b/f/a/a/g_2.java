package d.e.b.f.a.a;

import android.os.Messenger;

/** Stand-in for the expansion downloader library's obfuscated client interface. */
public interface g_2 {
    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(a_2 progress);
}
