/*
 * Hosts InfoFragment in content_frame, adding it only on first creation, and takes the action bar
 * title from the intent.
 */
package ch.swift.engine.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import ch.swift.engine.fragments.InfoFragment;

import com.nastylion.itheorie.R;

/**
 * WebActivity shows a web or help page. The intent extras (BUNDLE_URL, BUNDLE_ASSETS,
 * BUNDLE_TITLE) are handed to InfoFragment unchanged.
 */
public class WebActivity extends AActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A layout without content_frame gets no fragment.
        if (findViewById(R.id.content_frame) != null) {
            // On recreation the restored fragment is reused.
            if (savedInstanceState != null) {
                return;
            }
            InfoFragment fragment = new InfoFragment();

            // Pass the intent extras on to the fragment
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                                       .add(R.id.content_frame, fragment)
                                       .commit();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_web;
    }

    @Override
    protected int getIcon() {
        return R.drawable.ic_help_white;
    }

    /**
     * The title passed as BUNDLE_TITLE, or the info title without one.
     */
    @Override
    protected int getTitleResource() {
        // BUNDLE_TITLE must be a string resource id, not text. A missing extra, or one of another
        // type, falls back to the default.
        return getIntent().getIntExtra("BUNDLE_TITLE", R.string.drawer_info);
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
}
