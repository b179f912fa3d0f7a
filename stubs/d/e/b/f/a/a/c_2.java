package d.e.b.f.a.a;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Stand-in for the expansion downloader library's obfuscated client stub: binds to the download
 * service and hands the service's messages on to the client.
 */
public class c_2 implements i {
    private final g_2 client;
    private final Class<?> serviceClass;
    private boolean bound;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only state changes are passed on, so onDownloadProgress is never called from here.
            // The library's client stub also forwards progress messages and the service's own
            // connected message.
            if (msg.what == DownloaderService.MSG_ONDOWNLOADSTATE_CHANGED) {
                client.onDownloadStateChanged(msg.getData().getInt("newState"));
            }
        }
    });

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            client.onServiceConnected(new Messenger(service));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public c_2(g_2 client, Class<?> serviceClass) {
        this.client = client;
        this.serviceClass = serviceClass;
    }

    @Override
    public Messenger a() {
        return messenger;
    }

    @Override
    public void a(Context context) {
        Intent bind = new Intent(context, serviceClass).putExtra(DownloaderService.EXTRA_MESSAGE_HANDLER, messenger);
        bound = context.bindService(bind, connection, Context.BIND_DEBUG_UNBIND);
    }

    @Override
    public void b(Context context) {
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
    }
}
