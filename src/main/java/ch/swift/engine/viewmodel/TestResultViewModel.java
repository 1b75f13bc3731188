/*
 * Shows the result of a finished test: its percentage, points, time, score, a top progress bar and
 * a grid of numbered answer tiles coloured by correctness. The test either comes from the
 * application object, when the constructor is told it arrived by intent, or is queried by id in
 * initTest, which initContent calls. initView then renders that same test through setupView and
 * updateTopProgressBar. For a test not marked fake, initTest also computes a score, may store it
 * as a new maximum, uploads highscore and achievements, and plays a win or loss sound. Tapping a
 * tile hands the test back to the application and opens QActivity at that answer.
 */
package ch.swift.engine.viewmodel;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.activity.Application;
import ch.swift.engine.activity.QActivity;
import ch.swift.engine.activity.game.GameUploader;
import ch.swift.engine.model.Person;
import ch.swift.engine.model.Reply;
import ch.swift.engine.model.Test;
import ch.swift.engine.model.TestDao;
import ch.swift.engine.provider.SoundProvider;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.settings.Settings;
import ch.swift.engine.view.MultiProcessBar;

import com.nastylion.itheorie.R;

import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.List;

public class TestResultViewModel extends BaseViewModel implements AdapterView.OnItemClickListener {
    /* Loaded data */
    protected int mMaxPercent = 100;
    protected int mDonePercent = 0;
    protected int mWrongPercent = 0;
    private Test mTest;
    private Person mPerson;
    /**
     * True when the test was taken from the application, which makes initTest skip the database
     * query.
     */
    private boolean mTestAlreadyLoaded;
    /**
     * When true, initTest neither uploads a score nor plays a sound; the result is only displayed.
     */
    private boolean mTestFake = false;
    private final int mTestId;
    private TextView mPointsTitle;
    private boolean mInsterstitialShown;
    /**
     * Drawable resource taken from the test in setupView; 0 means the progress bar keeps its own
     * colour.
     */
    private int mProgressBarColorResource;
    private GridView mGridView;
    private TestDao mTestDao;
    private MultiProcessBar mProgressBar;

    public TestResultViewModel(AActivity activity, int testId, boolean fake, boolean isFromIntent) {
        super(activity);
        mTestFake = fake;
        mTestId = testId;
        mTestAlreadyLoaded = false;

        // Take over the test handed on through the application, if requested
        if (isFromIntent) {
            mTest = ((Application) getActivity().getApplication()).getTestForResult();
            ((Application) getActivity().getApplication()).setTestForResult(null);
            if (mTest != null) {
                mTestAlreadyLoaded = true;
            }
        }
        // This dialog is hidden again in initView and, in case rendering never happens, in
        // onDestroy.
        showProgressDialog(R.string.load_test_resultLoading,R.string.load_test_resultLoadingMessage);
    }

    @Override
    protected void initView(View view) {
        setupView(mTest);
        updateTopProgressBar();
        hideProcessDialog();
        getView().setVisibility(View.VISIBLE);
    }

