/*
 * Drives the test list screen: it loads tests from the database, counts the open ones, and feeds a
 * bar chart, placed as a list header, with recent completed scores and a pass goal.
 * beforeInvalidate shows a busy indicator. onInvalidate rebuilds mTests, mTestsChart, mOpenTests
 * and a new adapter. afterInvalidate attaches that adapter, redraws the chart and refreshes the
 * subtitle. Taps resume an open test, start a new one or show a finished result, and a long press
 * or swipe asks before deleting through the DAO. New tests may first pass through a rewarded ad,
 * which is loaded once at construction.
 */
package ch.swift.engine.viewmodel;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.activity.QActivity;
import ch.swift.engine.activity.TestResultActivity;
import ch.swift.engine.adapter.TestAdapter;
import ch.swift.engine.model.Set;
import ch.swift.engine.model.Test;
import ch.swift.engine.model.TestDao;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.StaticUtil;
import ch.swift.engine.utility.SwipeDismissListViewTouchListener;
import ch.swift.engine.utility.settings.Settings;
import ch.swift.engine.view.chart.BarChartView;
import ch.swift.engine.view.chart.ChartDataDelegate;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nastylion.itheorie.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class TestViewModel extends TileViewModel<Test> implements ChartDataDelegate {

    /**
     * Caps how many completed tests initAdapter copies into mTestsChart, and is the bar slot count
     * getFullBarCount returns outside the "at" branch.
     */
    private static final int MAX_TEST_SHOWN_IN_CHART = 8;
    /**
     * Each completed test is inserted at index 0, so the order is the reverse of mTests: completed
     * tests A, B, C in mTests become C, B, A here.
     */
    protected List<Test> mTestsChart;
    private List<Test> mTests;
    /**
     * Counts tests with a nonzero id that are not completed; it is recounted on each initAdapter
     * and shown in the action bar subtitle.
     */
    private int mOpenTests;

    private View mHeaderView;

    /**
     * Read once from the hosting HomeActivity; it selects the demo dialog in startQuestionActivity
     * and is passed on to the question screen.
     */
    private final boolean mDemo;
    private FloatingActionButton mFab;
    private TestAdapter mAdapter;
    private BarChartView mChart;
    /**
     * Set once the ad header is added, so the ad is never added twice; it also makes list position
     * 1 an undismissable header.
     */
    private boolean mNativAdIsShown;
    /**
     * Null until a load succeeds, after a failed load, and after onDestroy; while it is null, new
     * tests start without an ad.
     */
    private RewardedAd mRewardedVideoAd;
    /**
     * Records that the explanation dialog has been dismissed once.
     */
    private boolean rewardedDialogShown;
    /**
     * Set as soon as an ad is used for a new test, so each view model shows at most one ad.
     */
    private boolean rewardedCompleted;
    private AbsListView.OnScrollListener mSwipeDismissScrollListener;

    public TestViewModel(AActivity activity) {
        super(activity);
        // The host must be a HomeActivity; any other AActivity makes this cast throw.
        this.mDemo = ((HomeActivity) getActivity()).isDemo();
        initRewardedVideo(activity);
    }

    private void initRewardedVideo(AActivity activity) {
        // No ad is requested when ads are disabled, which leaves mRewardedVideoAd null for the
        // whole lifetime.
        if (Config.getInstance().getIsAdEnabled()) {
            RewardedAd.load(getActivity(), Settings.admob_rewarded_video(), Settings.getAdRequestInterstitial("test"), new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                    super.onAdLoaded(rewardedAd);
                    mRewardedVideoAd = rewardedAd;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    // Clearing the field makes startQuestionActivity start the test directly.
                    mRewardedVideoAd = null;
                }
            });
        }
    }

    protected void beforeInvalidate() {
        getActivity().showActionbarProcessBarIndeterminate(true);
    }

    @Override
    protected void onInvalidate() {
        // Failures are only printed, and the screen keeps the data it had before.
        try {
            initAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void afterInvalidate() {
        updateTopProgressBarUI();

        if (mHeaderView == null) {
            createHeaderView();
        }

        // setAdapter posts to the UI thread and ignores a null adapter, so a failed first load
        // leaves the list without an adapter.
        setAdapter(mAdapter);
        if (mChart != null) {
            mHeaderView.invalidate();
            mChart.invalidate();
        }
        getActivity().showActionbarProcessBarIndeterminate(false);
        // getCount excludes header views, so the toast appears whenever no test is loaded,
        // including after a failed load.
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            Toast.makeText(getActivity(), R.string.tests_empty, Toast.LENGTH_LONG).show();
        }
    }

    private void createHeaderView() {
        try {
            Timber.d("createHeaderView");
            // Inflated without a parent, so the list view supplies the layout params when it adds
            // the header.
            mHeaderView = LayoutInflater.from(mActivity).inflate(R.layout.ui_test_bar, null);
            ListAdapter adapter = mListView.getAdapter();
            // The adapter is detached around addHeaderView because older platform versions reject
            // a new header once an adapter is set; reattaching it makes the list wrap it together
            // with the new header.
            if (adapter != null) mListView.setAdapter(null);
            mListView.addHeaderView(mHeaderView);
            if (adapter != null) mListView.setAdapter(adapter);

            // The chart pulls all of its data from this object through the ChartDataDelegate
            // methods below.
            mChart = (BarChartView) mHeaderView.findViewById(R.id.chartview);
            mChart.setDelegate(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void initView(View view) {
        super.initView(view);
        // The ad header is added before the chart header, so with an ad the positions are ad 0,
        // chart 1 and first test 2.
        addNativAd();

        createHeaderView();
        revealActionButton();
    }

    private void addNativAd() {
        if (Config.getInstance().getIsAdEnabled()) {
            if (!mNativAdIsShown) {
                View ad = getBannerAd();
                if (ad != null) {
                    ListAdapter adapter = mListView.getAdapter();
                    if (adapter != null) mListView.setAdapter(null);
                    mListView.addHeaderView(ad);
                    if (adapter != null) mListView.setAdapter(adapter);
                    mNativAdIsShown = true;
                }
            }
        }
    }

    private void revealActionButton() {
        // The button lives in the activity window rather than in this view, so it is looked up
        // through the decor view; its click always asks for a new test with id 0.
        mFab = (FloatingActionButton) getActivity().getWindow()
                .getDecorView().findViewById(R.id.fab_new_test);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startQuestionActivity(0);
            }
        });
    }

    protected void initContent(View view) {
        // do this first, the parent initializes the list view and the progress bar
        super.initContent(view);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Positions include the header views, and headers added without data return null
                // here, so taps on the ad or the chart fall through the null check.
                Test test = (Test) mListView.getAdapter().getItem(position);
                if (test != null) {
                    if (!test.getIsCompleted()) {
                        // Open tests resume with their id; a test without an id is treated as new
                        // (id 0).
                        startQuestionActivity(test.getId() == null ? 0 : test.getId());
                    } else {
                        Intent intent = new Intent(getActivity(), TestResultActivity.class);
                        intent.putExtra("id", test.getId());
                        intent.putExtra("RESHOWN", true);
                        getActivity().startActivity(intent);

                    }
                }
            }
        });
        mListView.setOnItemLongClickListener((parent, row, position, id) -> {
            // Position 0 is always a header, so it never offers deletion; delete looks the row up
            // again from this position.
            if (position > 0) {
                showDeleteDialog(parent, position, null);
                return true;
            }

            return false;
        });

        // Swipe-to-delete is wired only on Honeycomb and newer.
        if (StaticUtil.hasHoneycomb()) {
            SwipeDismissListViewTouchListener touchListener =
                    new SwipeDismissListViewTouchListener(mActivity, mListView, new SwipeDismissListViewTouchListener.DismissCallbacks() {

                        public boolean onSwipeClick(int position, View view) {
                            return false;
                        }

                        // Keeps the header rows from being swiped: position 0 always, and position
                        // 1 when the ad header is present.
                        public boolean canDismiss(int position) {
                            if (position == 0) return false;
                            if (mNativAdIsShown && position == 1) return false;
                            return true;
                        }

                        // Only the first dismissed position is handled. The row leaves the adapter
                        // before the user confirms: no reloads the list and brings it back, while
                        // yes deletes it in the database.
                        public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                            if (reverseSortedPositions.length > 0) {
                                int position = reverseSortedPositions[0];
                                try {
                                    // Subtracting the header count turns a list position into an
                                    // adapter index: with the ad and chart headers, position 2 is
                                    // adapter item 0.
                                    int headers = mListView.getHeaderViewsCount();
                                    Test test = mAdapter.getItem(position - headers);
                                    mAdapter.remove(test);
                                    mAdapter.notifyDataSetChanged();

                                    showDeleteDialog(mListView, position, test);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
            mListView.setOnTouchListener(touchListener);
            mSwipeDismissScrollListener = touchListener.makeScrollListener();
            mListView.setOnScrollListener(mSwipeDismissScrollListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Listeners and the adapter are detached before the base teardown runs.
        if (mListView != null) {
            mListView.setOnTouchListener(null);
            mListView.setOnScrollListener(null);
            mListView.setAdapter(null);
        }
        super.onDestroy();

        mRewardedVideoAd = null;
        // Drops the activity button's click listener so it no longer calls into this view model.
        if (mFab != null) mFab.setOnClickListener(null);
    }

    @Override
    protected void updateActionBarSubTitle() {
        // With 3 open tests the subtitle is the count, a space and the in-progress text; at 0 it
        // is cleared.
        if (mOpenTests > 0) {
            String in_progress = mOpenTests + " " + getString(R.string.test_in_progress);
            getActivity().setSubTitle(in_progress);
        } else {
            getActivity().setSubTitle(null);
        }
    }


    /**
     * test is null for a long press and set for a swipe, and delete resolves a null test from
     * parent and position. Both buttons lead to a reload, which also restores a swiped row after
     * no.
     */
    private void showDeleteDialog(final AdapterView<?> parent, final int position, final Test test) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.delete)
                .setIcon(R.drawable.ic_delete_black_24dp)
                .setMessage(R.string.test_delete_prompt)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        delete(parent, position, test);
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        postInvalidate();
                    }
                }).create().show();
    }

    /**
     * Demo users get the demo dialog unless demo tests are enabled. Only new tests (id 0) pass
     * through the rewarded ad, and then only while one is loaded and not yet shown. The first
     * time, an explanation dialog comes first, and the ad shows when it is dismissed. With the ad,
     * the test activity starts only from the reward callback.
     */
    public void startQuestionActivity(int testId) {
        if (mDemo && !Config.getInstance().isEnableDemoTest()) {
            showDemoDialog();
        } else {
            if (testId == 0) {
                if (mRewardedVideoAd != null && !rewardedCompleted) {
                    // An ad shows only once; later new tests start without it.
                    rewardedCompleted = true;
                    if (rewardedDialogShown) {
                        mRewardedVideoAd.show(getActivity(), rewardItem -> startTestActivity(testId));
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.rewarded_video_dialog_text).setPositiveButton(R.string.ok, null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // The ad may have been cleared while the dialog was open, and the
                                // test then starts without it. The flag is set after the dialog is
                                // gone, whichever path was taken.
                                if (mRewardedVideoAd != null)
                                    mRewardedVideoAd.show(getActivity(), rewardItem -> startTestActivity(testId));
                                else startTestActivity(testId);
                                rewardedDialogShown = true;
                            }
                        }).create().show();
                    }
                } else {
                    startTestActivity(testId);
                }
            } else {
                startTestActivity(testId);
            }
        }
    }

    /**
     * The question screen receives the test id (0 for a new test), the demo flag and the test
     * question type.
     */
    private void startTestActivity(int testId) {
        Intent intent = new Intent(getActivity(), QActivity.class);
        intent.putExtra("id", testId);
        intent.putExtra("demo", mDemo);
        intent.putExtra("BUNDLE_QUESTION_TYPE", QActivityViewModel.TYPE_TEST);
        getActivity().startActivity(intent);
    }

    private void initAdapter() throws Exception {
        if (Config.getInstance().getIsLogging())
            Log.i(Test.class.getName(), "Show list again");
        // A null result from the DAO becomes an empty list, so the loops and the adapter below
        // always get a list.
        mTests = getTestDao().getSortedTests();
        if (mTests == null)
            mTests = new ArrayList<>();

        try {
            mTestsChart = new ArrayList<>();
            // Open tests are skipped and do not use up the count; the loop stops after eight
            // completed tests.
            int counter = MAX_TEST_SHOWN_IN_CHART;
            for (Test test :
                    mTests) {
                if (test.getIsCompleted()) {
                    mTestsChart.add(0, test);
                    counter--;
                    if (counter == 0) break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mOpenTests = 0;
        for (Test test :
                mTests) {
            if (test == null) continue;
            // Null entries and id 0, a new test, are not counted as open.
            if (test.getId() != 0 && !test.getIsCompleted()) {
                mOpenTests++;
            }
        }

        // Assigned last, so a failure earlier in this method keeps the previous adapter.
        mAdapter = new TestAdapter(this.getActivity(), R.id.tile_text, mTests);
    }

    private Test createNewTest() {
        // Id 0 marks the test as new: startQuestionActivity sends it down the rewarded ad path,
        // and initAdapter does not count it as open.
        Test test = new Test();
        test.setId(0);
        test.setCode(getString(R.string.test_new_test));
        test.setIsCompleted(false);
        return test;
    }

    public boolean delete(AdapterView parent, int position, Test test) {
        if (test == null) {
            // Without a test, the row is read from parent's adapter at position, which counts
            // header views; a position past its count returns false and deletes nothing.
            if (position >= parent.getAdapter().getCount()) {
                return false;
            }
            test = (Test) parent.getAdapter().getItem(position);
        }
        try {
            // On success the list reloads; an SQLException is printed and reported as false.
            getTestDao().delete(test);
            postInvalidate();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public TestDao getTestDao() throws SQLException {
        return getDatabaseHelper().getTestDao(true);
    }

    @Override
    public int getSeriesCount() {
        // There are three series only in the "at" configuration that is not pilot, boat or hunt,
        // and only when the first chart entry's set code has no "+". Then two bar series are
        // drawn; every other case has one bar series and the goal line.
        if (Config.getInstance().isCountry("at") && !Config.getInstance().isType("pilot") && !Config.getInstance().isTarget("boat") && !Config.getInstance().isType("hunt")) {
            if (mTestsChart != null && mTestsChart.size() != 0) {
                Set set = mTestsChart.get(0).getSet();
                if (set != null && set.getCode() != null && set.getCode().contains("+"))
                    return 2;
                return 3;
            }
            return 2;
        } else return 2;
    }

    @Override
    public String getSeriesName(int index) {
        // Indexes 0 and 1 get the same test label, and higher indexes get the goal label.
        if (index == 0) return getString(R.string.drawer_test);
        else if (index == 1) return getString(R.string.drawer_test);
        else return getString(R.string.test_goal);
    }

    @Override
    public String getSeriesType(int series) {
        int count = getSeriesCount();
        // Series 0 is always bars, and series 1 is bars only when there are three series, so the
        // last series is always the goal line.
        if (series == 0 || (series == 1 && count == 3)) return "bar";
        else return "line";
    }

    @Override
    public int getValueCount(int series) {
        int count = getSeriesCount();
        // Bar series have one value per chart test; the goal line has a single value.
        if (series == 0 || (series == 1 && count == 3)) {
            if (mTestsChart != null)
                return mTestsChart.size();
            else return 0;
        } else {
            return 1;
        }
    }

    @Override
    public double getValue(int series, int value) {
        int count = getSeriesCount();
        if (series == 0 || (series == 1 && count == 3)) {
            try {
                // Values are fractions from 0 to 1, matching getValueMax. For "ch" and "at" the
                // second bar series shows getPercentSpecific, and every other bar shows
                // getPercent.
                if (mTestsChart.size() > value) {
                    if ((Config.getInstance().isCountry("ch") || Config.getInstance().isCountry("at"))) {
                        if (series == 1) {
                            return mTestsChart.get(value).getPercentSpecific();
                        } else {
                            return mTestsChart.get(value).getPercent();
                        }
                    } else if (Config.getInstance().isCountry("de")) {
                        if (Config.getInstance().isTarget("std")) {
                            return mTestsChart.get(value).getPercent();
                        } else {
                            return mTestsChart.get(value).getPercent();
                        }
                    } else {
                        return mTestsChart.get(value).getPercent();
                    }
                } else {
                    // An index past the chart tests yields the goal of the set stored under an
                    // empty code: 15 max errors over 150 total points gives 1 - 0.1 = 0.9.
                    Set set = getDatabaseHelper().getSetDao().queryForCode("");
                    double result = 1f - (float) set.getMaxErrors() / set.getTotalPoints();
                    Log.d("DEBUG", "Chart result: " + result);
                    return result;
                }
            } catch (Exception e) {
                // Any exception here yields 0.
                e.printStackTrace();
            }
            return 0;
        } else {
            double result;
            Set set = null;
            // These "ch" configurations use a fixed goal of 0.9.
            if (Config.getInstance().isCountry("ch") && !Config.getInstance().isTarget("electromind") && !Config.getInstance().isType("pilot")) {
                return 0.9f;
            } else {
                // The goal comes from the first chart test's set, or else from the set stored
                // under an empty code.
                if (mTestsChart != null && mTestsChart.size() != 0) {
                    set = mTestsChart.get(0).getSet();
                }
                if (set == null) {
                    try {
                        set = getDatabaseHelper().getSetDao().queryForCode("");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                if (set != null) {
                    if (Config.getInstance().isCountry("at") && Config.getInstance().isType("car")) {
                        // set.goal receives true when there are two series, that is when the first
                        // set code has a "+" or there are no chart tests.
                        result = set.goal(count == 2);
                    } else if (Config.getInstance().isType("coast")) {
                        // Max errors are divided by ten before the ratio: 30 max errors over 30
                        // points gives 1 - 3 / 30 = 0.9.
                        result = 1f - (set.getMaxErrors() / 10f) / set.getPoints();
                    } else if (Config.getInstance().isCountry("de") && Config.getInstance().isType("radio")) {
                        result = 1f - (set.getMaxErrors() / 10f) / set.getPoints();
                    } else {
                        // Default goal: 10 max errors over 100 total points gives 0.9.
                        result = 1f - (float) set.getMaxErrors() / set.getTotalPoints();
                    }
                    Log.d("DEBUG", "Chart result1: " + result);
                } else {
                    // Without any set, the goal line sits at 0.
                    result = 0;
                    Log.e("ERROR", "TestViewModel get Result: SET IS NULL!!!");
                }
                return result;
            }
        }
    }

    @Override
    public String getValueLabel(int series, int value) {
        int count = getSeriesCount();
        if (series == 0 || (series == 1 && count == 3)) {
            // Bars are numbered from 1 in chart order.
            return Integer.toString(value + 1);
        } else {
            return getString(R.string.test_goal);
        }
    }

    @Override
    public int getValueColor(int series, int value) {
        int count = getSeriesCount();
        // Bars take each test's own color, and indexes beyond the chart tests fall back to blue;
        // the goal line is orange.
        if (series == 0 || (series == 1 && count == 3)) return mTestsChart.size() > 0 && value < mTestsChart.size() ? mTestsChart.get(value).color() : R.color.color_blue;
        else return R.color.background_orange;
    }

    @Override
    public double getValueMax(int series) {
        // All values are fractions, so 1 is the full bar height.
        return 1;
    }

    @Override
    public int getFullBarCount() {
        // The "at" branch without pilot or boat reserves 16 bar slots, twice the eight used
        // elsewhere.
        if (Config.getInstance().isCountry("at") && !Config.getInstance().isType("pilot") && !Config.getInstance().isTarget("boat")) {
            return 16;
        } else return MAX_TEST_SHOWN_IN_CHART;
    }

    @Override
    public String getChartTitle() {
        return null;
    }
}
