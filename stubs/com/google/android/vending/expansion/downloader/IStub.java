// Stand-in for Play's expansion-file downloader library (not served by any registry): the
// client's end of the connection to the download service.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub
{
    /** Binds to the download service; the client then gets onServiceConnected. */
    void connect(Context context);

    void disconnect(Context context);

    /** The messenger the service sends state and progress to. */
    Messenger getMessenger();
}