    @Override
    protected void initContent(View view) {
        // The progress bar is optional in the layout; updateTopProgressBarUI checks for null too.
        if (view.findViewById(R.id.progressBar) != null) {
            mProgressBar = ((MultiProcessBar) view.findViewById(R.id.progressBar));
        }
        // Any exception while loading or uploading closes the activity instead of showing a
        // partial result.
        try {
            initTest();
        } catch (Exception ex) {
            ex.printStackTrace();
           mActivity.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        Config.getInstance().getIsAdEnabled().booleanValue();
        super.onDestroy();

        hideProcessDialog();
    }

    @Override
    protected boolean useInterstitialAdvertisementInThisView() {
        return true;
    }

    /**
     * Posts the update to the UI thread so it can be called from any thread.
     */
    protected synchronized void updateTopProgressBar() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateTopProgressBarUI();
            }
        });
    }

    /**
     * SQL errors are only logged here; if no test was found, the activity is finished and the
     * method returns before scoring, so nothing is uploaded or played.
     */
    private void initTest() {
        try {

            if (mTestAlreadyLoaded == false) {
                mTest = getTestDao().queryForId(mTestId);
            }

            mPerson = getDatabaseHelper().getPersonDao().queryForCode("");
        } catch (SQLException e) {
            e.printStackTrace();
            if (Config.getInstance().getIsLogging()) {
                Log.i("SQL Error", e.getLocalizedMessage());
            }
        }

        if (mTest == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        // Ratings 1 and 2 count as a lost test
        boolean wonQuestion = mTest.rating() != 2 && mTest.rating() != 1;
        mDonePercent = (int) (mTest.getPercent() * 100);
        if (mTestFake == false) {
            // Call for record
            long score = GameUploader.calculateScore(mTest);
            // Only a score above the stored maximum, while no user address is known, is saved as
            // the new maximum; then, if askUserForAddress returns true, the upload is deferred
            // into a runnable for after the address step, otherwise it runs at once. Example:
            // stored 500, score 620, no address gives a new maximum of 620. Every other case
            // uploads immediately.
            if (Settings.maxtestpoints.get() < score && Settings.weHaveUsersAdress.get() == false) {
                Settings.maxtestpoints.set(score);
                if (getActivity().askUserForAddress(false)) {
                    getActivity().setUserAddressRunable(new Runnable() {
                        @Override
                        public void run() {
                            uploadScore(score, mPerson, mTest, mActivity);

                        }
                    });
                } else {
                    uploadScore(score, mPerson, mTest, mActivity);

                }

            } else {
                uploadScore(score, mPerson, mTest, mActivity);
            }

            if (wonQuestion) {
                SoundProvider.playWon();
            } else {
                SoundProvider.playLost();
            }
        }
    }

    /**
     * The upload uses exactly the values passed in, not the fields.
     */
    private void uploadScore(long score, Person person, Test test, AActivity activity) {
        GameUploader uploader = new GameUploader(activity, Config.getInstance().getClientApi());
        uploader.uploadHighscore(score, person.getCode());
        uploader.uploadTestAchievements(test, getDatabaseHelper());
    }


    /**
     * Fetched from the database helper on each call; the SQLException it declares is caught in
     * initTest.
     */
    public TestDao getTestDao() throws SQLException {
        return getDatabaseHelper().getTestDao(true);
    }


    /**
     * Returns without effect when the view is not yet there; without a test only the grid listener
     * is set up and all result texts stay unchanged.
     */
    public void setupView(Test test) {
        View view = getView();

        if (view == null) {
            return;
        }
        TextView percentSecondTextView = (TextView) view.findViewById(R.id.percent_second);
        View secondPercentLayout = view.findViewById(R.id.layout_percent_second);
        mPointsTitle = (TextView) view.findViewById(R.id.pointsType);

        mGridView = (GridView) view.findViewById(R.id.grid);
        mGridView.setOnItemClickListener(this);

        if (test != null) {
            double percent = test.getPercent();
            String resultText = test.getResultText(getActivity());

            mProgressBarColorResource = test.getProgressBarDraweable();

            ((TextView) view.findViewById(R.id.text)).setText(resultText);

            TextView titleTextView = (TextView) view.findViewById(R.id.percent);
            if (titleTextView != null) {
                // If we are in Austria, we need two values of two classes
                if (Config.getInstance().isCountry("at") && !Config.getInstance().isTarget("boat") && !Config.getInstance().isType("hunt") && !Config.getInstance().isType("pilot")&& test.getSet()!=null && (test.getSet().getCode()==null || !test.getSet().getCode().contains("+"))){
                    double percentSpecific = test.getPercentSpecific() ;
                    percentSecondTextView.setText(
                            NumberFormat.getPercentInstance().format(percentSpecific)
                                    .replace("%", ""));
                    secondPercentLayout.setVisibility(View.VISIBLE);
                }

                titleTextView.setText(
                        NumberFormat.getPercentInstance().format(percent)
                                .replace("%", ""));
            }
            TextView textViewPoints = (TextView) view.findViewById(R.id.points);
            if (textViewPoints != null) {
                String pointText = null;
                // Under the same Austria checks, sets whose code contains "+" show only the
                // specific line; other sets show total points, a newline, then the set code with
                // specific points, for example "27/30" then "B 18/ 20". Elsewhere only total over
                // maximum is shown.
                if (Config.getInstance().isCountry("at") && !Config.getInstance().isTarget("boat") && !Config.getInstance().isType("pilot")&& !Config.getInstance().isType("hunt") && test.getSet()!=null){
                    if (test.getSet().getCode()!=null && test.getSet().getCode().contains("+")) {
                        pointText ="";
                    }else{
                         pointText = test.getPoints() + "/" + test.getPointsMax()+"\n";
                    }

                    pointText += test.getSet().getCode()+" "+ test.getPointsSpecific()+ "/ " +test.getPointsSpecificMax();
                }else{
                    pointText =test.getPoints() + "/" + test.getPointsMax();
                }

                textViewPoints.setText(pointText);
            }
            TextView time = ((TextView) view.findViewById(R.id.time));
            if (time != null) {
                // Seconds are shown as two-digit minutes and seconds, so 125 seconds reads
                // "02:05".
                time.setText(String.format("%02d", test.getSeconds() / 60)
                        + ":"
                        + String.format("%02d", test.getSeconds() % 60));
            }

            TextView score = ((TextView) view.findViewById(R.id.score));
            if (score != null) {
                // The score is rounded to the nearest whole number before display.
                score.setText("" + String.valueOf(Math.round(test.score())));
            }

            fillList(test);
        }

    }

    public void onShareClick() {
        // Fills the {percent} and {app} placeholders of the share text, appends the website URL,
        // and lets the user pick a target app.
        String message = getString(R.string.result_share_message).replace("{percent}", NumberFormat.getPercentInstance().format(getTest().getPercent())).replace("{app}", getString(R.string.app_name));
        message += "\n"+Config.getInstance().getShareUrlWebSite();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setType("text/plain");
        getActivity().startActivity(Intent.createChooser(intent, "Share?"));
    }
    
    private void fillList(Test test) throws android.database.SQLException {
        if (Config.getInstance().getIsLogging()) {
            Log.i(TestResultViewModel.class.getName(), "Show list again");
        }

        // With no replies the grid gets no adapter and stays empty.
        List<Reply> replies = test.getReplies();

        if (replies != null) {
            ReplyAdapter replyAdapter = new ReplyAdapter(getActivity(), R.layout.replyanswer_row, replies);
            mGridView.setAdapter(replyAdapter);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {

        ((Application) getActivity().getApplication()).setTestForQuestion(getTest());
        Intent intent = new Intent(getActivity(), QActivity.class);
        intent.putExtra("id", getTest().getId());
        intent.putExtra("index", index);
        intent.putExtra("BUNDLE_QUESTION_TYPE", QActivityViewModel.TYPE_TEST);
        intent.putExtra("BUNDLE_TEST_ALREADY_LOADED", true);
        getActivity().startActivity(intent);


    }

    public Test getTest() {
        return mTest;
    }

    /**
     * Renders each reply as a tile whose background tells correct from wrong and whose text is its
     * 1-based number.
     */
    private class ReplyAdapter extends ArrayAdapter<Reply> {

        private final LayoutInflater layoutInflater;

        @SuppressWarnings("deprecation")
        public ReplyAdapter(Context context, int resource, List<Reply> objects) {
            super(context, resource, objects);
            // The inflater comes from the enclosing activity, not from the context argument.
            layoutInflater = LayoutInflater.from(getActivity());

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; a new row is inflated only when none is given.
            convertView = (convertView == null) ? layoutInflater.inflate(
                    R.layout.ui_result_row, null) : convertView;

            setIcon(convertView, getItem(position), position);

            return convertView;
        }

        public void setIcon(View convertView, Reply item, int position) {
            if (convertView != null) {
                if (item != null) {
                    // Green background for a correct answer, red otherwise.
                    if (item.getIsCorrect() == true) {
                        convertView
                                .setBackgroundResource(R.drawable.selectable_background_green);
                    } else {
                        convertView
                                .setBackgroundResource(R.drawable.selectable_background_red);
                    }

                    ((TextView) convertView.findViewById(R.id.text)).setText(String.valueOf(position + 1));

                }
            }
        }
    }

    /**
     * Applies the colour only when setupView found a non-zero resource, then sets max and
     * progress; the subtitle shows the test name or is cleared when there is no test.
     */
    private synchronized void updateTopProgressBarUI() {

        if (mProgressBar != null) {
            if (mProgressBarColorResource != 0) {
                mProgressBar.showDarkGreenAsColor(mProgressBarColorResource);
            }
            mProgressBar.setMax(mMaxPercent);
            mProgressBar.setProgress(mDonePercent);
        }
        if (mTest != null) {
            getActivity().setSubTitle(mTest.getName());
        } else {
            getActivity().setSubTitle(null);
        }
    }
    /**
     * The invalidate hooks have no work to do for this screen.
     */
    @Override
    protected void afterInvalidate() {

    }

    @Override
    protected void beforeInvalidate() {

    }

    @Override
    protected void onInvalidate() {

    }
}
