/*
 * Base activity that handles shared screen setup, analytics lifecycle hooks, a one-time Google
 * Play services check, toolbar and status-bar coloring, and a flow that collects the user's
 * contact details. onCreate runs in a fixed order: analytics, the Play services check, layout
 * inflation from the subclass's getLayoutResource, then action bar setup, so the toolbar view
 * exists before initActionBar looks it up. Login and address prompts go through askUserForLogin
 * and askUserForAddress, which choose between the Play services address picker and a local
 * UserDialog. A successful address result marks the address as known in Settings and runs the
 * one-shot callback registered with setUserAddressRunable. Current bar colors are kept in fields
 * so color animations start from the last color that was set.
 */
package ch.swift.engine.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import ch.swift.engine.dialog.UserDialog;
import ch.swift.engine.utility.AnalyticsWrapper;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.LUtils;
import ch.swift.engine.utility.Props;
import ch.swift.engine.utility.StaticUtil;
import ch.swift.engine.utility.settings.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.identity.intents.Address;
import com.google.android.gms.identity.intents.UserAddressRequest;
import com.google.android.gms.identity.intents.model.UserAddress;
import com.nastylion.itheorie.R;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;

public abstract class AActivity extends AppCompatActivity {
    /**
     * Request codes for activities started for a result; onActivityResult handles only the address
     * and user-config codes, and the email code is not handled there.
     */
    public static final int EMAIL_SEND_REQUEST_CODE = 33;
    public static final int ADRESS_REQUEST_CODE = 11;
    public static final int USER_CONFIG_REQUEST_CODE = 22;
    private static final int HEADER_HIDE_ANIM_DURATION = 300;
    /**
     * One evaluator serves every color animation and getActionBarColor; it interpolates each ARGB
     * channel on its own.
     */
    private static final ArgbEvaluator ARGB_EVALUATOR = new ArgbEvaluator();
    /**
     * Created during construction, so it posts to the thread that builds the activity.
     */
    protected final Handler mHandler = new Handler();
    protected ActionBar mActionBar;

    protected Toolbar mActionBarToolbar;
    protected DrawerLayout mDrawerLayout;
    protected MenuItem mMenuRefresh;
    /**
     * Per-instance guard so checkGooglePlayServiceDialog queries Play services at most once per
     * activity; later calls return the stored setting.
     */
    private boolean mGooglePlayServicesChecked = false;
    /**
     * One-shot callback run after the next successful address capture, then cleared.
     */
    private Runnable mRunMeWhenUserAdressIsSet = null;
    private LUtils mLUtils;
    /**
     * Both the normal and themed values are read from theme_primary_dark in initActionBar.
     */
    private int mThemedStatusBarColor;
    private int mNormalStatusBarColor;

    /**
     * Last colors applied through the setters; status bar animations use the stored status color
     * as their start value.
     */
    private int mCurrentActionBarColor;
    private int mCurrentStatusBarColor;

    private boolean mActionBarAutoHideEnabled = false;
    private int mActionBarAutoHideSensivity = 0;
    private int mActionBarAutoHideMinY = 0;
    private int mActionBarAutoHideSignal = 0;
    private boolean mActionBarShown = true;

    private ObjectAnimator mStatusBarColorAnimator = null;
    /**
     * Views registered as hideable headers; register and deregister keep it free of duplicates.
     */
    private ArrayList<View> mHideableHeaderViews = new ArrayList<>();
    GoogleApiClient mGoogleApiClient;
    boolean mExplicitSignOut = false;
    boolean mInSignInFlow = false;

