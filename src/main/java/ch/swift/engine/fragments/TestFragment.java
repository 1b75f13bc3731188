/*
 * Supplies the test start screen to the AFragment base. A TestViewModel lives from onCreate to
 * onDestroy, and newTest asks it to start the question activity. The other overrides return the
 * banner, layout, icon and title resources.
 */
package ch.swift.engine.fragments;

import android.os.Bundle;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.viewmodel.BaseViewModel;
import ch.swift.engine.viewmodel.TestViewModel;

import com.nastylion.itheorie.R;

public class TestFragment extends AFragment {

    private TestViewModel mViewModel;


    @Override
    public BaseViewModel getViewModel() {
        return mViewModel;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mViewModel =  new TestViewModel((AActivity) getActivity());
    }


    @Override
    public void onDestroy(){
        super.onDestroy();

        mViewModel = null;
    }


    /**
     * Passes 0 to startQuestionActivity. Before onCreate or after onDestroy the view model is
     * null, and this call does nothing.
     */
    public void newTest(){
        if(mViewModel != null)
            mViewModel.startQuestionActivity(0);
    }


    @Override
    public int getBannerImage(){
        return R.drawable.intro_test;
    }


    @Override
    public int getBannerText(){
        return R.string.intro_header_test;
    }


    @Override
    protected int getFragmentLayout(){
        return R.layout.fragment_test;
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
        return R.string.drawer_test;
    }
}
