/*
 * Runs a Google Play licence check for the host HomeActivity, but only when Config enables it, the
 * build is not a debug build, and the last positive result is older than three days or lies in the
 * future. checkLicense asks shouldCheckLicense, shows a blocking progress dialog, and starts
 * checkAccess on a LicenseChecker backed by a ServerManagedPolicy. The inner callback dismisses
 * that dialog and updates the shared licenseCheckWasPosetiveLastTime setting: it stores the
 * current time on success or zero on refusal. On refusal or an application error it shows a dialog
 * whose buttons both end the activity. The mProgressDialog field links the pieces, and onDismiss
 * clears it.
 */
package ch.swift.engine.utility.licence;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.dialog.ProgressDialog;
import ch.swift.engine.utility.Config;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.nastylion.itheorie.R;

/**
 * This is a check to ensure that the user still has acess to the app: Its entirely handled by google
 */
public class GoogleLicenseChecker implements DialogInterface.OnDismissListener {

    // every 3 days
    private static final long LICENSE_RECHECK_TIME = 3L * 24L * 3600L * 1000L;
    // placeholder salt, replace with a random byte sequence of your own
    private static final byte[] SALT = new byte[] { 0, 1, 2, 3, 4, 5,
            6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19 };

    /**
     * The host activity supplies the context, string resources, the debug flag and the package
     * name, and it is finished when the user is not licensed.
     */
    private final HomeActivity mActivity;

    /**
     * The callback and the checker are kept in fields so both stay referenced while the
     * asynchronous check runs.
     */
    private LicenseCheckerCallback mGoogleLicenceCallback;
    private LicenseChecker mGoogleLicenceChecker;
    /**
     * This is non-null only from the moment checkLicense shows the dialog until the dialog is
     * dismissed, so the callbacks test it before dismissing.
     */
    private ProgressDialog mProgressDialog = null;

    public GoogleLicenseChecker(HomeActivity activity) {
        mActivity = activity;
    }

