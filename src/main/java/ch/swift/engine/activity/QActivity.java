/*
 * Thin screen around QActivityViewModel. The activity owns the action bar, the menu and the top
 * progress bar, and the view model drives them back through setFavourite, setReportActionVisible
 * and updateTopProgressBarUI. Lifecycle calls and menu choices are forwarded only while the view
 * model exists: it is created in onCreate after super and cleared in onDestroy. Menu state is kept
 * in fields, so state set before the menu is inflated is applied once the menu exists.
 */
package ch.swift.engine.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;

import ch.swift.engine.utility.settings.Settings;
import ch.swift.engine.viewmodel.QActivityViewModel;

import com.nastylion.itheorie.R;

/**
 * QActivity shows the questions of a learn session or a test in a pager. All work is done by
 * QActivityViewModel, which gets the intent extras and the content view.
 */
public class QActivity extends AActivity {

    /**
     * Null before onCreate builds it and after onDestroy clears it; every forward checks for this.
     */
    private QActivityViewModel mViewModel;
    private ProgressBar mTopProgressBar;
    private MenuItem mMenuFavourite;
    private MenuItem mMenuReport;
    /**
     * Wanted menu state, held until the menu items exist and applied by updateActionBarMenu.
     */
    private boolean mFavourite;
    private boolean mReportVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mTopProgressBar = (ProgressBar) findViewById(R.id.question_progress);

        // Created after super.onCreate, so any getIcon or getTitleResource call made before this
        // line gets 0. That is why the title and icon are set again below.
        mViewModel = new QActivityViewModel(this, getIntent().getExtras());
        // Loading starts at the first layout of this view.
        mViewModel.setView(findViewById(android.R.id.content));

        // 0 means there is no title yet. getString(0) would throw, so the call is skipped.
        if (getTitleResource() != 0) {
            setTitle(getString(getTitleResource()));
        }
        if (getIcon() != 0) {
            setIcon(getIcon());
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_question;
    }

    /**
     * Learn or test icon, from the mode in the extras; 0 before the view model exists.
     */
    @Override
    protected int getIcon() {
        return mViewModel != null ? mViewModel.getIconActionbar() : 0;
    }

    @Override
    protected int getTitleResource() {
        return mViewModel != null ? mViewModel.getTitle() : 0;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();

        mActionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.question, menu);

        mMenuFavourite = menu.findItem(R.id.menu_favourite);
        mMenuReport = menu.findItem(R.id.menu_report);

        // The help language can only be shown when one is chosen in the settings.
        MenuItem helpLanguage = menu.findItem(R.id.menu_help_language);
        // The item is hidden when Settings.helpLanguage is null.
        helpLanguage.setVisible(Settings.helpLanguage.get() != null);

        // Applies favourite and report state that was set before the menu existed.
        updateActionBarMenu();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mViewModel != null) {
            if (item.getItemId() == android.R.id.home) {
                // Up saves like back does.
                onBackPressed();
                return true;
            } else if (item.getItemId() == R.id.menu_favourite) {
                // Asks for the opposite of the current state. The item only changes once the view
                // model answers through setFavourite.
                mViewModel.onFavourite(!mFavourite);
                return true;
            } else if (item.getItemId() == R.id.menu_report) {
                mViewModel.onReportClick();
                return true;
            } else if (item.getItemId() == R.id.menu_help_language) {
                // Flips the check mark first, then passes the new state on.
                item.setChecked(!item.isChecked());
                mViewModel.showHelpLanugage(item.isChecked());
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The view model saves the session and then finishes. Before a test is loaded it does
     * nothing, so the screen is simply closed.
     */
    @Override
    public void onBackPressed() {
        if (mViewModel != null && mViewModel.getTest() != null) {
            mViewModel.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mViewModel != null) {
            mViewModel.onResume();
        }
    }

    @Override
    protected void onPause() {
        // Forwarded before super.onPause, while the activity is still in its resumed state.
        if (mViewModel != null) {
            mViewModel.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mViewModel != null) {
            mViewModel.onDestroy();
            // Cleared so that later lifecycle or menu calls, which check for null, do nothing.
            mViewModel = null;
        }
        super.onDestroy();
    }

    /**
     * Kept and applied to the menu item whenever the menu exists.
     */
    public void setFavourite(boolean favourite) {
        mFavourite = favourite;
        updateActionBarMenu();
    }

    public void setReportActionVisible(boolean visible) {
        mReportVisible = visible;
        updateActionBarMenu();
    }

    public void updateTopProgressBarUI(int progress) {
        // Does nothing if the layout has no question_progress view.
        if (mTopProgressBar != null) {
            mTopProgressBar.setProgress(progress);
        }
    }

    public void updateTopProgressBarUI(int max, int progress) {
        if (mTopProgressBar != null) {
            mTopProgressBar.setMax(max);
            mTopProgressBar.setProgress(progress);
        }
    }

    private void updateActionBarMenu() {
        if (mMenuFavourite != null) {
            mMenuFavourite.setChecked(mFavourite);
            if (mMenuFavourite.getIcon() != null) {
                // A faded heart means not a favourite.
                mMenuFavourite.getIcon().mutate().setAlpha(mFavourite ? 255 : 90);
            }
        }
        if (mMenuReport != null) {
            mMenuReport.setVisible(mReportVisible);
        }
    }
}
