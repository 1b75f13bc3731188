/*
 * Abstract base for screen view models that bind to a View and fill it in two stages. After
 * setView, the first global layout pass starts a one-shot loader task: initContent runs on a
 * background thread, then initView runs on the main thread, and then postInvalidate runs the
 * beforeInvalidate, onInvalidate and afterInvalidate hooks. Background work can be held through
 * the shared pause flag and its lock. The class also loads and shows interstitial ads, counting
 * calls in Settings, and shows a blocking no-connection dialog once three offline attempts find no
 * loaded ad. It also handles a progress dialog and answer statistics read through the question
 * DAO.
 */
package ch.swift.engine.viewmodel;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.activity.Application;
import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.activity.LicenceActivity;
import ch.swift.engine.dialog.ProgressDialog;
import ch.swift.engine.model.DatabaseHelper;
import ch.swift.engine.model.QuestionDao;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.settings.Settings;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.nastylion.itheorie.R;

import java.sql.SQLException;

import timber.log.Timber;

public abstract class BaseViewModel implements DialogInterface.OnDismissListener {

    /**
     * Monitor for mPauseWork. The loader's pause check and pauseWorkerThreadIfNeeded wait on it,
     * and setPauseWork(false) and the loader's onCancelled wake the waiting threads.
     */
    protected final Object mPauseWorkLock = new Object();
    /**
     * The result totals and stuff
     */
    protected int mResultNotAnswered = 100;
    protected int mResultCorrectAnswered = 0;
    protected int mResultCorrectAnsweredMultiple = 0;
    protected int mResultWrongAnswered = 0;
    protected int mResultWrongAnsweredMultiple = 0;
    /**
     * Until calculateProcessBar runs, the total and the not-answered count share the same default
     * and every other count is zero, so all questions count as not answered.
     */
    protected int mTotalQuestions = 100;
    protected View mView;
    /**
     * Only read or written while holding mPauseWorkLock in the code here. The loader checks it
     * once, before initContent.
     */
    protected boolean mPauseWork = false;
    /**
     * Skips postInvalidate on the first onResume, because the loader already calls postInvalidate
     * when it finishes.
     */
    private boolean hasResumed;
    protected AActivity mActivity;
    protected Application mApplication;
    protected InterstitialAd mInterstitialAd;
    private DatabaseHelper mDatabaseHelper;
    /**
     * Static, so it is shared by every view model for the life of the process. It grows by five on
     * each no-connection dialog, giving a 5 second countdown, then 10, then 15.
     */
    private static int NO_INTERNET_SECONDS = 0;
    /**
     * Static count of displayInterstitial calls that found no loaded ad while offline. It is reset
     * to zero when an interstitial loads or when the user presses OK in the no-connection dialog.
     */
    private static int AD_STRIKE_COUNTER = 0;
    /**
     * An AsyncTask can be executed only once. This field is set to null when the loader finishes
     * and replaced with a fresh task when it is cancelled.
     */
    private AsyncTask mLoaderTask;
    private ProgressDialog mProcessDialog;

    /**
     * Removes itself before starting the loader, so only the first layout pass after setView runs
     * it. Any exception from runLoader is printed and not rethrown.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mViewObserver = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            try {
                mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                runLoader();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The activity's Application must be the app's own Application subclass, or the cast throws.
     * The loader is created here, so getLoaderTask returns a task even before a view is attached.
     */
    public BaseViewModel(AActivity activity) {
        mActivity = activity;
        mApplication = (Application) activity.getApplication();
        mDatabaseHelper = mApplication.getDataBaseHelper();
        createLoaderTask();
    }

