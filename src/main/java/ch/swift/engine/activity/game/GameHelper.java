/*
 * Wraps one LocalGamesApiClient per activity and reports sign-in results to a listener. setup must
 * come first, and onStart and onStop then follow the activity's lifecycle. onStart reconnects only
 * when Settings.userIsLoggedIn is set, while beginUserInitiatedSignIn connects on demand. Every
 * connect clears the stored failure reason and posts a listener call to the main thread. That call
 * reads the client's state when it runs, not when it was posted.
 */
package ch.swift.engine.activity.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import ch.swift.engine.utility.settings.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.LocalGamesApiClient;

/**
 * Signs the activity's user in to the games service and keeps its GoogleApiClient.
 *
 * The games service here has one local player and needs no device account, so a sign-in always
 * succeeds: the client connects and the listener's onSignInSucceeded follows (posted on the main
 * looper). onStart signs in again by itself only when the user was signed in before
 * (Settings.userIsLoggedIn); signOut disconnects.
 */
public class GameHelper {

    private static final String TAG = "GameHelper";

    /** Called when sign-in ends. */
    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    /** Why a sign-in failed: the service's error code. */
    public static class SignInFailureReason {
        private final int mServiceErrorCode;

        public SignInFailureReason(int serviceErrorCode) {
            mServiceErrorCode = serviceErrorCode;
        }

        public int getServiceErrorCode() {
            return mServiceErrorCode;
        }
    }

    private final Activity mActivity;
    /**
     * Bound to the main looper, so listener callbacks always run on the UI thread, after the
     * current call has returned.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private GameHelperListener mListener;
    private GoogleApiClient mApiClient;
    private SignInFailureReason mSignInFailureReason;
    /**
     * Guards every debugLog output and is off until enableDebugLog turns it on.
     */
    private boolean mDebugLog = false;

    /**
     * @param clientsToUse the BaseGameActivity.CLIENT_* bits; the one local games client serves
     *        them all.
     */
    public GameHelper(Activity activity, int clientsToUse) {
        // clientsToUse is not kept; only the activity is stored, for the client and the dialogs.
        mActivity = activity;
    }

    public void enableDebugLog(boolean enabled) {
        mDebugLog = enabled;
    }

    /** Makes the client. Call once, from the activity's onCreate. */
    public void setup(GameHelperListener listener) {
        // A second setup would replace the client while it may be connected, so it fails at once.
        if (mApiClient != null) {
            throw new IllegalStateException("GameHelper: setup was already called");
        }
        mListener = listener;
        mApiClient = new LocalGamesApiClient(mActivity);
    }

    public GoogleApiClient getApiClient() {
        return mApiClient;
    }

    public boolean isSignedIn() {
        return mApiClient != null && mApiClient.isConnected();
    }

    public boolean isConnecting() {
        return mApiClient != null && mApiClient.isConnecting();
    }

    public void onStart(Activity activity) {
        if (mApiClient == null) {
            throw new IllegalStateException("GameHelper: onStart before setup");
        }
        // Whether to reconnect comes from the saved setting, not from the client. A client that is
        // already connected is left as it is.
        if (Settings.userIsLoggedIn.get() && !mApiClient.isConnected()) {
            debugLog("onStart: signed in before, connecting");
            connect();
        }
    }

    public void onStop() {
        // Disconnects only a connected client, so calling onStop repeatedly is harmless.
        if (mApiClient != null && mApiClient.isConnected()) {
            debugLog("onStop: disconnecting");
            mApiClient.disconnect();
        }
    }

    /** No sign-in activity is ever started, so no result belongs to the helper. */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        debugLog("onActivityResult: request " + requestCode + ", response " + responseCode);
    }

    public void beginUserInitiatedSignIn() {
        if (mApiClient == null) {
            throw new IllegalStateException("GameHelper: sign-in before setup");
        }
        // Already connected: the success callback is posted again, but no new connect is made.
        if (mApiClient.isConnected()) {
            debugLog("beginUserInitiatedSignIn: already signed in");
            notifyListener();
            return;
        }
        connect();
    }

    public void signOut() {
        if (mApiClient != null && mApiClient.isConnected()) {
            debugLog("signOut: disconnecting");
            mApiClient.disconnect();
        }
    }

    public void reconnectClient() {
        if (mApiClient != null && mApiClient.isConnected()) {
            // Only a connected client is reconnected; a disconnected one stays disconnected.
            mApiClient.reconnect();
        }
    }

    /** There is no multiplayer, so there is never an invitation. */
    public String getInvitationId() {
        return null;
    }

    public boolean hasSignInError() {
        return mSignInFailureReason != null;
    }

    public SignInFailureReason getSignInError() {
        return mSignInFailureReason;
    }

    public Dialog makeSimpleDialog(String text) {
        return new AlertDialog.Builder(mActivity).setMessage(text)
                .setNeutralButton(android.R.string.ok, null).create();
    }

    public Dialog makeSimpleDialog(String title, String text) {
        return new AlertDialog.Builder(mActivity).setTitle(title).setMessage(text)
                .setNeutralButton(android.R.string.ok, null).create();
    }

    private void connect() {
        mSignInFailureReason = null;
        mApiClient.connect();
        // The posted check runs after connect has returned. Whether success or failure is reported
        // therefore depends on isConnected at that later moment.
        notifyListener();
    }

    private void notifyListener() {
        mHandler.post(() -> {
            // The listener is null when setup was given null, and then nothing is reported.
            if (mListener == null) {
                return;
            }
            if (mApiClient.isConnected()) {
                mListener.onSignInSucceeded();
            } else {
                mListener.onSignInFailed();
            }
        });
    }

    private void debugLog(String message) {
        if (mDebugLog) {
            Log.d(TAG, message);
        }
    }
}
