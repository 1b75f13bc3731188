/*
 * Shows the result of one test. onCreate reads the test id and two flags from the arguments and
 * builds a TestResultViewModel from them. If there are no arguments, it finishes the host activity
 * and builds no model. onDestroy drops the model, and the remaining overrides supply the layout,
 * icon and title; the banner image and banner text are both 0.
 */
package ch.swift.engine.fragments;

import android.os.Bundle;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.viewmodel.TestResultViewModel;

import com.nastylion.itheorie.R;

public class TestResultFragment extends AFragment {

    private TestResultViewModel mViewModel;


    @Override
    public TestResultViewModel getViewModel() {
        return mViewModel;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing keys fall back to the defaults below: id 0, and both flags false.
        final Bundle args = getArguments();
        if (args != null) {
            final int testId = args.getInt("id", 0);
            final boolean isReshownResult = args.getBoolean("RESHOWN", false);
            final boolean testStartedInApplication = args.getBoolean("BUNDLE_TEST_IN_APPLICATION", false);
            // The host activity must be an AActivity, or the cast throws.
            mViewModel =  new TestResultViewModel((AActivity) getActivity(), testId, isReshownResult, testStartedInApplication);
        }
        else if (getActivity() != null)
            getActivity().finish();
    }


    @Override
    public void onDestroy(){
        super.onDestroy();
        // The reference is dropped after the superclass teardown, matching the other fragments.
        mViewModel = null;
    }


    @Override
    public int getBannerImage(){
        return 0;
    }


    @Override
    public int getBannerText(){
        return 0;
    }


    @Override
    protected int getFragmentLayout(){
        return R.layout.fragment_test_result;
    }


    @Override
    public int getIcon() {
        return R.drawable.ic_test_selective;
    }


    @Override
    public int getIconActionbar(){
        return R.drawable.ic_test_selective_white_outlined;
    }


    @Override
    public int getTitle(){
        return R.string.result_test_result_screen_title;
    }
}
