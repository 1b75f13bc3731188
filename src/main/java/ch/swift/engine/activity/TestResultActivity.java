/*
 * Shows the result of one test by hosting TestResultFragment in the content frame, with the
 * launching intent's extras as its arguments. It offers a share action that is forwarded to the
 * fragment's view model, and the up arrow finishes the activity.
 */
package ch.swift.engine.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import ch.swift.engine.fragments.TestResultFragment;

import com.nastylion.itheorie.R;

/**
 * TestResultActivity for showing the result of one test
 */
public class TestResultActivity extends AActivity {

    /**
     * Extra keys for the intent that starts this activity; the extras reach the fragment unchanged
     * as its arguments.
     */
    public final static String BUNDLE_TEST_ID = "id";
    public final static String BUNDLE_TEST_IN_APPLICATION = "BUNDLE_TEST_IN_APPLICATION";
    public final static String BUNDLE_RESHOWN = "RESHOWN";
    private TestResultFragment mFragment;
    private MenuItem mMenuShare;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without a content frame no fragment is added, and share selections are not dispatched.
        if (findViewById(R.id.content_frame) != null) {
            // However, if we're being restored from a previous state,  dont recreate fragment
            if (savedInstanceState != null) {
                // The restored fragment is reused and taken up again, so share still works.
                mFragment = (TestResultFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
                return;
            }
            mFragment = new TestResultFragment();

            // Pass the intent extras on to the fragment
            mFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                                       .add(R.id.content_frame, mFragment)
                                       .commit();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_test_result;
    }

    @Override
    protected int getIcon() {
        return R.drawable.ic_test_selective_white_outlined;
    }

    @Override
    protected int getTitleResource() {
        return R.string.result_test_result_screen_title;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();

        mActionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);

        mActionBar.setTitle(getTitleResource());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.test_result, menu);

        // Cached so item handling and updateActionBarMenu can find the share entry; null before
        // the menu is created.
        mMenuShare = menu.findItem(R.id.menu_share);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        updateActionBarMenu();

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home returns false without handling by the base class. Share is forwarded only when the
        // menu item, the fragment and its view model are all present, and it still passes to the
        // base class afterwards.
        if (item.getItemId() == com.nastylion.itheorie.R.id.home || item.getItemId() == android.R.id.home) {

            TestResultActivity.this.finish();
            return false;
        } else if (mMenuShare != null && item.getItemId() == mMenuShare.getItemId() && mFragment != null && mFragment.getViewModel() != null) {
            mFragment.getViewModel()
                     .onShareClick();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Makes the share entry visible again on each menu preparation.
     */
    private void updateActionBarMenu() {
        if (mMenuShare != null) {
            mMenuShare.setVisible(true);
        }
    }
}
