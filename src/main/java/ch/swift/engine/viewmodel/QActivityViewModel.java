/*
 * Runs the question screen for both learning sessions and timed tests. The constructor reads
 * launch options from a Bundle and may take a pre-loaded Test handed over through the Application.
 * initContent wires the bottom buttons and the ViewPager, and initView starts a LoadTask that
 * builds or fetches the Test off the UI thread and passes it to showTestInUI. Each page's
 * QPagerFragment registers through addFragment, so onPageSelected can make its QViewModel the
 * target for check, favourite and zoom requests. Leaving goes through onBackPressed or
 * showResults, whose SaveTask writes the Test in a transaction before saveTest opens the result
 * screen for a completed test and finishes the activity.
 */
package ch.swift.engine.viewmodel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.view.SmoothViewPager;
import androidx.viewpager.widget.ViewPager;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.activity.Application;
import ch.swift.engine.activity.CategoryDetailsActivity;
import ch.swift.engine.activity.QActivity;
import ch.swift.engine.activity.TestResultActivity;
import ch.swift.engine.activity.VideoPlaybackActivity;
import ch.swift.engine.activity.game.GameUploader;
import ch.swift.engine.adapter.QViewPagerAdapter;
import ch.swift.engine.dialog.CorrectionDialog;
import ch.swift.engine.fragments.QPagerFragment;
import ch.swift.engine.model.Category;
import ch.swift.engine.model.CategoryDao;
import ch.swift.engine.model.Question;
import ch.swift.engine.model.Reply;
import ch.swift.engine.model.Test;
import ch.swift.engine.model.TestDao;
import ch.swift.engine.provider.SoundProvider;
import ch.swift.engine.utility.AnalyticsWrapper;
import ch.swift.engine.utility.AnimationFactory;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.StaticUtil;
import ch.swift.engine.utility.settings.Settings;
import ch.swift.engine.view.RotateImageView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.nastylion.itheorie.R;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

/**
 * Listens to the pager to track the current page, and to layout passes so the starting page can be
 * chosen once the adapter's pages exist.
 */
