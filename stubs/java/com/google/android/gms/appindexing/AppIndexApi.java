// Stand-in for the Google Play services class of this name, which no registry here serves.
// Nothing is indexed: it keeps the action that a connected client started and has not ended.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndexApi {
    private Action current;

    public void start(GoogleApiClient client, Action action) {
        if (client.isConnected()) current = action;
    }

    public void end(GoogleApiClient client, Action action) {
        current = null;
    }
}
