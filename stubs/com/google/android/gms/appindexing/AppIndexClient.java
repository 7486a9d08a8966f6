// Stand-in for the App Indexing client that GoogleApiClient connects (com.google.android.gms.appindexing):
// it is local, needs neither Play services nor an account, and connects as soon as it is asked to.
package com.google.android.gms.appindexing;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;

/**
 * Connects locally: unlike a library client, it binds no service, has no account or sign-in and
 * connects even without Play services.
 */
final class AppIndexClient implements Api.Client {

    private final Handler handler;
    private final ConnectionCallbacks callbacks;
    private volatile boolean connected;

    /** Reports go to the GoogleApiClient on its own looper, as a remote client's do. */
    AppIndexClient(Looper looper, ConnectionCallbacks callbacks) {
        this.handler = new Handler(looper);
        this.callbacks = callbacks;
    }

    @Override
    public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks progress) {
        // Reports a successful binding on the looper without binding anything, so the
        // GoogleApiClient goes on to call getRemoteService.
        handler.post(new Runnable() {
            @Override
            public void run() {
                progress.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
            }
        });
    }

    @Override
    public void disconnect() {
        connected = false;
    }

    @Override
    public void disconnect(String reason) {
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isConnecting() {
        return false;
    }

    @Override
    public int getMinApkVersion() {
        return 0;
    }

    @Override
    public Intent getSignInIntent() {
        return null;
    }

    @Override
    public IBinder getServiceBrokerBinder() {
        return null;
    }

    @Override
    public String getEndpointPackageName() {
        return null;
    }

    @Override
    public String getLastDisconnectMessage() {
        return null;
    }

    @Override
    public Set<Scope> getScopesForConnectionlessNonSignIn() {
        return Collections.emptySet();
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
    }

    /** Called once the binding is reported; the client then counts as connected. */
    @Override
    public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
        // Marks itself connected and reports onConnected with a null bundle; disconnect reports
        // nothing back.
        handler.post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                callbacks.onConnected(null);
            }
        });
    }

    @Override
    public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
        callbacks.onSignOutComplete();
    }

    @Override
    public boolean providesSignIn() {
        return false;
    }

    @Override
    public boolean requiresAccount() {
        return false;
    }

    @Override
    public boolean requiresGooglePlayServices() {
        return false;
    }

    @Override
    public boolean requiresSignIn() {
        return false;
    }

    @Override
    public Feature[] getAvailableFeatures() {
        return new Feature[0];
    }

    @Override
    public Feature[] getRequiredFeatures() {
        return new Feature[0];
    }
}
