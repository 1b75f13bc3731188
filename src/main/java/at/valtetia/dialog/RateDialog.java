/*
 * Decides whether to ask the user to rate the app and shows the rating dialog if so. show() keeps
 * launch and date counters in a package-scoped SharedPreferences file and calls showRateDialog()
 * once enough launches and days have passed. The dialog's button and cancel handlers write to that
 * same editor, so the user's choice controls later calls. Each show() call stands for one launch,
 * so it should run once per app start.
 */
package at.valtetia.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import com.nastylion.itheorie.R;

public class RateDialog extends AlertDialog {
    private static final String PREF_LAUNCH_COUNT = "launch_count";
    private static final String PREF_DATE_FIRST_LAUNCHED = "date_firstlaunch";
    private static final String PREF_RATE_CLICKED = "rateclicked";
    private static final String PREF_DONT_SHOW = "dontshow";
    private static final String PREF_DATE_REMINDER_PRESSED = "date_reminder_pressed";
    private static final String PREF_APP_VERSION_CODE = "versioncode";

    /**
     * Inflated in the constructor and later searched for the rating bar. The layout must contain
     * dialog_rating_bar.
     */
    private View mView;

    public enum APP_STORE {
        PLAY,
        AMAZON,
        BLACKBERRY
    }

    /**
     * Returns true only when a dialog was opened. A true forceShow skips the counters, the saved
     * flags and the commit.
     */
    public static boolean show(Context context, String applicationName, APP_STORE store, boolean forceShow) {
        final String prefs_name =  context.getPackageName()+".ratedialog";
        SharedPreferences preferences = context.getSharedPreferences(prefs_name, Context.MODE_PRIVATE);
        // Once the user chose to rate, or the don't-show flag is set, later normal calls return
        // here without counting launches.
        if(!forceShow && (preferences.getBoolean(PREF_DONT_SHOW, false) || preferences.getBoolean(PREF_RATE_CLICKED, false)))
            return false;
        final SharedPreferences.Editor editor = preferences.edit();

        String marketUrl = getMarketUrl(context, store);

        // Show the dialog
        if (forceShow) {
            showRateDialog(context, editor, applicationName, marketUrl);
            return true;
        }

        // Get preference data
        long launch_count = preferences.getLong(PREF_LAUNCH_COUNT, 0);
        long date_firstLaunch = preferences.getLong(PREF_DATE_FIRST_LAUNCHED, 0);
        long date_reminder_pressed = preferences.getLong(PREF_DATE_REMINDER_PRESSED, 0);

        // When this resource flag is on, a changed versionCode sets the count back to 0, so the
        // increment below makes it 1. Any failure in the lookup is ignored and the stored count is
        // kept.
        if(context.getResources().getBoolean(R.bool.reatedialog_reset_on_new_version)) {
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                if(preferences.getInt(PREF_APP_VERSION_CODE, 0) != pInfo.versionCode) {
                    launch_count = 0;
                }
                editor.putInt(PREF_APP_VERSION_CODE, pInfo.versionCode);
            } catch (Exception e) {}
        }

        // Increment launch counter
        launch_count++;
        editor.putLong(PREF_LAUNCH_COUNT, launch_count);

        // Get the date of first launch
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong(PREF_DATE_FIRST_LAUNCHED, date_firstLaunch);
        }

        if (launch_count >= context.getResources().getInteger(R.integer.ratedialog_launches_until_prompt)) {
            // 86,400,000 ms fits in an int. Because daysUntilPrompt is a long, the product below
            // is computed as a long. For example, 3 days gives 259,200,000 ms after the first
            // launch.
            long daysInMilliseconds = 24 * 60 * 60 * 1000;
            long daysUntilPrompt = context.getResources().getInteger(R.integer.ratedialog_days_until_prompt);
            if (System.currentTimeMillis() >= date_firstLaunch + (daysUntilPrompt * daysInMilliseconds) ) {
                // No reminder date means "later" was never pressed or the dialog never cancelled,
                // so only the launch and first-day limits apply.
                if(date_reminder_pressed == 0) {
                    showRateDialog(context, editor, applicationName, marketUrl);
                    editor.commit();
                    return true;
                } else {
                    long daysUntilReminder = context.getResources().getInteger(R.integer.ratedialog_days_before_reminding);
                    // After a "later" press, the dialog waits daysUntilReminder whole days from
                    // that press. It does not count from the first launch.
                    if(System.currentTimeMillis() >= date_reminder_pressed + daysUntilReminder * daysInMilliseconds) {
                        showRateDialog(context, editor, applicationName, marketUrl);
                        editor.commit();
                        return true;
                    }
                }
            }
        }

        // Saves the new launch count and version even when no dialog is shown.
        editor.commit();

        return false;
    }

    /**
     * The store's format string gets the package name at its placeholder. For BLACKBERRY an empty
     * string is passed in its place. A null store throws in the switch.
     */
    private static String getMarketUrl(Context context, APP_STORE store) {
        String marketUrl = "";
        String appPackage = context.getPackageName();
        switch (store) {
            case PLAY:
                marketUrl = context.getString(R.string.url_market_google_play);
                break;
            case AMAZON:
                marketUrl = context.getString(R.string.url_market_amazon);
                break;
            case BLACKBERRY:
                marketUrl = context.getString(R.string.url_market_blackebrry);
                appPackage = "";
                break;
        }
        return String.format(marketUrl, appPackage);
    }

    private static RateDialog showRateDialog(final Context context, final SharedPreferences.Editor editor, final String applicationName, final String marketUrl) {
        RateDialog rateDialog = new RateDialog(context);
        // The rating starts at 5, so pressing the positive button without changing it opens the
        // store.
        final RatingBar ratingBar = (RatingBar) rateDialog.getView().findViewById(R.id.dialog_rating_bar);
        ratingBar.setRating(5);
        rateDialog.setTitle(String.format(context.getString(R.string.rate_title), applicationName));
        rateDialog.setMessage(String.format(context.getString(R.string.rate_message), applicationName));
        rateDialog.setIcon(R.drawable.ic_rate);
        rateDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                String.format(context.getString(R.string.rate), applicationName),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            // Ratings below 4 do not open the store, but the rate-clicked flag is
                            // still set below. Either way, later non-forced calls return early.
                            if (ratingBar.getRating() >= 4.0) {
                                // If no app can handle the URL, startActivity throws. The catch
                                // block logs this, and in that case the flag is not saved.
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
                            }

                            if (editor != null) {
                                editor.putBoolean(PREF_RATE_CLICKED, true);
                                editor.commit();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        dialog.dismiss();
                    }
                });
        rateDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getString(R.string.rate_later),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saving the press time starts the reminder wait that show() checks.
                        if (editor != null) {
                            editor.putLong(PREF_DATE_REMINDER_PRESSED, System.currentTimeMillis());
                            editor.commit();
                        }
                        dialog.dismiss();
                    }
                });
        // Dismissing with back or outside touch counts the same as "later".
        rateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(editor != null) {
                    editor.putLong(PREF_DATE_REMINDER_PRESSED, System.currentTimeMillis());
                    editor.commit();
                }
                rateDialog.dismiss();
            }
        });
        rateDialog.show();

        return rateDialog;
    }

    /**
     * The custom layout is set before show(). title, message, icon and buttons are added around it
     * by showRateDialog().
     */
    public RateDialog(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        mView = inflater.inflate(R.layout.dialog_rate, null);
        setView(mView);
    }

    public View getView() {
        return mView;
    }
}