public class QActivityViewModel extends BaseViewModel implements ViewPager.OnPageChangeListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Keys read in the constructor. The value under BUNDLE_TEST_ID is used as a category id in
     * learn mode, and as a test id in test mode, where 0 means a new test is created.
     */
    public static final String BUNDLE_TEST_ID = "id";
    public static final String BUNDLE_TEST_DEMO_MODE = "demo";
    public static final String BUNDLE_INDEX = "index";
    public static final String BUNDLE_LEARN_MODE = "BUNDLE_LEARN_MODE";
    public static final String BUNDLE_QUESTION_TYPE = "BUNDLE_QUESTION_TYPE";

    /**
     * Learn filters passed as mLearnMode to TestDao.create when a learn Test is built;
     * LEARN_TYPE_NORMAL is used when the Bundle has no value.
     */
    public static final int LEARN_TYPE_NORMAL = -1;
    public static final int LEARN_TYPE_UNANSWERED = 1;
    public static final int LEARN_TYPE_CORRECT_ANSWERED = 2;
    public static final int LEARN_TYPE_WRONG_ANSWERED = 3;
    /**
     * Holds a category id; the default of -1 means no value, and saveTest only acts on values of 0
     * or more.
     */
    public static final String BUNDLE_OPEN_OVERVIEW = "BUNDLE_OPEN_OVERVIEW";

    /**
     * Values of mMode. TYPE_LEARN is the default when the key is missing, while a null Bundle
     * leaves mMode at 0, which matches neither, so isTestMode is false and getTitle and
     * getIconActionbar return 0.
     */
    public static final int TYPE_LEARN = 1;
    public static final int TYPE_TEST = 2;

    /**
     * Scales both the question index and the test length for the top progress bar. With 1,
     * question 3 of a 20-question test shows progress 3 out of a maximum of 20.
     */
    private static final Integer RESOLUTION_FACTOR = 1;
    /**
     * When true in the Bundle, the Test is taken from the Application instead of being loaded from
     * the database.
     */
    public static final String BUNDLE_TEST_ALREADY_LOADED = "BUNDLE_TEST_ALREADY_LOADED";

    private Button mBtnHelp, mBtnNext;
    private View mBtnCheck;

    private Animation mAnimBottomActionBarIn, mAnimBottomActionBarOut;
    private int mProcessActionBarShown;
    private CountDownTimer mTimer;
    protected int mMaxPercent = 100;
    protected int mDonePercent = 0;
    /**
     * True only when the Application actually handed over a non-null Test. loadTest then reuses
     * mTest, and saveTestAsync skips the database write in learn mode.
     */
    protected boolean mTestAlreadyLoaded = false;
    private int mOpenCategoryOverviewOnExit = -1;
    /**
     * Model of the page that is currently selected, set in onPageSelected and cleared in
     * onDestroy. Check, favourite, zoom and help-language requests all go to it.
     */
    private QViewModel mLastViewModel;
    private int mLastPosition = -1;
    /**
     * Last state reported by onPageScrollStateChanged, read by isViewPagerIdle.
     */
    private int mLastViewPagerScrollState = ViewPager.SCROLL_STATE_IDLE;
    private View mBottomActionBar;
    private OrientationEventListener mOrientationListener;
    private Vector<QPagerFragment> mBindViewModelVector = new Vector<>();

    //swipe and dynamic fragments
    private HashMap<Integer, QPagerFragment> mFragments = new HashMap<>();

    //region fields
    protected final QActivity mQActivity;
    /**
     * Kept after construction because QViewPagerAdapter also receives it.
     */
    private final Bundle mBundle;
    private final Handler mHandler;
    private boolean mDemoMode;
    protected int mTestId;
    /**
     * Page to open first, or -1 when the Bundle gave none. In that case loadTest fills it from the
     * Test's stored current index, and onGlobalLayout jumps to it.
     */
    private int mIndex;
    private int mLearnMode;
    private SmoothViewPager mViewPager;
    private Test mTest;
    /**
     * Either TYPE_LEARN or TYPE_TEST; it selects loading, saving, timer, title and button
     * behaviour throughout.
     */
    private int mMode;
    private QViewPagerAdapter mViewPagerAdapter;
    //endregion

    //region Constructor
    public QActivityViewModel(QActivity activity, Bundle bundle) {
        super(activity);
        mQActivity = activity;
        mBundle = bundle;
        mHandler = new Handler();

        // Without a Bundle every launch option keeps its field default and no Test is taken over.
        if (mBundle != null) {
            mOpenCategoryOverviewOnExit = mBundle.getInt(BUNDLE_OPEN_OVERVIEW, -1);
            mDemoMode = mBundle.getBoolean(BUNDLE_TEST_DEMO_MODE);
            mTestId = mBundle.getInt(BUNDLE_TEST_ID);
            mIndex = mBundle.getInt(BUNDLE_INDEX, -1);
            mLearnMode = mBundle.getInt(BUNDLE_LEARN_MODE, LEARN_TYPE_NORMAL);
            mMode = mBundle.getInt(BUNDLE_QUESTION_TYPE, TYPE_LEARN);
            if (mBundle.getBoolean(BUNDLE_TEST_ALREADY_LOADED, false)) {
                // The Application slot is cleared right after reading, so a later screen reading
                // it gets null. mTestAlreadyLoaded is set only if a Test was actually there.
                mTest = ((Application) activity.getApplication()).getTestForQuestion();
                ((Application) activity.getApplication()).setTestForQuestion(null);
                if (mTest != null) {
                    mTestAlreadyLoaded = true;
                }
            }
        }

        // Both calls need mMode and mTestId, which are read above: the loading dialog text depends
        // on them.
        setupScreenOrientationListener();
        showProcessDialog();
    }

    /**
     * Looks up the three bottom buttons and sends their clicks to onHelpClicked, onNextClicked and
     * onCheckClicked. With no view it returns and leaves the fields null, and if a lookup or cast
     * throws, the activity is finished.
     */
    private void initBottomActionBar() {
        final View view = getView();

        if (view == null)
            return;

        try {
            //this is from the Custom BottomActionBar
            mBtnHelp = (Button) view.findViewById(R.id.btnInfo);
            mBtnNext = (Button) view.findViewById(R.id.btnNext);
            mBtnCheck = view.findViewById(R.id.btnCheck);
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().finish();
            return;
        }

        mBtnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHelpClicked();
            }
        });

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });

        mBtnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckClicked();
            }
        });

        // The bar container and the spinner beside the check button; showBottomActionBar and
        // showActionbarProcessBarIndeterminate depend on these.
        mBottomActionBar = view.findViewById(R.id.dm_btn_bar);
        mCheckBtnProgrssbar = (ProgressBar) view.findViewById(com.nastylion.itheorie.R.id.progress_bar);
    }

    /**
     * The help button is made visible whatever the help argument says. Next and check are only
     * touched when their visibility actually changes, and enabling check when it reappears undoes
     * the disabling done in onCheckClicked and onPageSelected.
     */
    public void updateBottomActionBarInternal(boolean help, boolean next, boolean check) {
        mBtnHelp.setVisibility(View.VISIBLE);
        if (next && mBtnNext.getVisibility() != View.VISIBLE) {
            mBtnNext.setVisibility(View.VISIBLE);
        } else if (!next && mBtnNext.getVisibility() != View.GONE) {
            mBtnNext.setVisibility(View.GONE);
        }

        if (check && mBtnCheck.getVisibility() != View.VISIBLE) {
            mBtnCheck.setEnabled(true);
            mBtnCheck.setVisibility(View.VISIBLE);
        } else if (!check && mBtnCheck.getVisibility() != View.GONE) {
            mBtnCheck.setVisibility(View.GONE);
        }
    }

    /**
     * Called from updateBottomActionBar with isLastReply, so the last question shows a finish
     * label on the next button.
     */
    public void showNextAsFinishBtn(boolean showFinishBtn) {
        if (showFinishBtn) {
            mBtnNext.setText(getString(R.string.question_finish));
        } else {
            mBtnNext.setText(getString(R.string.question_next));
        }
    }

    /**
     * Hides or shows the bar at once, without the slide animations used by showBottomActionBar.
     */
    public void setButtonLayoutVisible(boolean isVisible) {
        mBottomActionBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Maps the display rotation to degrees. The sensor listener is only installed when the display
     * is at its natural rotation, so a screen that starts rotated never gets rotate-to-zoom.
     */
    private void setupScreenOrientationListener() {
        try {
            int rotation = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            int nDegree = 0;

            //region get rotation
            if (rotation == Surface.ROTATION_0) {
                if (Config.getInstance().getIsLogging())
                    Log.d("DEBUG", "Rotation ROTATION_0");
                //regular mode
                nDegree = 0;
            } else if (rotation == Surface.ROTATION_90) {
                if (Config.getInstance().getIsLogging())
                    Log.d("DEBUG", "Rotation ROTATION_90");
                nDegree = 90;
            } else if (rotation == Surface.ROTATION_180) {
                if (Config.getInstance().getIsLogging())
                    Log.d("DEBUG", "Rotation ROTATION_180");
                nDegree = 180;
            } else if (rotation == Surface.ROTATION_270) {
                if (Config.getInstance().getIsLogging())
                    Log.d("DEBUG", "Rotation ROTATION_270");
                nDegree = 270;
            }
            //endregion

            //if regular mode
            if (nDegree == 0){
                mOrientationListener = new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL) {
                    @Override
                    public void onOrientationChanged(int orientation) {
                        if (ORIENTATION_UNKNOWN != orientation) {
                            try {

                                // Readings are device tilt in degrees. 250 to 300 opens the zoom
                                // rotated by 90, 60 to 120 opens it rotated by -90, and any other
                                // known reading (near 0 or 180) closes it. For example, a reading
                                // of 270 calls showZoomImageView(true, 90).
                                if (orientation >= 250 && orientation <= 300) {
                                    // Sensor callbacks are posted to the UI thread because they
                                    // create and dismiss dialogs.
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showZoomImageView(true, 90);
                                        }
                                    });
                                } else if (orientation >= 60 && orientation <= 120) {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showZoomImageView(true, -90);
                                        }
                                    });
                                } else {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideZoomImageView();
                                        }
                                    });
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    }
                };
                mOrientationListener.enable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected boolean isTestMode() {
        return mMode == TYPE_TEST;
    }

    /**
     * A test id of 0 means loadTestModeTest will create a new test, so the "creating" text is
     * shown instead of "loading".
     */
    protected void showProcessDialog() {
        if (!isTestMode()) {
            // it's a learn
            showProgressDialog(R.string.load_test_learnLoading, R.string.load_test_learnLoadingMessage);
        } else {
            //is it a test
            showProgressDialog(mTestId == 0 ? R.string.load_test_testCreating : R.string.load_test_testLoading, R.string.load_test_testLoadingMessage);
        }
    }

    /**
     * Thin wrappers over the database helper, used inside the transactions in loadTest and
     * saveTestAsync.
     */
    public Dao<Reply, Integer> getReplyDao() throws SQLException {
        return getDatabaseHelper().getReplyDao();
    }

    public Dao<Test, Integer> getTestDao() throws SQLException {
        return getDatabaseHelper().getTestDao(true);
    }

    public CategoryDao getCategoryDao() throws SQLException {
        return getDatabaseHelper().getCategoryDao();
    }

    /**
     * Runs loadTest off the UI thread and hands the result to showTestInUI on the UI thread;
     * initView passes mTestId as the only argument.
     */
    private class LoadTask extends AsyncTask<Integer, Void, Test> {
        @Override
        protected Test doInBackground(Integer... integers) {
            return loadTest(integers);
        }

        @Override
        protected void onPostExecute(Test test) {
            showTestInUI(test);
        }
    }

    //region initView and viewpager
    @Override
    protected void initView(View view) {
        // All bottom buttons and the bar are hidden while loading, so nothing can be pressed until
        // the pages exist.
        updateBottomActionBarInternal(false, false, false);

        showBottomActionBar(false);
        new LoadTask().execute(mTestId);
    }

    @Override
    protected void initContent(View view) {
        // Buttons and both 400 ms bar animations must exist before showBottomActionBar or
        // updateBottomActionBarInternal run.
        initBottomActionBar();

        mAnimBottomActionBarOut = AnimationFactory.outToBottomAnimation(400, new AccelerateInterpolator());
        mAnimBottomActionBarIn = AnimationFactory.inFromBottomAnimation(400, new DecelerateInterpolator());

        try {
            //setup ViewPager
            mViewPager = (SmoothViewPager) view.findViewById(R.id.viewpager);

            //ViewPager
            mViewPagerAdapter = new QViewPagerAdapter(getActivity().getFragmentManager(), mBundle, this);
            // Only the listener is attached here; the adapter is set in showTestInUI once the Test
            // length is known.
            mViewPager.addOnPageChangeListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    //endregion

    @Override
    public void onDestroy() {
        // Disabling stops sensor callbacks from opening dialogs after the screen is gone.
        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener = null;
        }
        hideProcessDialog();
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
            try {
                // The older removal call is used on every platform level and the newer one on
                // Jelly Bean and later; any exception from either is only logged.
                mViewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (StaticUtil.hasJellyBean()) {
                    mViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mBtnHelp != null) {
            mBtnHelp.setOnClickListener(null);
        }
        if (mBtnNext != null) {
            mBtnNext.setOnClickListener(null);
        }
        if (mBtnCheck != null) {
            mBtnCheck.setOnClickListener(null);
        }
        mLastViewModel = null;
        // The uploader exists only if getGameUploader created it for a logged-in user.
        if (mGameUploader != null)
            mGameUploader.onDestroy();
        super.onDestroy();
    }

    @Override
    protected boolean useInterstitialAdvertisementInThisView() {
        return true;
    }

    /**
     * Picks the interstitial interval setting by session kind; a missing Test counts as learn.
     */
    public void displayInterstitial(boolean reset) {
        if (getTest() == null || getTest().getIsLearn()) {
            super.displayInterstitial(reset, Settings.ad_interstitial_interval_learn());
        } else {
            super.displayInterstitial(reset, Settings.ad_interstitial_interval_test());
        }
    }

    /**
     * Each branch acts only on a real change of visibility, so repeated calls don't restart
     * animations. It cancels the opposite animation before starting the new one.
     */
    public void showBottomActionBar(boolean show) {
        if (show) {
            if (mBottomActionBar.getVisibility() != View.VISIBLE) {
                mBottomActionBar.setVisibility(View.VISIBLE);
                mAnimBottomActionBarOut.cancel();
                mBottomActionBar.startAnimation(mAnimBottomActionBarIn);
            }
        } else {
            if (mBottomActionBar.getVisibility() != View.GONE) {
                mAnimBottomActionBarIn.cancel();
                mBottomActionBar.startAnimation(mAnimBottomActionBarOut);
                mBottomActionBar.setVisibility(View.GONE);
            }
        }
    }

    //region UI update
    public void setQuestion(int currentQuestionIndex, int fullLength) {
        // The index shown is 1-based (updateActionBarTitles adds 1), for example "3/20".
        getActivity().setTitle(getString(R.string.question_title) + " " + currentQuestionIndex + "/" + fullLength);
        mQActivity.updateTopProgressBarUI(RESOLUTION_FACTOR * currentQuestionIndex);
    }

    /**
     * millis/1000 is long division before the result is widened, so fractions are dropped. For
     * example, 3 723 999 ms gives diff 3723, hours 1, mins 62 - 60 = 2 and secs 3723 - 3600 - 120
     * = 3, shown as "01:02:03".
     */
    public void setTime(long millis) {
        double dsecof60 = 60;
        double diff = millis/1000;
        int hours = (int) Math.floor(diff / dsecof60 / dsecof60);
        int mins = (int) Math.floor(diff / 60 - hours * 60);
        int secs = (int) Math.floor(diff - hours * 60 * 60 - mins * 60);
        getActivity().setSubTitle(String.format("%02d:%02d:%02d", hours, mins, secs));
    }

    public void onReportClick() {
        // Without a current question there is no code to report, so nothing is sent.
        if (getTest() == null || getTest().getCurrentReply() == null || getTest().getCurrentReply().getQuestion() == null)
            return;

        final Intent intent = new Intent(Intent.ACTION_SEND);
        try {
            final PackageManager packageManager = getActivity().getPackageManager();
            // getApplicationInfo throws when Gmail is not installed; that is caught, and the
            // package is then left unset, so the chooser lists every app that handles ACTION_SEND.
            if (packageManager != null && packageManager.getApplicationInfo("com.google.android.gm", PackageManager.GET_META_DATA) != null) {
                //prefer GMail when it is installed
                intent.setPackage("com.google.android.gm");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        intent.setType("text/html");

        intent.putExtra(Intent.EXTRA_EMAIL,
                new String[]{getString(R.string.report_email)});

        // The body only gets {code} replaced. The subject also gets language, SDK level with app
        // version, country and package name.
        String sbj = getString(R.string.report_problem_subject),
                bdy = getString(R.string.report_problem_body).replace("{code}", getTest().getCurrentReply().getQuestion().getCode());

        intent.putExtra(Intent.EXTRA_SUBJECT, sbj
                .replace("{code}", getTest().getCurrentReply().getQuestion().getCode())
                .replace("{language}", Config.getInstance().getLanguage(""))
                .replace("{version}", "Android SDK " + Build.VERSION.SDK_INT + " (" + AActivity.getAppVersion(getActivity()) + ")")
                .replace("{country}", Config.getInstance().getCountry())
                .replace("{type}", getActivity().getApplicationContext().getPackageName())
        );
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(bdy));
        // Sent through a chooser with EMAIL_SEND_REQUEST_CODE, so the activity can recognise the
        // result.
        getActivity().startActivityForResult(Intent.createChooser(intent, getActivity().getString(R.string.report_sendingEmail)), AActivity.EMAIL_SEND_REQUEST_CODE);
    }

    /**
     * Size of the temporary decode buffer given to BitmapFactory, 16 KiB.
     */
    private static int DECODE_BUFFER_SIZE = 16384;

    /**
     * Returns a new bitmap rotated by the given degrees with filtering; a null input gives null.
     */
    public Bitmap rotate(Bitmap bitmap, float degrees) {
        if (bitmap == null)
            return null;

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Reads the file from the "question/" folder of the app assets. An IOException is swallowed,
     * so a missing file returns null.
     */
    public Bitmap getImageFromAssets(String fileName) {
        Bitmap yourSelectedImage = null;
        InputStream in = null;
        try {
            in = getActivity().getAssets().open("question/" + fileName);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[DECODE_BUFFER_SIZE];
            yourSelectedImage = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (IOException e) {
        /* fail silently */
        }

        return yourSelectedImage;
    }

    /**
     * The single zoom dialog, or null when none is open; hideZoomImageView nulls it after
     * dismissing.
     */
    private Dialog imageDialog;

    /**
     * Re-enables the orientation listener, which a tap-opened zoom disables.
     */
    private void hideZoomImageView() {
        if (imageDialog != null) {
            imageDialog.dismiss();
            imageDialog = null;
        }
        if (mOrientationListener != null) {
            mOrientationListener.enable();
        }
    }

    /**
     * useOrientation is true when the sensor listener calls this and false for a tap. It returns
     * at once while a dialog is showing, so repeated sensor readings don't stack dialogs. Video
     * takes precedence over image, and video playback (request code 1011) starts only from a tap,
     * so tilting on a video question does nothing.
     */
    public void showZoomImageView(final boolean useOrientation, final int rotate) {
        if (imageDialog != null && imageDialog.isShowing()) return;
        if (mLastViewModel != null) {

            if (mLastViewModel.getReply() == null)
                return;

            Question question = mLastViewModel.getReply().getQuestion();
            if (question == null)
                return;

            boolean hasVideo = question.hasVideo(mActivity, Config.getInstance().getVideoExternal());
            boolean hasImage = question.hasImage(mActivity);

            if (!hasVideo && !hasImage) return;

            if (hasVideo) {
                if (!useOrientation) {
                    Intent intent = new Intent(mActivity, VideoPlaybackActivity.class);
                    intent.putExtra("VIDEO_URL", question.getVideoName());
                    mActivity.startActivityForResult(intent, 1011);
                }
            } else if (hasImage) {
                imageDialog = new Dialog(getActivity(), R.style.BigImageDialog);
                imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                imageDialog.setCancelable(true);

                ViewGroup root = (ViewGroup) getView().findViewById(R.id.layout_root);
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View view = inflater.inflate(R.layout.dialog_imagezoom, root);
                imageDialog.addContentView(view,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                ImageView close = (ImageView) view.findViewById(R.id.icon2);

                // setRotation exists only from Honeycomb on, so older devices keep the close icon
                // unrotated.
                if (StaticUtil.hasHoneycomb())
                    close.setRotation(rotate);

                RotateImageView fullImage = (RotateImageView) view.findViewById(R.id.fullimage);

                fullImage.setOrientation(rotate);
                fullImage.setAnimation(true);

                // 0x100 marks media stored outside the assets
                String url = ((Config.getInstance().getMediaLocation() & Config.MEDIA_EXTERNAL_IMAGE) == Config.MEDIA_EXTERNAL_IMAGE ? "" : "file:///android_asset/") + Config.getInstance().getImageFolder() + question.getImageName();
                mApplication.getPicasso().load(url).into(fullImage);

                // For a tap-opened zoom the listener is switched off, because in the upright pose
                // it would call hideZoomImageView and close the dialog at once. Tapping the image
                // closes the dialog and turns the listener back on.
                if (!useOrientation) {
                    if (mOrientationListener != null) {
                        mOrientationListener.disable();
                    }

                    fullImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                hideZoomImageView();
                                if (mOrientationListener != null) {
                                    mOrientationListener.enable();
                                }
                            } catch (Exception e) {
                                //ignore error
                            }
                        }
                    });

                    // Gives pressed feedback: a grey multiply filter on down, cleared on up or
                    // cancel.
                    fullImage.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            switch (motionEvent.getAction()) {
                                case MotionEvent.ACTION_DOWN: {
                                    if (view instanceof ImageView) {
                                        ImageView iv = (ImageView) view;
                                        iv.setColorFilter(getActivity().getResources().getColor(R.color.transparent_grey), PorterDuff.Mode.MULTIPLY);
                                        iv.invalidate();
                                    }
                                    break;
                                }
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL: {
                                    if (view instanceof ImageView) {
                                        ImageView iv = (ImageView) view;
                                        iv.clearColorFilter();
                                        iv.invalidate();
                                    }
                                    break;
                                }
                            }
                            return false; // needed to also catch the onClick
                        }
                    });
                }
                imageDialog.show();
            }
        }
    }
    //endregion

    //region Database
    public void onBackPressed() {
        // With no Test or no activity the back press does nothing here.
        final Test test = getTest();
        final AActivity activity = getActivity();

        if (test != null && activity != null) {
            if (!isTestMode()) {
                showProgressDialog(R.string.load_test_learnSaving, 0);
            } else {

                // A completed test is closed without another save; a running test or a learn
                // session is saved first.
                if (test.getIsCompleted()) {
                    activity.finish();
                    return;
                }

                showProgressDialog(R.string.load_test_testSaving, 0);
            }
            // SaveTask writes the Test, then saveTest finishes the activity.
            new SaveTask().execute(test);
        }
    }

    public Test getTest() {
        return mTest;
    }

    public void setTest(Test test) {
        mTest = test;
    }

    /**
     * Builds the learn-mode subtitle from the question code. In Austria (not pilot, not boat) a
     * '+' marks a follow-up code, and 'f' or "ff" marks follow-up level 1 or 2, so code "1.23"
     * with a follow-up code at level 1 shows "1.23+f". Germany appends the points, as in " (5P)".
     * The UK (except electromind) appends a prompt with the number of correct answers.
     */
    private void updateQuestionIdentification(Question question) {

        if (!isTestMode()) {
            //if it's a learn
            String pattern = question.getCode();
            if (Config.getInstance().isCountry("at") && !Config.getInstance().isType("pilot") && !Config.getInstance().isTarget("boat")) {
                if (question.followupCode() != null && question.followupCode().length() != 0) {
                    pattern += '+';
                }
                if (question.getFollowupLevel() == 1) {
                    pattern += 'f';
                } else if (question.getFollowupLevel() == 2) {
                    pattern += "ff";
                }
            } else if (Config.getInstance().isCountry("de")) {
                pattern += " (" + question.getPointsPossible().toString() + "P)";
            } else if (Config.getInstance().isCountry("uk") && !Config.getInstance().isTarget("electromind")) {
                pattern += " (" + String.format(getString(R.string.select_prompt), question.countCorrect()) + ")";
            }
            getActivity().setSubTitle(pattern);
        }
    }
    //endregion

    //region onPageScrollListener
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    //endregion

    protected void updateBottomActionBar(boolean help, boolean next, boolean check) {
        // During a running Austrian test (not boat, not pilot) false is passed for help; otherwise
        // the caller's value is used. mTest is only read in test mode because the && stops early.
        updateBottomActionBarInternal(isTestMode() && !mTest.getIsCompleted() && Config.getInstance().isCountry("at") && !Config.getInstance().isTarget("boat") && !Config.getInstance().isType("pilot") ? false : help, next, check);

        if (next) {
            showNextAsFinishBtn(getTest().isLastReply());
        }

        showBottomActionBar(true);
    }

    public void updateActionBarTitles(final Question question) {
        if (question == null)
            return;

        // The Test's current index is 0-based, hence the +1 for display.
        setQuestion(getTest().getCurrentIndex() + 1, getTest().getLength());

        if (!isTestMode()) {
            updateQuestionIdentification(question);
        }
    }

    public void updateActionBarIcons(boolean report, boolean fav) {
        mQActivity.setReportActionVisible(report);
        mQActivity.setFavourite(fav);
    }

    /**
     * Stores the flag as 1 or 0 on the current page's question and writes it through the question
     * DAO. The action bar icon changes only if that update succeeds.
     */
    public void onFavourite(boolean fav) {
        if (mLastViewModel != null && mLastViewModel.getCurrentQuestion() != null) {
            mLastViewModel.getCurrentQuestion().setFavourite(fav ? 1 : 0);
            try {
                getDatabaseHelper().getQuestionDao().update(mLastViewModel.getCurrentQuestion());
                mQActivity.setFavourite(fav);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void showTestInUI(Test test) {

        // A missing or empty Test ends the screen with a toast, so everything below can rely on a
        // Test with at least one question.
        if (test == null || test.getLength() <= 0) {
            //print out error toast and quit activity
            Toast.makeText(mActivity, getString(R.string.toast_no_questions_found), Toast.LENGTH_LONG).show();
            mActivity.finish();
            return;
        }
        setTest(test); // take this as the ref

        if (mTest != null) {
            // The progress bar maximum equals the number of questions, matching setQuestion's
            // index scale.
            mQActivity.updateTopProgressBarUI(mTest.getLength() * RESOLUTION_FACTOR, 0);
        } else {
            mQActivity.updateTopProgressBarUI(100, 0);
        }

        // The adapter learns the page count before it is attached. An offscreen limit of 1 keeps
        // only the neighbouring pages alive.
        mViewPagerAdapter.setMaxFragment(mTest.getLength());
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setPageMargin(getActivity().getResources().getDimensionPixelOffset(R.dimen.viewpager_page_margin));
        mViewPager.setAdapter(mViewPagerAdapter);
        // the current item is selected once the layout is done
        mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(this);
        mViewPager.setVisibility(View.VISIBLE);
        hideProcessDialog();

        if (isTestMode()) {
            //running tests in Austria (except boat, pilot and hunt) cannot be swiped
            if (Config.getInstance().isCountry("at") && !Config.getInstance().isTarget("boat") && !Config.getInstance().isType("pilot") && !Config.getInstance().isType("hunt") && !mTest.getIsCompleted()) {
                mViewPager.setSwipeEnabled(false);
            }
            if (test != null) {

                // Only a running test gets a clock. The remaining time is total minus elapsed
                // seconds: with 1800 total and 600 elapsed the timer runs 1 200 000 ms, calling
                // setTime each second. When it ends, showResults completes and saves the test.
                if (!test.getIsCompleted()) {
                    //show timer
                    test.start();
                    long timeLeft = test.getSecondsTotal() - test.getSeconds();

                    mTimer = new CountDownTimer(timeLeft * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            //update time
                            setTime(millisUntilFinished);
                        }

                        @Override
                        public void onFinish() {
                            showResults();
                            SoundProvider.playTimeUp();
                        }
                    }.start();
                }
            } else {
                //error test is not load
                Log.e(QTestViewModel.class.getName(), "Error Test is not available");
                if (getActivity() != null)
                    getActivity().finish();
            }
        }
    }

    /**
     * Marks the Test complete and saves it. The save is skipped if the activity is already
     * finishing, which keeps a timer that fires during shutdown from starting a save.
     */
    public void showResults() {
        if (getTest() != null) {

            getTest().complete();
            AnalyticsWrapper.track("Test Completed");
            if (!getActivity().isFinishing()) {
                showProgressDialog(R.string.load_test_testSaving, 0);
                new SaveTask().execute(getTest());
            }
        }
    }

    /**
     * Runs on the LoadTask thread. In learn mode it reuses a handed-over Test, or else creates a
     * new learn Test for the category id inside a transaction, using the configured learn length,
     * mLearnMode and demo flag; a missing category gives null. The stored current index becomes
     * mIndex only when the Bundle gave none.
     */
    protected Test loadTest(final Integer[] testIds) {

        if (isTestMode()) {
            return loadTestModeTest(testIds);
        } else {
            Test t = mTestAlreadyLoaded ? mTest : null;
            if (t == null) {
                //if its not load before, so load test
                final int catID = testIds[0];
                TransactionManager tm = new TransactionManager(getDatabaseHelper().getConnectionSource());
                try {
                    t = tm.callInTransaction(new Callable<Test>() {
                        @Override
                        public Test call() throws Exception {
                            final Category c = getCategoryDao().queryForId(catID);
                            if (c == null)
                                return null;
                            return ((TestDao) getTestDao()).create(true, c, Config.getInstance().getLearnLength(), mLearnMode, null, mDemoMode);
                        }
                    });

                    if (t == null) {
                        //for DEBUG
                        Log.e(QActivityViewModel.class.getName(), "Error no test was found!!!!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (t != null) {
                final Integer index = t.getCurrentIndex();

                if (index != null && mIndex == -1) {
                    mIndex = index;
                }
            }
            return t;
        }
    }

    /**
     * Test mode reuses a handed-over Test. Otherwise id 0 creates a new test and any other id is
     * looked up. Any exception yields null, which showTestInUI turns into a toast and a finished
     * activity.
     */
    private Test loadTestModeTest(Integer[] testIds) {
        Test t = null;
        if (mTestAlreadyLoaded) {
            t = getTest();
        } else {
            int id = testIds[0];//gets the ID
            try {
                if (id == 0) {
                    t = Test.createNewTest(getActivity(), getDatabaseHelper(), mDemoMode);
                } else {
                    t = ((TestDao) getTestDao()).queryForId(testIds[0]);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (Config.getInstance().getIsLogging())
                    Log.i("SQL Error", e.getLocalizedMessage());
                t = null;
            }
        }

        if (t != null) {
            final Integer index = t.getCurrentIndex();

            if (index != null && mIndex == -1)
                mIndex = index;
        }

        return t;
    }

    /**
     * Runs saveTestAsync off the UI thread, then saveTest on the UI thread; the Boolean result is
     * not read.
     */
    public class SaveTask extends AsyncTask<Test, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Test... tests) {
            return saveTestAsync(tests);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            saveTest();
        }
    }

    /**
     * In test mode the timer is cancelled and the Test stopped before it is written, so the stored
     * elapsed time no longer changes. A handed-over learn Test is not written at all. Write errors
     * are only logged, and the method returns true in every case.
     */
    protected boolean saveTestAsync(final Test[] tests) {
        final Test t = tests[0];

        if (isTestMode()) {
            if (mTimer != null)
                mTimer.cancel();

            t.stop();
        } else {
            if (mTestAlreadyLoaded) {
                return true;
            }
        }
        try {
            TransactionManager tm = new TransactionManager(getDatabaseHelper().getConnectionSource());
            tm.callInTransaction(new Callable<Test>() {
                @Override
                public Test call() throws Exception {
                    ((TestDao) getTestDao()).update(t, true);
                    return t;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    protected void saveTest() {
        if (isTestMode()) {
            if (mTimer != null)
                mTimer.cancel();

            // A completed test is put into the Application slot and TestResultActivity is opened
            // with its id and a flag telling it to read that slot.
            if (getTest().getIsCompleted()) {
                ((Application) mActivity.getApplication()).setTestForResult(getTest());
                Intent result = new Intent(getActivity(), TestResultActivity.class);
                result.putExtra("id", getTest().getId());
                result.putExtra("BUNDLE_TEST_IN_APPLICATION", true);
                getActivity().startActivity(result);
            }
        }
        // Every path through saveTest hides the dialog and finishes this activity.
        hideProcessDialog();

        if (mOpenCategoryOverviewOnExit >= 0) {
            Intent back = new Intent(getActivity(), CategoryDetailsActivity.class);
            back.putExtra("id", mOpenCategoryOverviewOnExit);
        }
        getActivity().finish();
    }
    //endregion

    //region page selection
    @Override
    public void onPageSelected(int position) {
        // Check stays disabled while the pager moves; canBindThreadResume enables it again once
        // scrolling is idle.
        mBtnCheck.setEnabled(false);
        if (mLastViewModel != null) {
            mLastViewModel.onPageNotSelected();
        }
        if (mViewPagerAdapter != null) {
            mLastPosition = position;
            // Models come from fragments registered by addFragment. If none is registered for this
            // position, mLastViewModel keeps pointing at the previous page's model.
            QPagerFragment qPagerFragment = mFragments.get(position);
            if (qPagerFragment != null) {
                mLastViewModel = qPagerFragment.getViewModel();
                mLastViewModel.onPageSelected();
                // Interstitials are only offered on test pages, not in learn sessions.
                if (getTest() != null && !getTest().getIsLearn()) {
                    displayInterstitial(false);
                }
            } else {
                Log.e("DEBUG", "onPageSelected FAILED " + mFragments.size() + " position:" + position);
            }
        } else {
            mLastViewModel = null;

            Log.e("DEBUG", "onPageSelected FAILED!!!");
        }

        if (mBtnHelp != null) {
            mBtnHelp.clearAnimation();
            mBtnHelp.clearFocus();
            mBtnHelp.refreshDrawableState();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Stored for isViewPagerIdle before the idle handling runs.
        mLastViewPagerScrollState = state;
        canBindThreadResume(state);
    }

    /**
     * On idle it enables check and lets the current model do its deferred work through
     * onPageSelectedLate; other states change nothing.
     */
    private boolean canBindThreadResume(final int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            mBtnCheck.setEnabled(true);

            if (mLastViewModel != null) {
                mLastViewModel.onPageSelectedLate();
            }
            return true;
        }
        return false;
    }
    //endregion

    public int getIconActionbar() {
        // Returns 0 when mMode is neither test nor learn, as with a null Bundle.
        return mMode == TYPE_TEST ? R.drawable.ic_test_selective_white_outlined : mMode == TYPE_LEARN ? R.drawable.ic_learn_selective_white_outlined : 0;
    }

    public int getTitle() {
        return mMode == TYPE_TEST ? R.string.drawer_test : (mMode == TYPE_LEARN) ? R.string.drawer_learn : 0;
    }

    //region Buttons
    public void onNextClicked() {
        if (isTestMode()) {

            if (!getTest().isLastReply()) {
                int currentItem = mViewPager.getCurrentItem();
                // In a running Austrian test (not pilot, not boat), a wrong answer skips that
                // question's follow-ups. The index advances past consecutive replies whose
                // question has a non-zero follow-up level, stopping at the last index. For
                // example, from 4 with replies 5 and 6 at level 1 and reply 7 at level 0, the
                // pager moves to 7.
                if (Config.getInstance().isCountry("at") && !Config.getInstance().isType("pilot") && !Config.getInstance().isTarget("boat") && !getTest().getIsCompleted()) {
                    Test t = getTest();
                    final Reply reply = t.getCurrentReply();
                    if (!reply.isAnsweredCorrect()) {
                        //skip the follow-up questions of a wrongly answered question
                        List<Reply> replies = t.getReplies();
                        currentItem++;
                        while (replies.get(currentItem).getQuestion().getFollowupLevel() != 0 && currentItem < replies.size() - 1) {
                            currentItem++;
                        }
                    } else {
                        currentItem++;
                    }
                } else {
                    currentItem++;
                }
                mViewPager.setCurrentItem(currentItem, true);
            } else {
                // On the last question, a running test is completed and saved through showResults,
                // while a completed one is left through onBackPressed.
                if (!getTest().getIsCompleted()) {
                    showResults();
                } else {
                    //finish and back
                    onBackPressed();
                }
            }
        } else {
            if (!getTest().isLastReply()) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
            } else {
                // The learn session is marked complete before onBackPressed saves it.
                getTest().complete();
                onBackPressed();
            }
        }
    }

    public void onHelpClicked() {
        try {
            new CorrectionDialog(getActivity()).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disabling blocks a second submit until paging settles or the bar makes check visible again.
     * A page must already be selected, since mLastViewModel is used without a null check.
     */
    public void onCheckClicked() {
        mBtnCheck.setEnabled(false);
        mLastViewModel.onCheckClicked();
    }

    private GameUploader mGameUploader;
    private ProgressBar mCheckBtnProgrssbar;

    public QViewModel getCurrentViewModel() {
        return mLastViewModel;
    }
    //endregion

    public boolean isViewPagerIdle() {
        // True while the pager is not being dragged or settling.
        return mLastViewPagerScrollState == ViewPager.SCROLL_STATE_IDLE;
    }

    //region invalidate

    @Override
    protected void beforeInvalidate() {

    }

    @Override
    protected void onInvalidate() {

    }

    @Override
    protected void afterInvalidate() {
    }

    //endregion

    public void setLoadingTitle() {
        // In learn mode the subtitle shows the question code, so it is cleared; in test mode it
        // keeps the countdown written by setTime.
        getActivity().setTitle(getString(isTestMode() ? R.string.load_test_testLoading : R.string.load_test_learnLoading));
        if (!isTestMode())
            getActivity().setSubTitle(null);
    }

    public View getBottomActionBar() {
        return mBottomActionBar;
    }

    /**
     * Pages are keyed by position; a fragment registering again for the same position replaces the
     * earlier entry.
     */
    public void addFragment(QPagerFragment qPagerFragment, int position) {
        mFragments.put(position, qPagerFragment);
    }

    public void removeFragment(int position) {
        // Removed fragments are destroyed here, so callers must not use them afterwards.
        QPagerFragment f = mFragments.remove(position);
        if (f != null) {
            f.onDestroy();
        }
    }

    @Override
    public void onGlobalLayout() {
        try {
            // The listener removes itself first, so this runs only on the first layout after the
            // adapter is attached.
            mViewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            if (StaticUtil.hasJellyBean()) {
                mViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            // A saved index above 0 is scrolled to. Otherwise page 0 is already current, so
            // onPageSelected is called directly to bind its view model.
            if (mIndex > 0) {
                mViewPager.setCurrentItem(mIndex, true);
            } else {
                onPageSelected(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showActionbarProcessBarIndeterminate(boolean indeterminate) {
        // The action bar spinner and the spinner beside the check button are switched together.
        getActivity().showActionbarProcessBarIndeterminate(indeterminate);

        if (mCheckBtnProgrssbar != null)
            mCheckBtnProgrssbar.setVisibility(indeterminate ? View.VISIBLE : View.GONE);
    }

    public GameUploader getGameUploader() {
        // Created lazily and only for a logged-in user; otherwise it returns null unless one was
        // created earlier.
        if (Settings.userIsLoggedIn.get()) {
            if (mGameUploader == null) {
                mGameUploader = new GameUploader(getActivity(), Config.getInstance().getClientApi());
            }
        }
        return mGameUploader;
    }

    public void showHelpLanugage(boolean englisch) {
        // Forwarded to the current page's model, if a page is selected.
        if (mLastViewModel != null)
            mLastViewModel.showHelpLanugage(englisch);
    }
}