    /**
     * Checks the permission for the calling process or for this app itself. Any exception during
     * the check gives false.
     */
    public static boolean hasPermission(Context context, String permission) {
        try {
            return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * The license button appears only when billing is not limited to Google in-app purchases. The
     * buy button opens the set-fragment dialog when the host is a HomeActivity and the license
     * screen otherwise.
     */
    public static void showDemoDialog(final Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setIcon(R.drawable.ic_card_membership_black_24dp)
                .setTitle(R.string.license_dialog_title)
                .setMessage(R.string.license_dialog_msg);

        if (!Config.getInstance().isUseOnlyGoogleInAppBilling()) {
            builder.setPositiveButton(R.string.license_dialog_ok, (dialog, which) -> {
                dialog.dismiss();
                activity.startActivity(new Intent(activity, LicenceActivity.class));
            });
        }

        builder.setNegativeButton(R.string.license_buy_button, (dialog, which) -> {
                    if (activity instanceof HomeActivity) {
                        ((HomeActivity) activity).showSetFragmentDialog();
                    } else {
                        activity.startActivity(new Intent(activity, LicenceActivity.class));
                    }
                    dialog.dismiss();
                })

                .setNeutralButton(R.string.license_dialog_cancle, (dialog, which) ->
                        dialog.dismiss())
                .create()
                .show();

    }

    private void createLoaderTask() {

        mLoaderTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // The thread name makes the loader easy to spot in thread dumps and logs.
                Thread.currentThread().setName("BaseViewModelLoaderThread");
                // Blocks here while work is paused, unless the task has been cancelled.
                checkForAThreadPause();
                // onDestroy may have cleared the view while this task waited, in which case
                // content loading is skipped.
                if (getView() != null) {
                    initContent(getView());
                }
                return null;

            }

            private void checkForAThreadPause() {
                synchronized (mPauseWorkLock) {
                    // The condition is checked again after each wake-up, so a notify that arrives
                    // while still paused, or a spurious wake-up, keeps the thread waiting.
                    // Cancellation ends the wait.
                    while (mPauseWork && !isCancelled()) {
                        try {
                            mPauseWorkLock.wait();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (getView() != null) {
                    initView(getView());
                }
                // A null value marks loading as finished for callers of getLoaderTask.
                mLoaderTask = null;

                // First invalidate pass, run once both content and view are built.
                postInvalidate();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                try {
                    synchronized (mPauseWorkLock) {
                        // Wakes a background thread that is stuck in checkForAThreadPause, so it
                        // can see isCancelled and return.
                        mPauseWorkLock.notifyAll();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A cancelled AsyncTask cannot be executed again, so a new one takes its place for
                // a later runLoader.
                createLoaderTask();
                Log.e("DEBUG", "BIND VIEW CANCLED");

            }

        };
    }


    public AsyncTask getLoaderTask() {
        return mLoaderTask;
    }

    /**
     * This method holds a thread on the worker thread, that is working on the data is paused
     */
    protected void pauseWorkerThreadIfNeeded() {
        // Intended for subclass worker code. Unlike the loader's check, this loop ignores
        // cancellation and waits until setPauseWork(false) is called. When not paused, it only
        // yields the thread.
        synchronized (mPauseWorkLock) {
            if (mPauseWork) {
                while (mPauseWork) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Thread.yield();
            }
        }
    }

    /**
     * This method stoppes a thread of a worker thread, that is working on the data
     */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            // Pausing only sets the flag, and workers see it at their next check. Resuming also
            // wakes every thread waiting on the lock.
            mPauseWork = pauseWork;
            if (!pauseWork) {
                mPauseWorkLock.notifyAll();
            }
        }
    }

    /**
     * This method fire onInvalidate in the worker Thread.
     */
    public void postInvalidate() {
        // A new task is created on each call because an AsyncTask runs once. beforeInvalidate and
        // afterInvalidate run on the main thread, and onInvalidate runs in the background between
        // them.
        Invalidator invalidator = new Invalidator();
        invalidator.execute();
    }

    /**
     * A short initizator if the specific class want one
     */
    public void onAttach() {
    }

    public View getView() {
        return mView;
    }

    public void setView(View view) {
        mView = view;
        // With a null view no layout listener is added, so the loader never starts, but the
        // interstitial load below is still attempted.
        if (view != null) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(mViewObserver);
        }
        initAdvertisement();
    }

    protected void runLoader() throws Exception {
        mLoaderTask.execute();
    }

    /**
     * The view controller
     */
    public AActivity getActivity() {
        return mActivity;
    }

    /**
     * Every resume after the first triggers a new invalidate pass.
     */
    public void onResume() {
        if (hasResumed) {
            postInvalidate();
        }
        hasResumed = true;

    }

    public void onPause() {

    }

    /**
     * Clean up non removed objects
     */
    public void onDestroy() {
        // Removes the layout listener in case no layout pass ever happened. Clearing mView makes a
        // loader that is still running skip initContent and initView.
        if (mView != null) {
            try {
                mView.getViewTreeObserver().removeGlobalOnLayoutListener(mViewObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        mView = null;
        if (mInterstitialAd != null) {
            mInterstitialAd = null;
        }
    }

    /**
     * Returns a vertical container holding a smart-size banner AdView. The container is built and
     * its ad request started on every call.
     */
    public View getBannerAd() {
        LinearLayout container = new LinearLayout(getActivity());
        container.setOrientation(LinearLayout.VERTICAL);

        AdView adView = new AdView(getActivity());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(Settings.admob_banner());
        container.addView(adView);


        // The request comes from the Settings helper, built with the "banner" tag.
        AdRequest adRequest = Settings.getAdRequestInterstitial("banner");
        adView.loadAd(adRequest);
        return container;
    }

    protected void initAdvertisement() {
        loadInterstitial();
    }

    /**
     * Thise need to be overwritten with true to have an intertitial ad on the view
     */
    protected boolean useInterstitialAdvertisementInThisView() {
        return false;
    }

    private void loadInterstitial() {
        // Loads nothing if an ad is already cached, if ads are disabled, or if the subclass has
        // not opted in through useInterstitialAdvertisementInThisView.
        if (mInterstitialAd == null && Config.getInstance().getIsAdEnabled() && useInterstitialAdvertisementInThisView()) {

            InterstitialAd.load(getActivity(), Settings.admob_interstitial(), Settings.getAdRequestInterstitial("app"), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    super.onAdLoaded(interstitialAd);
                    mInterstitialAd = interstitialAd;

                    // After the user dismisses the ad it is cleared and the next one is preloaded
                    // at once. A failure to show only clears it, so the next displayInterstitial
                    // takes the null-ad path.
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            mInterstitialAd = null;
                            loadInterstitial();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            mInterstitialAd = null;
                        }
                    });
                    // A successful load ends any run of offline strikes.
                    AD_STRIKE_COUNTER = 0;
                }
            });
        }
    }


