/*
 * Builds the settings screen from several preference XML resources, picked by Config flags, and
 * wires each known preference key to its action: the extension asset pack download, licence
 * display and revoke, set choice, help language, sound, rating, feedback, imprint and login.
 * onCreate adds the resources and then calls setupListener, which looks each preference up by key,
 * so a key absent from the loaded XML just skips its wiring. The set summary is recomputed from
 * the database on creation, on resume and when the billing listener reports a set change. Changing
 * the help language runs the nested DatabaseImportTask, which imports two tables on a thread pool
 * behind a progress dialog.
 */
package ch.swift.engine.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.activity.Application;
import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.activity.WebActivity;
import ch.swift.engine.dialog.ProgressDialog;
import ch.swift.engine.model.DatabaseHelper;
import ch.swift.engine.model.Set;
import ch.swift.engine.model.licence.LicenceContainer;
import ch.swift.engine.utility.ADatabaseImportTask;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.StaticUtil;
import ch.swift.engine.utility.settings.Settings;

import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.RuntimeExecutionException;
import com.google.android.play.core.tasks.Task;
import com.nastylion.itheorie.R;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Extends PreferenceFragmentCompat but leaves onCreatePreferences empty; every resource is added
 * in onCreate instead.
 */
public class PreferencesFragment extends PreferenceFragmentCompat {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Acts only if the inflated hierarchy contains a platform ListView with android.R.id.list;
        // otherwise the view is returned unchanged.
        ListView preferenceListView = view.findViewById(android.R.id.list);
        if (preferenceListView != null) {
            ViewGroup listViewParent = (ViewGroup) preferenceListView.getParent();
            // View.setNestedScrollingEnabled exists only from Lollipop on, so older devices skip
            // it.
            if (StaticUtil.hasLollipop()) {
                preferenceListView.setNestedScrollingEnabled(true);
            }

            // With clipping to padding off, rows can draw into the bottom_navigation_padding space
            // that is added below the list on its parent.
            preferenceListView.setClipToPadding(false);
            int dim = getActivity().getResources().getDimensionPixelOffset(R.dimen.bottom_navigation_padding);
            listViewParent.setPadding(0, 0, 0, dim);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extension builds add a download entry whose state comes from the Play asset pack named
        // by Config's extension name; the state query is asynchronous, so the entry first shows
        // its XML text.
        if(Config.getInstance().isExtension()){
            addPreferencesFromResource(R.xml.preferences_extension);
            final Preference downloadPreference = findPreference("download");
            if(downloadPreference != null){
                final String moduleName = Config.getInstance().getExtensionName();
                AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(getContext());
                Task<AssetPackStates> statesTask =   assetPackManager.getPackStates(Collections.singletonList(moduleName));
                statesTask.addOnCompleteListener(assetPackStatesTask -> {
                    try{
                        // getResult throws RuntimeExecutionException when the state query failed;
                        // the catch then hides the download entry.
                        AssetPackStates assetPackStates = assetPackStatesTask.getResult();
                        AssetPackState assetPackState = assetPackStates.packStates().get(moduleName);
                        // The transfer percentage shows first; the status branches below replace
                        // it.
                        downloadPreference.setSummary("Download Status: "+assetPackState.transferProgressPercentage()+"%");
                        // A completed pack only gets the ready title and summary and no click
                        // listener, so tapping it starts nothing.
                        if(assetPackState.status() == AssetPackStatus.COMPLETED){
                            downloadPreference.setTitle(getString(R.string.settings_extension_download_ready_title));
                            downloadPreference.setSummary(getString(R.string.settings_extension_download_ready_desc));
                        }
                        else {
                            // The click listener is chosen once from the state queried at
                            // creation; each tap starts a new fetch of the same single pack.
                            downloadPreference.setOnPreferenceClickListener(preference -> {
                                AssetPackManager fetchManager = AssetPackManagerFactory.getInstance(getContext());
                                Task<AssetPackStates> fetchTask = fetchManager.fetch(Collections.singletonList(moduleName));
                                fetchTask.addOnCompleteListener(task -> {
                                    // The preference's own context still answers when the user
                                    // has left this screen before the fetch completes.
                                    if(task.isSuccessful()) {
                                        downloadPreference.setSummary(downloadPreference.getContext().getString(R.string.settings_extension_download_ready_desc));
                                    }else {
                                        downloadPreference.setSummary("Download failed... ");
                                    }
                                });
                                return true;
                            });
                        // Each recognised status replaces the percentage summary with its status
                        // name.
                        if (assetPackState.status() == AssetPackStatus.COMPLETED) {
                            downloadPreference.setSummary("Status: COMPLETED");
                        } else if (assetPackState.status() == AssetPackStatus.CANCELED) {
                            downloadPreference.setSummary("Status: CANCELED");
                        } else if (assetPackState.status() == AssetPackStatus.DOWNLOADING) {
                            downloadPreference.setSummary("Status: DOWNLOADING");
                            long downloadedBytes = assetPackState.bytesDownloaded();
                            // A total of 0 or less falls back to 1 so the division never divides
                            // by zero; e.g. 5,000,000 of 20,000,000 bytes gives 25.00.
                            long size = assetPackState.totalBytesToDownload() > 0 ? assetPackState.totalBytesToDownload() : 1;
                            double percent = 100d * downloadedBytes/size;
                            Log.i("ASSET", "PercentDone="+String.format("%.2f", percent));
                            Toast.makeText(getContext(), "Downloaded: "+String.format("%.2f", percent), Toast.LENGTH_LONG).show();
                        } else if (assetPackState.status() == AssetPackStatus.FAILED) {
                            downloadPreference.setSummary("Status: FAILED");;
                            // The pack's error code goes only to the log; the summary just shows
                            // FAILED.
                            Log.e("ASSET", "error code"+assetPackState.errorCode());
                        } else if (assetPackState.status() == AssetPackStatus.NOT_INSTALLED) {
                            downloadPreference.setSummary("Status: NOT_INSTALLED");
                        } else if (assetPackState.status() == AssetPackStatus.PENDING) {
                            downloadPreference.setSummary("Status: PENDING");
                        } else if (assetPackState.status() == AssetPackStatus.TRANSFERRING) {
                            downloadPreference.setSummary("Status: TRANSFERRING");
                        } else if (assetPackState.status() == AssetPackStatus.UNKNOWN) {
                            downloadPreference.setSummary("Status: UNKNOWN");
                        } else if (assetPackState.status() == AssetPackStatus.WAITING_FOR_WIFI) {
                            downloadPreference.setSummary("Status: WAITING_FOR_WIFI");
                        }
                    }
                    }catch (RuntimeExecutionException exception){
                        Log.d("MainActivity", exception.getMessage());
                        downloadPreference.setVisible(false);
                    }
                });

            }

        }

        // Licence builds add the licence group: tapping the licence entry opens the set chooser,
        // and a stored container replaces its title with the issuer and its summary with the
        // expiry.
        if(Config.getInstance().isUseLicenceCodes()) {
            addPreferencesFromResource(R.xml.preferences_licence);
            Preference licencePreference = findPreference("licence");
            if(licencePreference != null) {
                licencePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        chooseSet();
                        return true;
                    }
                });
                // Uses the device locale with 12-hour hours (hh), so day and month names follow
                // the device language.
                SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM yyyy - hh:mm", Locale.getDefault());
                LicenceContainer licenceContainer = Settings.getCurrentLicenseContainer(getActivity());
                // Without a stored container, the title and summary from the XML stay.
                if(licenceContainer != null) {
                    licencePreference.setTitle(licenceContainer.getIssuer());
                    // getValidUntil is passed to Date, so it is read as milliseconds since the
                    // epoch.
                    licencePreference.setSummary(String.format(getString(R.string.licence_settings_desc), sdf.format(new Date(licenceContainer.getValidUntil()))));
                }
            }
            Preference revokePreference = findPreference("revoke");
            if(revokePreference != null) {
                // Without logging the revoke entry is removed from its category; with logging, a
                // tap stores a null container.
                if(!Config.getInstance().getIsLogging()) {
                    PreferenceCategory licenceCategory = (PreferenceCategory) findPreference("licencegroup");
                    if (licenceCategory != null) {
                        licenceCategory.removePreference(revokePreference);
                    }
                }else{
                    revokePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // Only the stored container changes; the licence entry on this screen
                            // keeps its current issuer and date until the screen is built again.
                            Settings.storeLicenseContainer(null);
                            return true;
                        }
                    });
                }
            }
        }

        // Registers on the Application; each set change looks the "set" preference up again at
        // callback time and refreshes its summary.
        if (getActivity() != null && getActivity().getApplication() != null) {
            ((Application) getActivity().getApplication()).addBillingListener(new Application.IBillingListener() {
                @Override
                public void onSetChanged(Set set) {
                    updateSet(findPreference("set"));
                }

                @Override
                public void onFeatureConsumed(boolean isLicenceMode) {

                }
            });
        }

        // An extra app-specific resource is added only when Config gives a positive id; its
        // entries come before the base ones, which are always added last.
        if(Config.getInstance().getPreferenceResource() > 0) {
            addPreferencesFromResource(Config.getInstance().getPreferenceResource());
        }
        addPreferencesFromResource(R.xml.preferences_base);

        if(Config.getInstance().getPreferenceResource() != 0) {
            // With readAgain false, defaults from that resource are applied only if default values
            // have not been set before.
            PreferenceManager.setDefaultValues(getActivity(), Config.getInstance().getPreferenceResource(), false);
        }

        // Must run after every resource is added, because it finds preferences by key and only
        // wires those that exist.
        setupListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored set code on each resume so the summary names the set chosen
        // meanwhile.
        updateSet(findPreference("set"));
    }

    /**
     * Left empty because the resources are added in onCreate.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each block runs only when its key exists; icons are mutated before tinting so the tint does
     * not change the drawable state shared with other users of the same resource.
     */
    private void setupListener() {
        Preference buildPreference = findPreference("build");
        if(buildPreference != null) {
            Drawable drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_info_outline_black_24dp, getActivity().getTheme()).mutate();
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getActivity(), R.color.interactive_text_dark));
            buildPreference.setIcon(drawable);
            buildPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startWeb();
                    return true;
                }
            });

            try {
                // Shows the installed version name; if the package lookup fails, the summary from
                // the XML stays.
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                String version = pInfo.versionName;
                buildPreference.setSummary("Version " + version);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        Preference setsPreference = findPreference("set");
        if(setsPreference != null) {
            if (getActivity() != null) {
                // Fills the summary before the icon and click handler; the whole block is skipped
                // when the fragment has no activity.
                updateSet(setsPreference);

                VectorDrawableCompat drawable = (VectorDrawableCompat) VectorDrawableCompat.create(getResources(), R.drawable.ic_repeat_black_24dp, getActivity().getTheme()).mutate();
                drawable.setTint(ContextCompat.getColor(getActivity(), R.color.interactive_text_dark));
                setsPreference.setIcon(drawable);
                setsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        chooseSet();
                        return true;
                    }
                });
            }
        }
        Preference helpLanguagePreference = findPreference("helplanguage");
        if(helpLanguagePreference!= null){
            helpLanguagePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The new value arrives as a String; it is stored, the help language is marked
                    // active, and the import starts in the background.
                    String helpLang = (String) newValue;
                    Settings.helpLanguage.set(helpLang);
                    Settings.helpLanguageActive.set(true);
                    new DatabaseImportTask().execute();
                    // Returning true lets the preference also persist the new value itself.
                    return true;
                }
            });
        }

        Preference soundPreference = findPreference("soundenabled");
        if(soundPreference != null){
            // Settings.soundEnabled keeps the value it loaded, so the switch hands the change on.
            soundPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The switch delivers a Boolean, cast directly.
                    Settings.soundEnabled.set((Boolean) newValue);
                    return true;
                }
            });
        }

        Preference ratePreference = findPreference("rate");
        if(ratePreference != null) {
            VectorDrawableCompat drawable = (VectorDrawableCompat) VectorDrawableCompat.create(getResources(), R.drawable.ic_rate, getActivity().getTheme()).mutate();
            drawable.setTint(ContextCompat.getColor(getActivity(), R.color.interactive_text_dark));
            ratePreference.setIcon(drawable);
            ratePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    HomeActivity.showRateDialog(getActivity(), true);
                    return true;
                }
            });
            // The app name is inserted into the rate string's format placeholder.
            ratePreference.setTitle(String.format(getString(R.string.rate), getString(R.string.app_name)));
        }

        Preference feedbackPreference = findPreference("feedback");
        if(feedbackPreference != null){
            VectorDrawableCompat drawable = (VectorDrawableCompat) VectorDrawableCompat.create(getResources(), R.drawable.ic_new_email, getActivity().getTheme()).mutate();
            drawable.setTint(ContextCompat.getColor(getActivity(), R.color.interactive_text_dark));
            feedbackPreference.setIcon(drawable);
            feedbackPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AActivity.showFeedback(getActivity());
                    return true;
                }
            });
        }

        // Login wiring runs last, after the other entries.
        refreshLogin();
    }

    /**
     * Shows SetFragment as a dialog tagged "SetFragment"; nothing happens while the fragment is
     * detached from its activity.
     */
    private void chooseSet() {
        if (getActivity() != null) {
            SetFragment setsDialog = SetFragment.newInstance();
            setsDialog.show(getActivity().getSupportFragmentManager(), "SetFragment");
        }
    }

    /**
     * Public so it can be called again to refresh the login entry after the sign-in state changes;
     * it does nothing when the key is missing, the activity is gone or finishing.
     */
    public void refreshLogin(){
        Preference loginPreference = findPreference("login");
        if(loginPreference != null) {
            if (getActivity() != null) {
                if (getActivity().isFinishing() == false) {

                    VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_person_black_24dp, getActivity().getTheme());
                    if(drawable != null) {
                        drawable = (VectorDrawableCompat) drawable.mutate();
                        drawable.setTint(ContextCompat.getColor(getActivity(), R.color.interactive_text_dark));
                        loginPreference.setIcon(drawable);
                    }

                    // When logged in, the entry gets the logout title but is hidden; when logged
                    // out, it shows with the login title.
                    if (Settings.userIsLoggedIn.get()) {
                        loginPreference.setTitle(getString(R.string.drawer_logout));
                        loginPreference.setVisible(false);
                    } else {
                        loginPreference.setVisible(true);
                        loginPreference.setTitle(getString(R.string.drawer_login));
                    }

                    loginPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // Reads the login state at tap time, not when the listener was set,
                            // and casts the activity to AActivity to sign out or sign in.
                            if (Settings.userIsLoggedIn.get()) {
                                ((AActivity) getActivity()).forceSignedOut();
                            } else {
                                ((AActivity) getActivity()).startSignIn();
                            }
                            return true;
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds parallel name and code arrays from all sets in the database, then finds the first
     * code equal to the stored "set" value (default from Config); e.g. stored "B" with codes A and
     * B gives index 1 and the summary becomes B's name. No match, or a database exception, leaves
     * the summary unchanged.
     */
    private void updateSet(Preference setsPreference) {
        if (setsPreference != null && getActivity() != null) {
            String preference_value = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("set", Config.getInstance().getDefaultSet());
            try {
                DatabaseHelper helper = new DatabaseHelper(getActivity());
                List<Set> sets = helper.getSetDao().getAll();
                int activeSetIndex = -1;
                CharSequence[] entries = new CharSequence[sets.size()];
                String[] entryValues = new String[sets.size()];
                for (int i = 0; i < sets.size(); i++) {
                    entries[i] = sets.get(i).getName("");
                    entryValues[i] = sets.get(i).getCode();
                }

                for(int i = 0; i < entryValues.length; i++){
                    if(entryValues[i].equals(preference_value)){
                        activeSetIndex = i;
                        break;
                    }
                }

                if(activeSetIndex != -1){
                    setsPreference.setSummary(entries[activeSetIndex]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Opens WebActivity on the imprint: the Config URL pattern gets the current language, except
     * that pilot builds for "ch" on a French device use the device language, e.g. "fr". The title
     * is passed as a string resource id.
     */
    private void startWeb() {
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("BUNDLE_ASSETS", true);
        String suffix = String.format(Config.getInstance().getImprintUrl(), Config.getInstance().getCurrentLanguage());
        if(Config.getInstance().isType("pilot") && Config.getInstance().isCountry("ch") && Locale.getDefault().getLanguage().equals("fr")){
            suffix = String.format(Config.getInstance().getImprintUrl(), Locale.getDefault().getLanguage());
        }
        intent.putExtra("BUNDLE_URL", suffix);
        intent.putExtra("BUNDLE_TITLE", R.string.impressum_title);
        startActivity(intent);
    }

    /**
     * Imports the question_additional and answer_additional tables in parallel; importData reports
     * back through the four-argument publishProgress, which feeds a two-bar progress dialog. The
     * primary bar shows the coarse step (0, 50 after the questions, 100 at the end), and the
     * secondary bar shows the percentage within the current table.
     */
    public class DatabaseImportTask extends ADatabaseImportTask {

        /**
         * Written by worker threads in publishProgress and read on the UI thread in
         * onProgressUpdate, hence volatile.
         */
        private volatile String mType;
        private long mLastUpdateTime;
        private ProgressDialog progressDialog;
        /**
         * Stays 0 until the question import finishes, then 50; it switches how table percentages
         * are mapped.
         */
        private volatile int bigstepcounter;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Created on the UI thread before the background work; if this fails, the dialog
                // stays null and every progress update is skipped.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMax(100);
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(false);
                progressDialog.setTitle(getString(R.string.preference_help_language_category));
                progressDialog.setIcon(R.drawable.ic_playlist_add_black_24dp);
                progressDialog.setMessage(getString(R.string.load_updatingdatabase));
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        protected Void doInBackground(final Integer... params) {
            long startTime = System.currentTimeMillis();

            publishProgress(0);

            // One helper is shared by both import tasks.
            final DatabaseHelper helper = new DatabaseHelper(getActivity());

            int corecount = Runtime.getRuntime().availableProcessors();

            LinkedBlockingQueue<Runnable> linkedBlockingQueue = new LinkedBlockingQueue<Runnable>();
            // Core size is half the processors and the maximum all of them, but with an unbounded
            // queue no thread beyond the core size is ever made: 8 processors give 4 prestarted
            // threads, so both imports run at once, while 2 processors give 1 thread, which runs
            // them in turn.
            ThreadPoolExecutor executorService = new ThreadPoolExecutor(corecount >> 1, corecount, 1, TimeUnit.SECONDS, linkedBlockingQueue);
            executorService.prestartAllCoreThreads();

            Runnable questionImport = new Runnable() {
                @Override
                public void run() {
                    helper.importData("question_additional", "", DatabaseImportTask.this, 0);
                    // Raises the step only after the question table is fully imported.
                    bigstepcounter += 50;
                }
            };
            executorService.submit(questionImport);

            Runnable answerImport = new Runnable() {
                @Override
                public void run() {
                    helper.importData("answer_additional", "", DatabaseImportTask.this, 0);
                }
            };
            executorService.submit(answerImport);
            // The pool takes no more tasks; its threads end once both imports are done.
            executorService.shutdown();

            // Polls every 50 ms until both imports have finished.
            while (!executorService.isTerminated()) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Final primary value once both imports are done.
            publishProgress(100);

            long duration = System.currentTimeMillis() - startTime;

            // Integer division drops the fraction, e.g. 2,750 ms logs as 2s.
            duration = duration / 1000;
            Log.d("DEBUG", "import time: " + duration + "s on cores: " + corecount);


            return null;
        }

        /**
         * Synchronized because both import threads call it; updates are throttled to one per 500
         * ms, and the label reads e.g. the question title followed by ": 120/400".
         */
        @Override
        public synchronized void publishProgress(String mTableName, int mImportProgress, int mImportTableSize, int mImportProgressInTable) {

            if (System.currentTimeMillis() - this.mLastUpdateTime > 500) {
                if (mTableName.equalsIgnoreCase("question_additional")) {
                    mType = getString(R.string.question_title) + ": " + String.valueOf(mImportProgressInTable) + "/" + String.valueOf(mImportTableSize);
                } else {
                    mType = getString(R.string.answer_title) + ": " + String.valueOf(mImportProgressInTable) + "/" + String.valueOf(mImportTableSize);
                }

                int percent = mImportProgress;

                // once the question table is done, the progress maps to the upper half
                if (bigstepcounter > 0) {
                    // e.g. 60% of the answer table after the questions are done gives 50 + 30 =
                    // 80.
                    percent = (int) (50 + ((float) percent / 2f));
                }

                this.mLastUpdateTime = System.currentTimeMillis();
                // Hands the step and the mapped percentage on to the UI thread as primary and
                // secondary progress.
                super.publishProgress(bigstepcounter, percent);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (progressDialog != null) {
                // The single-value calls (0 and 100) set only the primary bar; two-value updates
                // also set the secondary one.
                progressDialog.setProgress(values[0]);
                if (values.length > 1) {
                    progressDialog.setSecondaryProgress(values[1]);
                }
                if (mType != null) {
                    progressDialog.setMessage2(mType);
                }
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismisses the dialog if it is still showing; an exception, e.g. from a window that
            // is already gone, is only printed.
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
