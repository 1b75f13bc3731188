/*
 * Hosts LicenceFragment in content_frame and routes two user actions into the fragment's
 * LicenceViewModel: the scan button declared in the layout and the back key. The fragment is added
 * only on first creation. Both routes look it up by container id each time, so they still work
 * after recreation, and they do nothing while there is no fragment or view model.
 */
package ch.swift.engine.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import ch.swift.engine.fragments.LicenceFragment;
import ch.swift.engine.viewmodel.LicenceViewModel;

import com.nastylion.itheorie.R;

/**
 * LicenceActivity for entering a licence code. The intent extras (PARAM_VOUCHER from a deep link)
 * are handed to LicenceFragment unchanged.
 */
public class LicenceActivity extends AActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A layout without content_frame gets no fragment, and then scan and back have nothing to
        // forward to.
        if (findViewById(R.id.content_frame) != null) {
            // On recreation the restored fragment is reused.
            if (savedInstanceState != null) {
                return;
            }
            LicenceFragment fragment = new LicenceFragment();

            // Pass the intent extras on to the fragment
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                                       .add(R.id.content_frame, fragment)
                                       .commit();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_licence;
    }

    @Override
    protected int getIcon() {
        return R.drawable.ic_launcher;
    }

    @Override
    protected int getTitleResource() {
        return R.string.license_menu_code;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();

        // Shows the logo and an up arrow beside the title, which is then set from
        // getTitleResource.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);

        mActionBar.setTitle(getTitleResource());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes this screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The scan button of fragment_licence (android:onClick) starts the QR scan of the view model.
     */
    public void onScanClicked(View view) {
        // The cast holds because this activity only ever puts a LicenceFragment into
        // content_frame. A click with no fragment or view model is dropped.
        LicenceFragment fragment = (LicenceFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment != null && fragment.getViewModel() != null) {
            fragment.getViewModel().onScanClicked();
        }
    }

    /**
     * Back first closes a running QR scan; only then does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        LicenceFragment fragment = (LicenceFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        LicenceViewModel viewModel = fragment != null ? fragment.getViewModel() : null;
        // While the camera is on, back only cancels the scan and the activity stays open. A second
        // back then reaches super and closes the screen.
        if (viewModel != null && viewModel.isCameraOn()) {
            viewModel.onScanCancle();
            return;
        }
        super.onBackPressed();
    }
}
