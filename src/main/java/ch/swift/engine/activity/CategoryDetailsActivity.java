/*
 * Hosts CategoryDetailsFragment in content_frame and forwards the floating start button to the
 * fragment's view model. onCreate postpones the enter transition before any fragment is added, so
 * the screen stays in its waiting state until something outside this class starts the transition.
 * The fragment is created only on first start. Each click looks the fragment up again, so a
 * restored instance is reached as well.
 */
package ch.swift.engine.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import ch.swift.engine.fragments.CategoryDetailsFragment;

import com.nastylion.itheorie.R;

/**
 * CategoryDetailsActivity shows one category. The intent extras ("id") are handed to
 * CategoryDetailsFragment unchanged. The enter transition waits until CategoryDetailsViewModel has
 * set the blurred background and starts it.
 */
public class CategoryDetailsActivity extends AActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must come before the fragment is added, so the enter animation does not run against an
        // unfinished layout. If the matching start call never comes, the transition never runs.
        supportPostponeEnterTransition();

        View startLearn = findViewById(R.id.fab_start_learn);
        // A layout without this button gets no click handling at all.
        if (startLearn != null) {
            startLearn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CategoryDetailsFragment fragment = getFragment();
                    // A click before the fragment or its view model exists is ignored.
                    if (fragment != null && fragment.getViewModel() != null) {
                        fragment.getViewModel()
                                .onStartLearnClicked();
                    }
                }
            });
        }

        // A layout without content_frame gets no fragment.
        if (findViewById(R.id.content_frame) != null) {
            // On recreation the restored fragment is reused.
            if (savedInstanceState != null) {
                return;
            }
            CategoryDetailsFragment fragment = new CategoryDetailsFragment();

            // Pass the intent extras on to the fragment
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                                       .add(R.id.content_frame, fragment)
                                       .commit();
        }
    }

    /**
     * Looked up each time, so a fragment restored after recreation is found as well.
     */
    private CategoryDetailsFragment getFragment() {
        return (CategoryDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_category_details;
    }

    @Override
    protected int getIcon() {
        return R.drawable.ic_learn_selective_white_outlined;
    }

    @Override
    protected int getTitleResource() {
        return R.string.drawer_learn;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();

        // Shows the logo and an up arrow beside the title. The title is then set again from
        // getTitleResource after the base setup.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);

        mActionBar.setTitle(getTitleResource());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes this screen like back does, with the return transition.
        if (item.getItemId() == android.R.id.home) {
            supportFinishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
