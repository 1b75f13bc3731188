/*
 * Shows one teacher's details by hosting TeacherDetailFragment in the content frame and routing
 * action bar menu choices to that fragment's view model. The menu items are cached when the
 * options menu is created, so the public showMenu methods can later show or hide call, location
 * and mail. The share item is made visible on every menu preparation. Layout, icon and title are
 * supplied through overrides of AActivity.
 */
package ch.swift.engine.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import ch.swift.engine.fragments.TeacherDetailFragment;
import ch.swift.engine.utility.Config;

import com.nastylion.itheorie.R;

/**
 * TeacherDetailActivity for handling one teacher.
 */
public class TeacherDetailActivity extends AActivity {

    /**
     * Key for the teacher id in the intent extras, which are handed to the fragment as its
     * arguments.
     */
    public final static String BUNDLE_ID = "id";
    private TeacherDetailFragment mFragment;
    /**
     * Kept after onCreateOptionsMenu so visibility can be changed later; null until the menu
     * exists.
     */
    private MenuItem mMenuShare;
    private MenuItem mMenuCall;
    private MenuItem mMenuLocation;
    private MenuItem mMenuMail;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A fragment is hosted only when the layout has a content frame; otherwise mFragment stays
        // null and menu actions are not dispatched.
        if (findViewById(R.id.content_frame) != null) {
            // However, if we're being restored from a previous state,  dont recreate fragment
            if (savedInstanceState != null) {
                // On recreation the restored fragment is reused and taken up again.
                mFragment = (TeacherDetailFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
                return;
            }
            mFragment = new TeacherDetailFragment();

            // Pass the intent extras on to the fragment
            mFragment.setArguments(getIntent().getExtras());

            getSupportFragmentManager().beginTransaction()
                                       .add(R.id.content_frame, mFragment)
                                       .commit();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_teacher_details;
    }

    @Override
    protected int getIcon() {
        return R.drawable.ic_fahrlehrer_outline_weiss;
    }

    @Override
    protected int getTitleResource() {
        return R.string.drawer_teacher;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();

        // Shows the logo, the title and an up arrow, which onOptionsItemSelected handles by
        // finishing the activity.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);

        mActionBar.setTitle(getTitleResource());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.teacher, menu);

        mMenuShare = menu.findItem(R.id.menu_share);
        mMenuCall = menu.findItem(R.id.menu_call);
        mMenuLocation = menu.findItem(R.id.menu_location);
        mMenuMail = menu.findItem(R.id.menu_mail);

        // Hides the rating entry when the config disables teacher rating.
        if (!Config.getInstance()
                   .isRateTeacher()) {
            MenuItem rateReview = menu.findItem(R.id.menu_rate_review);
            rateReview.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        updateActionBarMenu();

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Menu actions, including home, are handled only once the fragment and its view model
        // exist; in other cases the item goes to the base class. Home finishes the activity and
        // returns false without calling the base class.
        if (mFragment != null && mFragment.getViewModel() != null) {

            if (item.getItemId() == com.nastylion.itheorie.R.id.home || item.getItemId() == android.R.id.home) {

                TeacherDetailActivity.this.finish();
                return false;
            } else if (item.getItemId() == mMenuShare.getItemId()) {
                mFragment.getViewModel()
                         .onShareClick();
            } else if (item.getItemId() == mMenuCall.getItemId()) {
                mFragment.getViewModel()
                         .onCallClicked();
            } else if (item.getItemId() == mMenuLocation.getItemId()) {
                mFragment.getViewModel()
                         .onLocationClicked();
            } else if (item.getItemId() == mMenuMail.getItemId()) {
                mFragment.getViewModel()
                         .onMailClicked();
            } else if (item.getItemId() == R.id.menu_rate_review) {
                mFragment.getViewModel()
                         .onRateClicked();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The null check covers calls made before the options menu exists; such calls are dropped.
     */
    public void showMenuCall(boolean isVisible) {
        if (mMenuCall != null) {
            mMenuCall.setVisible(isVisible);
        }
    }

    public void showMenuLocation(boolean isVisible) {
        if (mMenuLocation != null) {
            mMenuLocation.setVisible(isVisible);
        }
    }

    private void updateActionBarMenu() {
        if (mMenuShare != null) {
            mMenuShare.setVisible(true);
        }
    }

    public void showMenuMail(boolean isVisible) {
        if (mMenuMail != null) {
            mMenuMail.setVisible(isVisible);
        }
    }
}