    /**
     * Shows the cached ad when demo is true, or when the stored counter is non-zero and a multiple
     * of interstitialTime. Otherwise it increments the counter. With interstitialTime 3, calls
     * that see 0, 1 and 2 raise the counter, the call that sees 3 shows the ad and resets the
     * counter to 0. interstitialTime must be non-zero, or the modulo throws once the counter is
     * non-zero.
     */
    public void displayInterstitial(boolean demo, int interstitialTime) {

        if (!Config.getInstance().getIsAdEnabled()) {
            return;
        }
        // Only show ads while the activity is resumed
        if (!getActivity().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        if (mInterstitialAd != null) {

            Integer mInterstitialCounter = Settings.interstitialCounter.get();
            // A missing stored value is treated as zero.
            if (mInterstitialCounter == null) {
                mInterstitialCounter = 0;
            }
            if (demo || (mInterstitialCounter != 0 && mInterstitialCounter % interstitialTime == 0)) {
                if (mInterstitialAd != null) {
                    Timber.d("onAd mInterstitialAd detail now");
                    mInterstitialAd.show(getActivity());
                    // Resetting to zero starts a new round of counting after every ad shown.
                    Settings.interstitialCounter.set(0);
                } else {
                    Timber.d("onAd loadInterstitial detail");
                    loadInterstitial();
                }
            } else {
                Log.d("AD", "onAd mInterstitialAd counter " + mInterstitialCounter);
                Settings.interstitialCounter.set(mInterstitialCounter + 1);
            }
        } else {

            Log.d("AD", "onAd mInterstitialAd details interstitial is null");
            // A missing ad is only counted when offline. No reload is attempted from this path.
            if (!isNetworkAvailable()) {
                AD_STRIKE_COUNTER++;
                if (Config.getInstance().getIsLogging()) {
                    Log.e("DEBUG", "AD_STRIKE_COUNTER: " + AD_STRIKE_COUNTER);
                }
                // Once the count reaches three, every later offline call with no ad shows the
                // dialog again, until the count is reset.
                if (AD_STRIKE_COUNTER >= 3) {
                    showNetworkMissingDialog();
                }
            }
        }

    }

    protected void showNetworkMissingDialog() {

        // The dialog cannot be cancelled, so the user must choose a button. The go-pro button
        // finishes the activity and opens the pro-app link in a new task. OK resets the strike
        // count and reloads the ad only if the network is back.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_no_connection_title)
                .setIcon(R.drawable.ic_warning_black_24dp)
                .setMessage(R.string.dialog_no_connection_msg)
                .setNegativeButton(R.string.go_pro, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        getActivity().finish();
                        try {
                            String url = Config.getInstance().getLinkToProApp();
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mActivity.startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AD_STRIKE_COUNTER = 0;
                        if (isNetworkAvailable()) {
                            loadInterstitial();
                        }
                    }
                })
                .setCancelable(false)
                .create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // The OK button starts disabled and counts down before it can be pressed.
                final Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (button != null) {
                    button.setEnabled(false);
                    // Count down on the ok button before it gets enabled

                    final Handler h = new Handler();
                    new Thread() {
                        public void run() {
                            // With a 5 second wait, the label shows 4, 3, 2, 1 and 0 about one
                            // second apart. After the fifth sleep, the plain label returns and the
                            // button is enabled.
                            NO_INTERNET_SECONDS = NO_INTERNET_SECONDS + 5;
                            for (int i = NO_INTERNET_SECONDS; i > 0; i--) {
                                final int finalSeconds = i - 1;
                                h.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Skips the update if the dialog was dismissed while
                                            // counting.
                                            if (alertDialog.isShowing()) {
                                                button.setText(getString(R.string.ok) + "(" + finalSeconds + ")");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                            }
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (alertDialog.isShowing()) {
                                            button.setText(getString(R.string.ok));
                                            button.setEnabled(true);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }.start();
                }
            }
        });
        alertDialog.show();
    }

