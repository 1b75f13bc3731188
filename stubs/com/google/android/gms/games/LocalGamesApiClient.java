// Stand-in for the GoogleApiClient built for Google Play Games Services v1 (play-services-games,
// not served). Nothing remote is bound: connect() connects at once (the one local player needs no
// account), calls the registered ConnectionCallbacks.onConnected, and disconnect() drops the
// connection. It remembers the activity it was made for (getContext), which the address picker
// stand-in answers. Games accepts it once connected.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LocalGamesApiClient extends GoogleApiClient {

    private final Activity mActivity;
    private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<>();
    private final List<OnConnectionFailedListener> mConnectionFailedListeners = new ArrayList<>();
    private volatile boolean mConnected;

    public LocalGamesApiClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public Context getContext() {
        return mActivity;
    }

    @Override
    public Looper getLooper() {
        return mActivity.getMainLooper();
    }

    @Override
    public boolean hasConnectedApi(Api<?> api) {
        return mConnected;
    }

    @Override
    public ConnectionResult getConnectionResult(Api<?> api) {
        return mConnected ? ConnectionResult.RESULT_SUCCESS : new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED);
    }

    @Override
    public void connect() {
        if (mConnected) {
            return;
        }
        mConnected = true;
        // The callbacks run on the calling thread before connect returns, with a null Bundle; the
        // real client connects asynchronously and calls onConnected later on its looper.
        for (ConnectionCallbacks callbacks : new ArrayList<>(mConnectionCallbacks)) {
            callbacks.onConnected(null);
        }
    }

    @Override
    public ConnectionResult blockingConnect() {
        connect();
        return ConnectionResult.RESULT_SUCCESS;
    }

    @Override
    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        return blockingConnect();
    }

    @Override
    public void disconnect() {
        mConnected = false;
    }

    @Override
    public void reconnect() {
        disconnect();
        connect();
    }

    @Override
    public PendingResult<Status> clearDefaultAccountAndReconnect() {
        reconnect();
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    @Override
    public void stopAutoManage(FragmentActivity lifecycleActivity) {
        // Never auto-managed.
    }

    @Override
    public boolean isConnected() {
        return mConnected;
    }

    @Override
    public boolean isConnecting() {
        return false;
    }

    @Override
    public void registerConnectionCallbacks(ConnectionCallbacks listener) {
        // Registering while already connected does not call onConnected here; the real client
        // calls it at once in that case.
        mConnectionCallbacks.add(listener);
    }

    @Override
    public boolean isConnectionCallbacksRegistered(ConnectionCallbacks listener) {
        return mConnectionCallbacks.contains(listener);
    }

    @Override
    public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
        mConnectionCallbacks.remove(listener);
    }

    @Override
    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        mConnectionFailedListeners.add(listener);
    }

    @Override
    public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
        return mConnectionFailedListeners.contains(listener);
    }

    @Override
    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        mConnectionFailedListeners.remove(listener);
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.append(prefix).append("LocalGamesApiClient connected=").append(String.valueOf(mConnected)).append('\n');
    }
}
