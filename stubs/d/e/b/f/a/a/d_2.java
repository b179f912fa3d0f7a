package d.e.b.f.a.a;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/** Stand-in for the expansion downloader library's obfuscated service proxy: messages the service. */
public class d_2 implements h_2 {
    private final Messenger service;

    public d_2(Messenger service) {
        this.service = service;
    }

    @Override
    public void onClientUpdated(Messenger clientMessenger) {
        Message msg = Message.obtain(null, DownloaderService.MSG_REQUEST_CLIENT_UPDATE);
        Bundle data = new Bundle();
        data.putParcelable(DownloaderService.EXTRA_MESSAGE_HANDLER, clientMessenger);
        msg.setData(data);
        try {
            service.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