    protected View getAdvertisementBanner() {
        return null;
    }

    protected int getAdvertismentNativAdLayout() {
        return R.layout.nativ_ad;
    }

    protected void initAdvertisementBanner(View view) {
    }

    public void refreshAds() {

    }


    /**
     * Resolves the resource through the activity, so the view model must still have its activity.
     */
    public String getString(int resId) {
        return getActivity().getString(resId);
    }

    /**
     * shows an indeterminatedprogressbar
     */
    protected void showProgressDialog(final int _titleResource, final int _message) {
        // Posted to the UI thread, so worker threads can call it. No second dialog is created
        // while one is showing, and zero resource ids leave out the title or the message.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mProcessDialog == null || !mProcessDialog.isShowing()) {
                        mProcessDialog = new ProgressDialog(mActivity);
                        if (_titleResource != 0) {
                            mProcessDialog.setTitle(_titleResource);
                        }
                        mProcessDialog.setCancelable(false);
                        if (_message != 0) {
                            mProcessDialog.setMessage(mActivity.getString(_message));
                        }
                        // Makes onDismiss run when the dialog closes, which clears mProcessDialog
                        // so the next call builds a fresh dialog.
                        mProcessDialog.setOnDismissListener(BaseViewModel.this);
                        mProcessDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    void hideProcessDialog() {
        // The dismissal is posted to the UI thread, and any exception there is ignored.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mProcessDialog != null && mProcessDialog.isShowing()) {
                        mProcessDialog.dismiss();
                    }
                } catch (Exception e) {

                }
            }
        });
        // This call runs directly on the calling thread and is not posted.
        getActivity().showActionbarProcessBarIndeterminate(false);
    }

    public DatabaseHelper getDatabaseHelper() {
        return mDatabaseHelper;
    }

    /**
     * Reads five counts from the question DAO and splits them into the result fields. All reads
     * happen before any assignment, so a failing query leaves every field as it was.
     */
    void calculateProcessBar() {
        try {
            if (getDatabaseHelper() == null) {
                Log.e("DEBUG", "Databasehelper is null, processbar can not be calculated");
                return;
            }
            String setCode = "";
            // The set code stays empty when set codes are off or the query fails.
            if (Config.getInstance().useSetCode()) {
                try {
                    setCode = getDatabaseHelper().getSetDao().queryForCode("").getCode();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            //get the table size from the database
            int total = getDatabaseHelper().getQuestionDao().getNumberOfQuestions(-1, QuestionDao.NUMBER_TYPE.all, setCode, "0");

            //get questions which are once wrong answered
            int wrongOnce = getDatabaseHelper().getQuestionDao().getNumberQuestionsThatAreWrongAnswered(-1, QuestionDao.NUMBER_TYPE.all, setCode);
            //get questions which are few time wrong answered+
            int wrongMultiple = getDatabaseHelper().getQuestionDao().getNumberQuestionsThatAreWrongAnsweredMultipleTimes(-1, QuestionDao.NUMBER_TYPE.all, setCode);

            //get questions which are once correct answered
            int correctOnce = getDatabaseHelper().getQuestionDao().getNumberQuestionsThatAreCorrectAnswered(-1, QuestionDao.NUMBER_TYPE.all, setCode);
            //get questions which are few time correct answered+
            int correctMultiple = getDatabaseHelper().getQuestionDao().getNumberQuestionsThatAreCorrectAnsweredMultipleTimes(-1, QuestionDao.NUMBER_TYPE.all, setCode);

            // processing all numbers, how much are wrong answered, correct answered and not answered.
            mResultNotAnswered = total - wrongOnce - wrongMultiple - correctOnce - correctMultiple;

            // With a total of 100, one-time wrong 10, repeated wrong 5, one-time correct 20 and
            // repeated correct 15, mResultNotAnswered becomes 100 - 10 - 5 - 20 - 15 = 50.
            mResultCorrectAnswered = correctOnce;
            mResultCorrectAnsweredMultiple = correctMultiple;

            mResultWrongAnswered = wrongOnce;
            mResultWrongAnsweredMultiple = wrongMultiple;
            //overall total questioncount
            mTotalQuestions = total;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void log(String debugMsg) {
        // Writes only when logging is enabled in Config, at error level so the message shows under
        // any log filter.
        if (Config.getInstance().getIsLogging()) {
            Log.e("BASEVIEWMODEL", debugMsg);
        }
    }

    void updateHeaderView(View view, int titleResId, int imageResId) {
        // The title view is optional, but the image view has no null check, so the layout must
        // contain R.id.image.
        TextView tv = (TextView) view.findViewById(R.id.tile_text);
        if (tv != null) {
            tv.setText(getString(titleResId));
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        imageView.setImageResource(imageResId);
    }

    /**
     * Hook that runs on the main thread just before onInvalidate runs in the background.
     */
    protected abstract void beforeInvalidate();

    protected abstract void onInvalidate();

    /**
     * Runs on the main thread after onInvalidate has returned.
     */
    protected abstract void afterInvalidate();

    /**
     * Runs on the main thread after initContent has finished, and only if the view is still
     * attached.
     */
    protected abstract void initView(View view);

    /**
     * Runs on the loader's background thread, so it must not touch views directly.
     */
    protected abstract void initContent(View view);

    void showDemoDialog() {

        // Instance shortcut that uses this view model's activity as the dialog host.
        showDemoDialog(getActivity());


    }

    protected boolean isNetworkAvailable() {
        // Without an activity the network is reported as unavailable.
        if (mActivity == null)
            return false;
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network or when it is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Ignores any dialog other than the current progress dialog. Removing the listener and the
        // reference lets showProgressDialog build a new one.
        if (dialog == mProcessDialog && mProcessDialog != null) {
            mProcessDialog.setOnDismissListener(null);
            mProcessDialog = null;
        }
    }

    /**
     * Single-use task that showProducts the three invalidate hooks across the main and background
     * threads, created fresh by each postInvalidate.
     */
    private class Invalidator extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            beforeInvalidate();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Thread name that makes invalidate work easy to spot in thread dumps.
            Thread.currentThread().setName("ViewModelInvalidater");
            onInvalidate();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            afterInvalidate();
        }
    }


}
