/*
 * Base activity that connects to game sign-in services through a GameHelper built for a bit mask
 * of requested clients. onCreate creates and sets up the helper only when Settings reports the
 * services available and Config enables them. Otherwise mHelper stays null, and the methods that
 * delegate to it do nothing or return false or null. The helper receives activity starts, activity
 * results and destruction. Failed sign-in and sign-out remove the user, and addUser first stores
 * the helper's API client in Config.
 */
package ch.swift.engine.activity.game;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.settings.Settings;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends AActivity implements
        GameHelper.GameHelperListener
{

    /**
     * Client types are single bits (1, 2, 4, 8) so they can be combined with OR.
     */
    public final static int CLIENT_GAMES = 1;

    public final static int CLIENT_APPSTATE = 4;

    public final static int CLIENT_PLUS = 2;

    public final static int CLIENT_ADDRESS = 8;

    /**
     * Equals 1|2|4|8, every client at once.
     */
    public final static int CLIENT_ALL = 15;

    /**
     * Defaults to games plus address, 1|8 = 9.
     */
    protected int mRequestedClients = CLIENT_GAMES | CLIENT_ADDRESS;

    /**
     * Read from Config when the instance is created; enableDebugLog can change it later.
     */
    protected boolean mDebugLog = Config.getInstance().getIsLogging();

    protected GameHelper mHelper;

    protected void setRequestedClients(int requestedClients)
    {
        this.mRequestedClients = requestedClients;
    }

    /**
     * Builds the helper lazily from the current mRequestedClients and mDebugLog, so changes to
     * either must come before the first call.
     */
    public GameHelper getGameHelper()
    {
        if (mHelper == null)
        {
            mHelper = new GameHelper(this, this.mRequestedClients);
            mHelper.enableDebugLog(mDebugLog);
        }
        return mHelper;
    }

    @Override
    protected void onCreate(Bundle state)
    {
        super.onCreate(state);
        if (Settings.googlePlayServicesAvailable.get() && Config.getInstance().isUseGooglePlayServices())
        {
            if (mHelper == null)
            {
                getGameHelper();
            }
            // setup registers this activity as the helper's listener.
            mHelper.setup(this);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    private static final String TAG = "BaseGameActivity";

    /**
     * Sets the client mask before onCreate, where the helper may be built.
     */
    protected BaseGameActivity(int requestedClients)
    {
        super();
        setRequestedClients(requestedClients);
    }

    protected BaseGameActivity()
    {
        super();
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode,
            Intent intent)
    {
        super.onActivityResult(requestCode, responseCode, intent);
        // Forwarded after the superclass handles the result, and only when the helper exists.
        if (mHelper != null)
            mHelper.onActivityResult(requestCode, responseCode, intent);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        if (mHelper != null)
            mHelper.onStart(this);
    }

    @Override
    public void startSignIn()
    {
        // Whenever no address is stored, the asked-for-address flag is cleared before sign-in
        // starts.
        if (!Settings.weHaveUsersAdress.get()) {
            Settings.weHaveAskedForUsersAdress.set(false);
        }
        if (mHelper != null)
            mHelper.beginUserInitiatedSignIn();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The helper is stopped only on destroy; onStop leaves it running across stops.
        if (mHelper != null)
            mHelper.onStop();
    }

    @Override
    protected void addUser()
    {
        // Config gets the API client, which is null without a helper, before the superclass adds
        // the user.
        Config.getInstance().setClientApi(getApiClient());
        super.addUser();
    }

    protected GoogleApiClient getApiClient()
    {
        if (mHelper != null)
            return mHelper.getApiClient();
        return null;
    }

    public boolean isSignedIn()
    {
        if (mHelper != null)
            return mHelper.isSignedIn();
        return false;
    }

    public void beginUserInitiatedSignIn()
    {
        if (mHelper != null)
        {
            // Starts sign-in only when the helper is neither signed in nor connecting, unlike
            // startSignIn, which calls it without these checks.
            if (!mHelper.isSignedIn() && !mHelper.isConnecting())
                mHelper.beginUserInitiatedSignIn();
        }
    }

    @Override
    public void onSignInFailed()
    {
        removeUser();
    }

    public void signOut()
    {
        // Errors from signing out are logged and swallowed, so removeUser still runs.
        try
        {
            if (mHelper != null)
                mHelper.signOut();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        removeUser();
    }

    protected void showAlert(String message)
    {
        if (mHelper != null)
            mHelper.makeSimpleDialog(message).show();
    }

    protected void showAlert(String title, String message)
    {
        if (mHelper != null)
            mHelper.makeSimpleDialog(title, message).show();
    }

    protected void enableDebugLog(boolean enabled)
    {
        mDebugLog = enabled;
        if (mHelper != null)
        {
            mHelper.enableDebugLog(enabled);
        }
    }

    @Deprecated
    protected void enableDebugLog(boolean enabled, String tag)
    {
        // Logs a warning and drops the tag; only the flag is applied.
        Log.w(TAG,
                "BaseGameActivity.enabledDebugLog(bool,String) is deprecated. "
                        + "Use enableDebugLog(boolean)");
        enableDebugLog(enabled);
    }

    protected String getInvitationId()
    {
        if (mHelper != null)
        {
            return mHelper.getInvitationId();
        }
        return null;
    }

    protected void reconnectClient()
    {
        if (mHelper != null)
        {
            mHelper.reconnectClient();
        }
    }

    protected boolean hasSignInError()
    {
        if (mHelper != null)
        {
            return mHelper.hasSignInError();
        }
        return false;
    }

    protected GameHelper.SignInFailureReason getSignInError()
    {
        if (mHelper != null)
        {
            return mHelper.getSignInError();
        }
        return null;
    }
}
