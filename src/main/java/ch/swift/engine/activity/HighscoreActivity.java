/*
 * Screen that hosts a PricesFragment in the content frame of the base game activity's layout,
 * under an up-navigating action bar titled with the price string. When the base class reports a
 * successful sign-in, it asks the fragment's PriceViewModel to redraw and refresh its header.
 */
package ch.swift.engine.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import ch.swift.engine.activity.game.BaseGameActivity;
import ch.swift.engine.fragments.PricesFragment;
import ch.swift.engine.viewmodel.PriceViewModel;

import com.nastylion.itheorie.R;

public class HighscoreActivity extends BaseGameActivity {


    /**
     * Null when the layout has no content frame; the checks below cover that case.
     */
    private PricesFragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the content frame, nothing is added and mFragment stays null.
        if (findViewById(R.id.content_frame) != null) {
            if (savedInstanceState != null) {
                // After recreation, the fragment manager has already restored the fragment, so it
                // is only looked up; adding a new one would place a second fragment in the frame.
                mFragment = (PricesFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
                return;
            }
            mFragment = new PricesFragment();
            // Passes the launching intent's extras to the fragment as its arguments.
            mFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, mFragment).commit();
        }
    }

    @Override
    protected int getIcon() {
        return R.drawable.ic_statistic_white;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_USE_LOGO);
        mActionBar.setTitle(getTitleResource());
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_price;
    }

    @Override
    protected int getTitleResource() {
        return R.string.drawer_price;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        updateActionBarMenu();
        return super.onPrepareOptionsMenu(menu);
    }

    private void updateActionBarMenu() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both the platform home id and the app's own home id close the screen; the item is then
        // not passed on to the base class.
        if (item.getItemId() == android.R.id.home || item.getItemId() == R.id.home) {
            finish();
            return false;
        }
        if (mFragment != null) {
            mFragment.getViewModel();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void startSignIn() {
        super.startSignIn();
    }

    @Override
    public void onSignInSucceeded() {
        super.onSignInSucceeded();
        if (mFragment != null) {
            // Assumes the fragment's view model is a PriceViewModel; a null model skips the
            // refresh.
            PriceViewModel mModel = (PriceViewModel) mFragment.getViewModel();
            if (mFragment != null && mModel != null) {
                mModel.postInvalidate();
                mModel.updateHeaderView();
            }
        }
    }

    @Override
    public void onSignInFailed() {
    }
}