    /**
     * This method shows a dialog, so it belongs on the UI thread; when no check is due it does
     * nothing visible.
     */
    public void checkLicense() {
        if (isDebug()) {
            Log.e("DEBUG", "License check needed:" + shouldCheckLicense());
        }
        if (shouldCheckLicense()) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setTitle(getString(R.string.app_name));
            mProgressDialog.setMessage(getString(R.string.license_checking_license));
            // The user cannot back out of the progress dialog, so only a callback's dismiss
            // removes it.
            mProgressDialog.setCancelable(false);
            // Registering this object means every dismissal, from any callback, resets
            // mProgressDialog through onDismiss.
            mProgressDialog.setOnDismissListener(this);
            mProgressDialog.show();

            String deviceId = Settings.Secure.getString(mActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // Any exception while building the checker or starting the check is only printed, and
            // the progress dialog stays open unless a callback later dismisses it.
            try {

                // Construct the LicenseCheckerCallback
                mGoogleLicenceCallback = new MyLicenseCheckerCallback();

                // Construct the LicenseChecker with a ServerManagedPolicy

                mGoogleLicenceChecker = new LicenseChecker(mActivity, new ServerManagedPolicy(
                        mActivity, new AESObfuscator(SALT, mActivity.getPackageName(),
                        deviceId)), Config.getInstance().getLicensingKey());

                // cal the actual checker
                mGoogleLicenceChecker.checkAccess(mGoogleLicenceCallback);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private String getString(int string) {
        return mActivity.getString(string);
    }

    private boolean isDebug() {
        return mActivity.isDebug();
    }

    /**
     * Next license check needed?
     */
    private boolean shouldCheckLicense() {
        // The debug test comes first, so debug builds never check even when Play Store licensing
        // is enabled in Config.
        if (isDebug()) {
            Log.e("DEBUG", "abort licensing because we are in debug version");
            return false;
        }
        if (!Config.getInstance().isUsePlayStoreLicensing()) {
            Log.e("DEBUG", "abort licensing because it is disabled");
            return false;
        }

        // After a refusal the stored value is zero, so the elapsed time equals the whole current
        // epoch time and a check is always due.
        long timeSinceLastCheck = System.currentTimeMillis()
                - ch.swift.engine.utility.settings.Settings.licenseCheckWasPosetiveLastTime.get();
        // The window is 3 × 24 × 3600 × 1000 = 259,200,000 ms: a success one day ago (86,400,000
        // ms) skips the check, four days ago forces it, and a stored time in the future (negative
        // elapsed) also forces it.
        if (Math.abs(timeSinceLastCheck) > LICENSE_RECHECK_TIME || timeSinceLastCheck < 0) {
            return true;
        } else {
            if (Config.getInstance().getIsLogging()) {
                // Inside the window this result is zero or negative: one day elapsed gives
                // (86,400,000 − 259,200,000) / 86,400,000 = −2 after integer truncation.
                int daysLeft = (int) ((System.currentTimeMillis()
                        - ch.swift.engine.utility.settings.Settings.licenseCheckWasPosetiveLastTime.get()
                        - LICENSE_RECHECK_TIME) / (1000L * 3600L * 24L));
                Log.e("DEBUG", "License needs not to be checked now, next check in: " + daysLeft
                        + " days");
            }

            Log.e("DEBUG", "abort licensing because not needed now " + timeSinceLastCheck);
            return false;
        }
    }

    /**
     * This clears the shared field so a late callback does not dismiss a dialog that is already
     * gone.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        mProgressDialog = null;
    }

    /**
     * The three overrides cover the three outcomes the licensing library reports, and only allow
     * records a positive timestamp.
     */
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

        @Override
        public void allow(int reason) {
            // Should allow user access.
            if (Config.getInstance().getIsLogging()) {
                Log.i("DEBUG", "Licence Check: " + getString(R.string.ok));
            }
            // Returning here also skips storing the timestamp, so a success that arrives while the
            // activity is finishing is not remembered.
            if (mActivity.isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            // This timestamp opens the three-day window that shouldCheckLicense measures against.
            ch.swift.engine.utility.settings.Settings.licenseCheckWasPosetiveLastTime.set(System.currentTimeMillis());
        }

        @Override
        public void dontAllow(int reason) {
            // Should not allow access.

            if (Config.getInstance().getIsLogging()) {
                Log.i("DEBUG", "Licence dontAllow: " + reason);
            }
            // The reset happens before the finishing test, so even without any UI the next launch
            // checks again.
            ch.swift.engine.utility.settings.Settings.licenseCheckWasPosetiveLastTime.set(Long.valueOf(0));

            if (mActivity.isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            showNotLicencedDialog();
        }

        /**
         * Unlike dontAllow, this leaves the stored timestamp untouched and only shows the same
         * blocking dialog.
         */
        @Override
        public void applicationError(int errorCode) {
            // This is a polite way of saying the developer made a mistake
            // while setting up or calling the license checker library.
            // Please examine the error code and fix the error.
            String result = String.format(getString(R.string.license_application_error),
                    errorCode);
            if (Config.getInstance().getIsLogging()) {
                Log.i("DEBUG", "Licence Check Programming Error: " + result);
            }
            if (mActivity.isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            showNotLicencedDialog();
        }

        /**
         * The dialog cannot be cancelled, and each of its buttons closes it and then finishes the
         * activity, so the user must buy or leave.
         */
        private void showNotLicencedDialog() {
            new AlertDialog.Builder(mActivity)
                    .setIcon(R.drawable.ic_notification_google_play_store)
                    .setTitle(R.string.license_unlicensed_dialog_title)
                    .setMessage(R.string.license_unlicensed_dialog_body)
                    .setCancelable(false)
                    .setPositiveButton(R.string.license_buy_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Define the Market Intent
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"
                                    + "market.android.com/details?id="
                                    + mActivity.getPackageName()));
                            mActivity.startActivity(intent);
                            mActivity.finish();
                        }
                    }).setNegativeButton(R.string.license_quit_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mActivity.finish();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    mActivity.finish();
                }
            }).create().show();
        }
    }
}
