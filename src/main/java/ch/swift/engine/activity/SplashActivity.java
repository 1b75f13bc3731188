/*
 * Shows a splash screen while the app's database is prepared, then hands off to the home screen or
 * to a database import. onCreate may load an issuer logo and starts DatabaseSetupTask, which runs
 * the helper's setup steps off the UI thread. When that task finishes, it reads the stored
 * "version_import" preference and either goes on, forces DatabaseImportTask, or first asks the
 * user through showUpdateDialog. Most paths end in startNextActvity, which holds the splash for a
 * minimum time once the logo has loaded and starts HomeActivity at most once. Separately, onStart
 * opens a Branch session that can divert to LicenceActivity when a voucher arrives.
 */
package ch.swift.engine.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import ch.swift.engine.dialog.ProgressDialog;
import ch.swift.engine.model.DatabaseHelper;
import ch.swift.engine.utility.ADatabaseImportTask;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.settings.Settings;

import com.nastylion.itheorie.R;
import com.squareup.picasso.Callback;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * When false, onCreate skips database setup and goes straight to startNextActvity.
     */
    public static boolean IMPORT = true;
    private final static boolean DEMO = false;
    /**
     * Wall-clock time taken in onCreate; startNextActvity measures the minimum splash duration
     * from it.
     */
    private long mStartScreenShowTime;
    /**
     * Cleared by a touch down in onTouchEvent.
     */
    protected boolean _active = true;
    /**
     * Set only when the logo loads, which turns on the 3500 ms minimum display in
     * startNextActvity.
     */
    private boolean useMinSplashTime = false;
    private ProgressBar mProgressBar;
    private ImageView mLogo;

    /**
     * Activity initialisation and startup
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Kept so onDestroy can reach the same Picasso instance to cancel the logo load.
        mApplication = (Application) getApplication();

        mStartScreenShowTime = System.currentTimeMillis();

        mLogo = findViewById(R.id.imageLogo);
        mProgressBar = findViewById(R.id.progressBar);

        // With no issuer icon configured, no logo is loaded and no minimum splash time applies.
        if (Settings.issuerIcon.get() != null && Settings.issuerIcon.get().length() > 0) {
            mApplication.getPicasso()
                        .load(Settings.issuerIcon.get())
                        .into(mLogo, new Callback() {
                            // A successful load reveals the logo and arms the minimum splash time;
                            // a failed load changes nothing, so the splash ends as soon as setup
                            // does.
                            @Override
                            public void onSuccess() {
                                if (mLogo != null) {
                                    mLogo.setVisibility(View.VISIBLE);
                                }
                                useMinSplashTime = true;
                            }

                            @Override
                            public void onError() {

                            }
                        });
        }

        if (IMPORT) {
            new DatabaseSetupTask().execute();
        } else {
            startNextActvity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, not only on creation, so an intent delivered later through
        // onNewIntent is examined too.
        initBranch();
    }

    /**
     * Opens a Branch session with the launching intent's data. If the referral parameters carry a
     * non-empty "voucher" and the app uses licence codes, LicenceActivity is started with it as
     * "PARAM_VOUCHER" and the splash finishes; otherwise the parameters or the error message are
     * only logged. Any exception, such as one from reading the JSON, is printed and ignored, so
     * the normal splash flow continues.
     */
    private void initBranch() {
        if (Config.getInstance().isBranchEnabled()) {
            Branch.getInstance().initSession(new Branch.BranchReferralInitListener() {
                @Override
                public void onInitFinished(JSONObject referringParams, BranchError error) {

                    try {
                        if (error == null) {
                            if (referringParams.has("voucher")) {
                                String voucher = referringParams.getString("voucher");

                                if (null != voucher && voucher.length() > 0) {
                                    Log.i("BRANCHV", " we found a Voucher");

                                    if (Config.getInstance().isUseLicenceCodes()) {
                                        Intent i = new Intent(SplashActivity.this,
                                                LicenceActivity.class);
                                        i.putExtra("PARAM_VOUCHER", voucher);
                                        startActivity(i);
                                        finish();
                                    }
                                }
                            }
                            Log.i("BRANCHV", referringParams.toString());
                        } else {
                            Log.i("BRANCHV", error.getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, this.getIntent()
                      .getData(), this);

        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // With Branch on, the new intent replaces the stored one, so initBranch reads its data
        // when onStart runs next; without Branch only the default handling applies.
        if (Config.getInstance().isBranchEnabled()) {
            this.setIntent(intent);
        } else {
            super.onNewIntent(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending logo request so its callback does not touch the views of a destroyed
        // activity.
        mApplication.getPicasso()
                    .cancelRequest(mLogo);
    }

    private Application mApplication;
    /**
     * Guards startNextActvity so HomeActivity is launched at most once, even if a delayed retry
     * and another caller both reach it.
     */
    private boolean mNextActivityStarted;

    /**
     * A touch marks the splash screen as no longer active
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch event, not just the down action.
        if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
            _active = false;
        }
        return true;
    }

    /**
     * Posts to the UI thread because DatabaseSetupTask calls this from its background thread;
     * failures while setting the value are printed rather than thrown.
     */
    private void setProgressBar(final int progress) {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    mProgressBar.setProgress(progress);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks up the helper from the Application on every call rather than using mApplication.
     */
    private DatabaseHelper getHelper() {
        return ((Application) getApplication()).getDataBaseHelper();
    }

    /**
     * Asks whether to import the pending database update. Yes reads the stored "version_import"
     * number (0 when absent) and starts DatabaseImportTask, which ends in startNextActvity. No
     * goes straight to HomeActivity, bypassing the licence check and minimum display time of
     * startNextActvity. setCancelable(false) forces one of the two buttons.
     */
    public void showUpdateDialog() {
        try {
            new AlertDialog.Builder(this).setTitle(R.string.load_update_title)
                                         .setMessage(R.string.load_import_prompt)
                                         .setCancelable(false)
                                         .setIcon(R.drawable.ic_playlist_add_black_24dp)
                                         .setPositiveButton(R.string.yes,
                                                            new DialogInterface.OnClickListener() {

                                                                @Override
                                                                public void onClick(
                                                                        DialogInterface dialogInterface,
                                                                        int i) {
                                                                    dialogInterface.dismiss();
                                                                    Integer lastVersion =
                                                                            getApplicationContext()
                                                                                    .getSharedPreferences(
                                                                                            "itheorie_preference",
                                                                                            Context.MODE_PRIVATE)
                                                                                    .getInt(
                                                                                            "version_import",
                                                                                            0);

                                                                    new DatabaseImportTask().execute(
                                                                            lastVersion);
                                                                }

                                                            })
                                         .setNegativeButton(R.string.no,
                                                            new DialogInterface.OnClickListener() {

                                                                @Override
                                                                public void onClick(
                                                                        DialogInterface dialogInterface,
                                                                        int i) {
                                                                    dialogInterface.dismiss();

                                                                    startActivity(
                                                                            new Intent(
                                                                                    SplashActivity.this,
                                                                                    HomeActivity.class));
                                                                    finish();
                                                                }

                                                            })
                                         .create()
                                         .show();
        } catch (Exception ex) {
            ex.printStackTrace();

            // If the dialog cannot be built or shown, the user still reaches the home screen
            // unless the activity is already finishing.
            if (!isFinishing()) {
                // fallback
                startActivity(new Intent(this, HomeActivity.class));
                finish();
            }
        }
    }

    /**
     * Can be reached from several completions, so it may run more than once. With the logo loaded,
     * it reschedules itself until 3500 ms have passed since onCreate: after 1200 ms, for example,
     * it posts a retry 2300 ms later and returns. After that, mNextActivityStarted lets only the
     * first caller through. HomeActivity gets a "DEMO" extra of true only when licence codes are
     * used and Settings.isLicenced is false.
     */
    private void startNextActvity() {
        Log.e("SPLASH", "startNextActvity");

        if (useMinSplashTime) {

            long showTime = System.currentTimeMillis() - mStartScreenShowTime;

            if (showTime < 3500) {
                long timeToWait = 3500 - showTime;

                if (timeToWait > 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startNextActvity();
                        }
                    }, timeToWait);
                    return;
                }
            }
        }

        if (mNextActivityStarted) {
            return;
        }

        mNextActivityStarted = true;

        if (Config.getInstance()
                  .isUseLicenceCodes()) {
            if (Settings.isLicenced(this)) {
                startActivity(new Intent(this, HomeActivity.class));
                finish();
            } else {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("DEMO", true);
                startActivity(intent);
                finish();
            }
        } else {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }

    /**
     * Imports database content in the background while a progress dialog shows two bars. The
     * primary bar moves in halves as the big steps finish, and the secondary bar follows the item
     * progress reported during each import step. It is an inner, non-static class so it can reach
     * getHelper, string resources and startNextActvity.
     */
    public class DatabaseImportTask extends ADatabaseImportTask {

        private int bigstepcounter;
        /**
         * Created in onPreExecute; it stays null if the dialog could not be built, and it is set
         * to null again after dismissal.
         */
        private ProgressDialog progressDialog;
        /**
         * Latest question or answer count text, shown on the next progress update.
         */
        private String mType;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                progressDialog = new ProgressDialog(SplashActivity.this);
                progressDialog.setMax(100);
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(false);

                progressDialog.setTitle(getString(R.string.load_import_prompt));

                progressDialog.setIcon(R.drawable.ic_playlist_add_black_24dp);

                progressDialog.setMessage(getString(R.string.load_updatingdatabase));

                progressDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        @Override
        protected Void doInBackground(Integer... versions) {
            publishProgress(0);

            // Version passed by the caller, taken from "version_import". A value of 1 means a full
            // import with an empty version string. Any other value imports each version from
            // Settings.lastImportedDatabaseVersion up to it: a stored 3 and a target of 5 import
            // 3, 4 and 5 for every step.
            Integer lastversion = versions[0];

            DatabaseHelper db = getHelper();

            publishProgress(0);

            bigstepcounter = 0;
            // Runs the helper's import steps in order and hands this task to importAll, so
            // importAll can report item progress.
            for (int i = 1; i <= db.stepCountImport(); i++) {

                if (lastversion == 1) {
                    db.importAll("", i, this);
                } else {
                    for (int v = Settings.lastImportedDatabaseVersion.get(); v <= lastversion; v++) {
                        db.importAll(String.valueOf(v), i, this);
                    }
                }

                // steps 3 and 4 count as big steps
                if ((i == 3) || (i == 4)) {
                    bigstepcounter++;
                }

                // Primary progress stays 0 until step 3 is done, becomes 50 after it and 100 after
                // step 4.
                publishProgress((int) (bigstepcounter * 50.0F));
            }

            // Records the imported version and clears "version_import", so on the next launch
            // DatabaseSetupTask finds 0 and goes straight to startNextActvity.
            Settings.lastImportedDatabaseVersion.set(lastversion);

            getApplicationContext().getSharedPreferences("itheorie_preference",
                                                         Context.MODE_PRIVATE)
                                   .edit()
                                   .putInt("version_import", 0)
                                   .apply();

            publishProgress(100);

            return null;
        }

        @Override
        public void publishProgress(String type, int total, int max, int value) {
            if (type.equalsIgnoreCase("question")) {
                mType = getString(R.string.question_title) + ": " + String.valueOf(
                        value) + "/" + String.valueOf(max);
            } else {
                mType = getString(R.string.answer_title) + ": " + String.valueOf(value) + "/"
                        + String.valueOf(max);
            }

            int secondaryProgress = (bigstepcounter > 0) ? (int) (50 + (total / (float) 2)) : total;

            try {
                super.publishProgress(progressDialog.getProgress(), secondaryProgress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Affect UI update from previous super.publishProgress call.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {

            // Null when the dialog was never shown or has been dismissed, in which case nothing is
            // drawn.
            if (progressDialog != null) {
                progressDialog.setProgress(progress[0]);
                if (progress.length > 1) {
                    progressDialog.setSecondaryProgress(progress[1]);
                }

                if (mType != null) {
                    progressDialog.setMessage2(mType);
                }
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                // Clearing the reference after dismissal makes any late progress updates find null
                // and skip drawing.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Continues to the next screen once the import has finished.
            startNextActvity();
        }
    }

    /**
     * Runs the helper's data access setup steps in the background, advancing the splash progress
     * bar from 20. On completion it chooses the next stage from the stored import version.
     */
    private class DatabaseSetupTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            try {

                setProgressBar(20);

                // Indexes 0 through stepCount() inclusive. The bar moves in integer steps of 80 /
                // stepCount(), so with 4 steps it reads 20, 40, 60, 80 and 100.
                for (int i = 0; i <= getHelper().stepCount(); i++) {
                    getHelper().setupDataAccess(i);
                    setProgressBar(20 + (80 / getHelper().stepCount()) * i);
                }
            } finally {
                // House cleaning
                try {
                    // Runs a category query after the setup loop even if a step threw; a failure
                    // of this query is printed and ignored.
                    getHelper().getCategoryDao()
                               .getAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The returned value plays no part in the decision made in onPostExecute.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Fills the bar completely before deciding what comes next.
            setProgressBar(mProgressBar.getMax());

            Integer lastVersion = getApplicationContext().getSharedPreferences(
                    "itheorie_preference", Context.MODE_PRIVATE)
                                                         .getInt("version_import", 0);

            // Zero means no import is pending. A pending version at or below the force threshold
            // in Config is imported without asking, so a threshold of 5 forces versions 1 to 5; a
            // higher version prompts through showUpdateDialog.
            if (lastVersion != 0) {
                if (lastVersion <= Config.getInstance()
                                         .getForceDBUpdateIfVersionIsLowerThan()) {
                    Log.e("DBHelper",
                          "force update version is lower!!! v:" + lastVersion + " min: "
                          + Config.getInstance()
                                  .getForceDBUpdateIfVersionIsLowerThan());

                    new DatabaseImportTask().execute(lastVersion);
                } else {
                    showUpdateDialog();
                }
            } else {
                startNextActvity();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

    }

}