    /**
     * Builds a send intent for feedback mail, addressed to the report_email string, and shows it
     * in a chooser. The subject template's placeholders are filled in. For example, on SDK 30 with
     * versionName "2.1", {version} becomes "Android SDK 30 (2.1)". The outer catch prints any
     * failure so the caller is never interrupted.
     */
    public static void showFeedback(Activity activity) {
        try {

            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/html");

            try {
                final PackageManager pm = activity.getPackageManager();
                if (pm != null) {
                    // getApplicationInfo throws when the Gmail package is not installed. The inner
                    // catch leaves the package unset, so the chooser lists every handler for
                    // text/html.
                    ApplicationInfo info = pm.getApplicationInfo("com.google.android.gm", PackageManager.GET_META_DATA);
                    if (info != null) {
                        emailIntent.setPackage("com.google.android.gm");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{activity.getString(R.string.report_email)});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.report_feedback_subject).replace("{language}", Config.getInstance().getLanguage("")).replace("{version}", "Android SDK " + Build.VERSION.SDK_INT + " (" + AActivity.getAppVersion(activity) + ")").replace("{country}", Config.getInstance().getCountry()).replace("{type}", activity.getApplicationContext().getPackageName()));

            activity.startActivityForResult(Intent.createChooser(emailIntent, activity.getString(R.string.report_sendingEmail)), EMAIL_SEND_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the installed versionName. It returns "-" when the package manager is missing or the
     * lookup throws.
     */
    public static String getAppVersion(final Context context) {
        final PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
                PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
                return pInfo.versionName;
            } catch (Exception e) {
                e.printStackTrace();
                return "-";
            }
        } else {
            return "-";
        }
    }

    /**
     * Finds toolbar_actionbar on first use and installs it as the support action bar. Later calls
     * return the cached view, and the result is null when the current layout lacks that id. The
     * Throwable catch covers failures such as a theme that already supplies an action bar, and the
     * toolbar is still returned.
     */
    protected Toolbar getActionBarToolbar() {
        if (mActionBarToolbar == null) {
            mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            if (mActionBarToolbar != null) {
                try {
                    setSupportActionBar(mActionBarToolbar);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return mActionBarToolbar;
    }

    /**
     * Either target may still be null before initActionBar, so each is set only if present.
     */
    public void setIcon(final int res) {
        if (mActionBar != null) {
            mActionBar.setLogo(res);
        }
        if (mActionBarToolbar != null) {
            mActionBarToolbar.setLogo(res);
        }
    }

    /**
     * Looks up the toolbar right after each inflation, so layouts set by subclasses get their
     * toolbar installed immediately.
     */
    @Override
    public void setContentView(final int layoutResID) {
        super.setContentView(layoutResID);
        getActionBarToolbar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added; initLayout sets the content
        // later in this method, which keeps that order.
        super.onCreate(savedInstanceState);

        // window feature id 12: content transitions
        supportRequestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        AnalyticsWrapper.onCreate(this);
        checkGooglePlayServices();
        initLayout();
        initActionBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            AnalyticsWrapper.activityStop(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnalyticsWrapper.onDestroy(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Does nothing until initActionBar has created mLUtils.
     */
    public void setStatusBarColor(final int statusBarColor) {
        if (mLUtils != null) {
            mLUtils.setStatusBarColor(statusBarColor);
        }
    }

    /**
     * Animates the status bar over 250 ms from the stored current color to color, using mLUtils's
     * statusBarColor property. The stored current color is not updated, so callers wanting later
     * animations to start from color must also call setCurrentStatusBarColor.
     */
    public void startStatusBarColorAnimation(final int color) {
        final ObjectAnimator statusBarColorAnimator = ObjectAnimator.ofInt(mLUtils, "statusBarColor", getCurrentStatusBarColor(), color).setDuration(250);
        statusBarColorAnimator.setEvaluator(ARGB_EVALUATOR);
        statusBarColorAnimator.start();
    }

    /**
     * Fades the status bar to black when hiding and back to the stored color when showing. Any
     * running animation is cancelled first so two never compete. With a DrawerLayout the drawer's
     * status bar background is animated instead of mLUtils. The update listener invalidates the
     * drawer each frame so the new color is drawn.
     */
    private void onStatusBarAutoShowOrHide(final boolean shown) {
        if (StaticUtil.hasHoneycombMR1()) {
            if (mStatusBarColorAnimator != null) {
                mStatusBarColorAnimator.cancel();
            }

            int currentColor = getCurrentStatusBarColor();
            mStatusBarColorAnimator = ObjectAnimator.ofInt(mDrawerLayout != null ? mDrawerLayout : mLUtils, mDrawerLayout != null ? "statusBarBackgroundColor" : "statusBarColor", shown ? Color.BLACK : currentColor, shown ? currentColor : Color.BLACK).setDuration(250);
            if (mDrawerLayout != null) {
                mStatusBarColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                        ViewCompat.postInvalidateOnAnimation(mDrawerLayout);
                    }
                });
            }
            mStatusBarColorAnimator.setEvaluator(ARGB_EVALUATOR);
            mStatusBarColorAnimator.start();
        }
    }

    /**
     * Blends two colors by fraction. For example, 0.5 between 0xFF000000 and 0xFFFFFFFF gives 0 +
     * (int)(0.5 * 255) = 127 per color channel, so 0xFF7F7F7F, while alpha stays 0xFF.
     */
    public int getActionBarColor(final float fraction, final int startColor, final int endColor) {
        return (Integer) ARGB_EVALUATOR.evaluate(fraction, startColor, endColor);
    }

    /**
     * Layout id inflated by initLayout; 0 means no layout is set there.
     */
    abstract protected int getLayoutResource();

    public boolean isGooglePlayServicesAvailable() {
        return Settings.googlePlayServicesAvailable.get();
    }

    /**
     * The static Application flag makes the check run only in the first activity created while the
     * config enables Play services. The flag is set even when the config disables them, so a later
     * config change does not trigger the check. The outcome is stored in Settings for every
     * activity to read.
     */
    protected void checkGooglePlayServices() {
        if (Application.GOOGLE_PLAY_SERVICES_CHECKED == false && Config.getInstance().isUseGooglePlayServices()) {
            Settings.googlePlayServicesAvailable.set(checkGooglePlayServiceDialog());
        }
        Application.GOOGLE_PLAY_SERVICES_CHECKED = true;
    }

    /**
     * Returns true only when Play services reports SUCCESS. Otherwise it tracks why, "UPDATE
     * NEEDED" for user-resolvable errors and "NOT AVAILABLE" otherwise, together with the result
     * code. On Android versions that fail hasFroyo it tracks that reason and returns false.
     * Exceptions also yield false.
     */
    private boolean checkGooglePlayServiceDialog() {
        if (mGooglePlayServicesChecked) {
            return Settings.googlePlayServicesAvailable.get();
        }

        try {
            final Props prop = new Props();

            if (StaticUtil.hasFroyo()) {
                // Check that Google Play services is available
                final int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
                mGooglePlayServicesChecked = true;

                // If Google Play services is available
                if (resultCode == ConnectionResult.SUCCESS) {
                    return true;
                }
                // Google Play services was not available for some reason
                else {
                    if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                        prop.put("CHECK", "UPDATE NEEDED");
                    } else {
                        prop.put("CHECK", "NOT AVAILABLE");
                    }
                    prop.put("ERROR", "" + resultCode);
                    AnalyticsWrapper.track("GOOGLEPLAYSERVICES", prop);
                    return false;
                }
            } else {
                prop.put("CHECK", "ANDROID VERSION TOO LOW");
                AnalyticsWrapper.track("GOOGLEPLAYSERVICES", prop);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    protected void initLayout() {
        // getLayoutResource is called twice, so implementations must return the same value each
        // time.
        if (getLayoutResource() != 0) {
            setContentView(getLayoutResource());
        }
    }

    abstract protected int getTitleResource();

    abstract protected int getIcon();

    /**
     * Must run after initLayout, because getActionBarToolbar needs the inflated toolbar. The
     * options menu is normally built after onCreate, so mMenuRefresh is typically still null here
     * and the hide call has no effect.
     */
    protected void initActionBar() {
        mLUtils = LUtils.getInstance(this);

        mNormalStatusBarColor = ContextCompat.getColor(this, R.color.theme_primary_dark);
        mThemedStatusBarColor = mNormalStatusBarColor;
        mCurrentActionBarColor = ContextCompat.getColor(this, R.color.theme_primary);
        mCurrentStatusBarColor = mThemedStatusBarColor;

        getActionBarToolbar();
        mActionBar = getSupportActionBar();

        if (mActionBar != null) {
            showActionbarProcessBarIndeterminate(false);
        }
    }

    /**
     * The action bar is fetched lazily because these setters may run before initActionBar has
     * cached it.
     */
    public void setSubTitle(final CharSequence subtitle) {
        if (mActionBar == null) {
            mActionBar = getSupportActionBar();
        }
        if (mActionBar != null) {
            mActionBar.setSubtitle(subtitle);
        }
    }

    public void setSubTitle(final int id) {
        if (mActionBar == null) {
            mActionBar = getSupportActionBar();
        }
        if (mActionBar != null) {
            mActionBar.setSubtitle(id);
        }
    }

    /**
     * Shows or hides the refresh item, whose action view is the ui_menu_refresh layout; it does
     * nothing before the menu exists.
     */
    public void showActionbarProcessBarIndeterminate(final boolean show) {
        if (mMenuRefresh != null) {
            if (show) {
                mMenuRefresh.setVisible(true); // show
            } else {
                mMenuRefresh.setVisible(false); // hide
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final boolean result = super.onCreateOptionsMenu(menu);
        // Keeps a reference to the refresh item so showActionbarProcessBarIndeterminate can toggle
        // it later. The item gets a custom action view, and setActionView returns the same item.
        mMenuRefresh = menu.findItem(R.id.action_refresh);
        if (mMenuRefresh != null) {
            mMenuRefresh = MenuItemCompat.setActionView(mMenuRefresh, LayoutInflater.from(this).inflate(R.layout.ui_menu_refresh, null));
        }
        return result;
    }

    @Override
    public void setTitle(final CharSequence text) {
        if (mActionBar == null) {
            mActionBar = getSupportActionBar();
        }
        if (mActionBar != null) {
            mActionBar.setTitle(text);
        }
    }

    /**
     * On a successful address result the picked values are copied into Settings, tracked, and the
     * address is marked as known. The pending callback then runs once and is cleared. A non-OK
     * result changes nothing. Because the asked flag is already set, askUserForAddress prompts
     * again only when forced.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ADRESS_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    UserAddress address = (UserAddress) data.getExtras().get("com.google.android.gms.identity.intents.EXTRA_ADDRESS");
                    String email = address.getEmailAddress();
                    String name = address.getName();
                    String address1 = address.getAddress1();
                    String country = address.getCountryCode();

                    Settings.surename.set(name);
                    Settings.name.set(address1);
                    Settings.email.set(email);
                    Settings.country.set(country);

                    if (Config.getInstance().getIsLogging()) {
                        Log.e("DEBUG", ": " + name);
                        Log.e("DEBUG", ": " + address1);
                        Log.e("DEBUG", ": " + email);
                        Log.e("DEBUG", ": " + country);
                    }

                    final Props props = new Props();
                    props.put("RECEIVED", "RECEIVED_NEW");
                    AnalyticsWrapper.track("USERADDRESS", props);

                    Settings.weHaveUsersAdress.set(true);
                    if (mRunMeWhenUserAdressIsSet != null) {
                        mRunMeWhenUserAdressIsSet.run();
                        mRunMeWhenUserAdressIsSet = null;
                    }
                }
                break;
            case USER_CONFIG_REQUEST_CODE:
                // Result 10001 calls the overridable forceSignedOut; 10004 is only tracked.
                if (resultCode == 10001) {
                    forceSignedOut();
                } else if (resultCode == 10004) {
                    AnalyticsWrapper.track("RESULT_APP_MISCONFIGURED");
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics failures are printed and swallowed so they never interrupt the lifecycle;
        // onResume, onStart and onStop follow the same pattern.
        try {
            AnalyticsWrapper.onPause(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            AnalyticsWrapper.onResume(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            AnalyticsWrapper.activityStart(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hooks for subclasses that implement sign-in and sign-out.
     */
    public void forceSignedOut() {
    }

    public void startSignIn() {
    }

    public void onSignInSucceeded() {
        addUser();
    }

    /**
     * Clears the logged-in flag, the client API and the stored user data.
     */
    protected void removeUser() {
        Settings.userIsLoggedIn.set(false);
        Config.getInstance().setClientApi(null);
        Settings.deleteUser();
    }

    /**
     * Acts only on the change from logged out to logged in. It asks for the address without
     * forcing, so no prompt appears if one was shown before.
     */
    protected void addUser() {
        if (Settings.userIsLoggedIn.get() == false) {
            Settings.userIsLoggedIn.set(true);
            askUserForAddress(false);
        }
    }

    /**
     * With Play services, a confirmation dialog offers login: OK tracks the choice and calls
     * startSignIn, while cancel only tracks. Without Play services the flow goes straight to the
     * address prompt.
     */
    public void askUserForLogin() {
        if (isGooglePlayServicesAvailable()) {
            new AlertDialog.Builder(this).setTitle(R.string.drawer_login).setIcon(R.drawable.ic_person_black_24dp).setMessage(R.string.dialog_login_message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    final Props props = new Props();
                    props.put("YES", "YES");
                    AnalyticsWrapper.track("USERLOGIN", props);

                    startSignIn();
                }
            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    final Props props = new Props();
                    props.put("NO", "NO");
                    AnalyticsWrapper.track("USERLOGIN", props);
                }
            }).create().show();
        } else {
            askUserForAddress(false);
        }
    }

    /**
     * Schedules a prompt only if the game is enabled, the address is still unknown, and no prompt
     * was shown before or force is true. The asked flag is set before posting, so repeated calls
     * cannot queue several dialogs. For example, a first unforced call returns true, a second
     * returns false, and a forced call returns true while the address is unknown. runOnUiThread
     * lets background threads call this. A logged-in user with a client API gets the Play services
     * picker, and anyone else gets the local dialog.
     */
    public boolean askUserForAddress(final boolean force) {
        if (Config.getInstance().isGameEnabled() && Settings.weHaveUsersAdress.get() == false && (Settings.weHaveAskedForUsersAdress.get() == false || force)) {
            Settings.weHaveAskedForUsersAdress.set(true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (Settings.userIsLoggedIn.get() && Config.getInstance().getClientApi() != null) {
                            showUserEnterDialogNew();
                        } else {
                            showUserEnterDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * OK requests the address from Play services with ADRESS_REQUEST_CODE, and the result arrives
     * in onActivityResult. If the request throws, the local dialog is shown instead.
     */
    private void showUserEnterDialogNew() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.dialog_userdata_title).setIcon(R.drawable.ic_card_giftcard_black_24dp).setMessage(R.string.dialog_userdata_message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();

                    final Props props = new Props();
                    props.put("NEXT", "NEXT");
                    AnalyticsWrapper.track("USERADDRESS", props);

                    Address.requestUserAddress(Config.getInstance().getClientApi(), UserAddressRequest.newBuilder().build(), ADRESS_REQUEST_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                    showUserEnterDialog();
                }
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                final Props props = new Props();
                props.put("DISMISSED", "DISMISSED");
                AnalyticsWrapper.track("USERADDRESS", props);
            }
        });
        builder.create().show();
    }

    /**
     * OK stores only the entered email, marks the address as known, and runs then clears the
     * pending callback. Cancel does nothing, so every flag keeps its value.
     */
    public void showUserEnterDialog() {
        final UserDialog dialog = new UserDialog(this);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
                dialogInterface.dismiss();

                final Props props = new Props();
                props.put("RECEIVED", "RECEIVED_OLD");
                AnalyticsWrapper.track("USERADDRESS", props);

                Settings.email.set(dialog.getEmail());
                Settings.weHaveUsersAdress.set(true);

                if (mRunMeWhenUserAdressIsSet != null) {
                    mRunMeWhenUserAdressIsSet.run();
                    mRunMeWhenUserAdressIsSet = null;
                }
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
            }
        });
        dialog.show();
    }

    /**
     * Cached action bar; null before initActionBar or when no toolbar or bar exists.
     */
    public ActionBar getAAchtionBar() {
        return mActionBar;
    }

    /**
     * A later call replaces an earlier callback that has not yet run.
     */
    public void setUserAddressRunable(final Runnable runable) {
        mRunMeWhenUserAdressIsSet = runable;
    }

    public Toolbar getToolbar() {
        return mActionBarToolbar;
    }

    /**
     * Does nothing when the layout has no toolbar.
     */
    public void setHeaderBarColor(final int color) {
        if (mActionBarToolbar != null) {
            mActionBarToolbar.setBackgroundColor(color);
        }
    }

    public int getCurrentActionBarColor() {
        return mCurrentActionBarColor;
    }

    public void setCurrentActionBarColor(final int currentActionbarColor) {
        mCurrentActionBarColor = currentActionbarColor;
        setHeaderBarColor(mCurrentActionBarColor);
    }

    public int getCurrentStatusBarColor() {
        return mCurrentStatusBarColor;
    }

    /**
     * Stores the color and applies it through mLUtils; later status bar animations start from this
     * value.
     */
    public void setCurrentStatusBarColor(final int currentStatusBarColor) {
        mCurrentStatusBarColor = currentStatusBarColor;
        setStatusBarColor(mCurrentStatusBarColor);
    }

    /**
     * Views already present, compared with equals, are ignored.
     */
    public void registerHideableHeaderView(final View hideableHeaderView) {
        if (!mHideableHeaderViews.contains(hideableHeaderView)) {
            mHideableHeaderViews.add(hideableHeaderView);
        }
    }

    /**
     * Views that were never registered are ignored.
     */
    public void deregisterHideableHeaderView(final View hideableHeaderView) {
        if (mHideableHeaderViews.contains(hideableHeaderView)) {
            mHideableHeaderViews.remove(hideableHeaderView);
        }
    }

    /**
     * Null until initActionBar has run.
     */
    public LUtils getLUtils() {
        return mLUtils;
    }
}
