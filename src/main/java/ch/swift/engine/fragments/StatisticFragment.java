/*
 * Supplies the statistics screen to the AFragment base. It provides a StatisticViewModel, built in
 * onCreate and dropped in onDestroy, along with the layout, banner image, banner text, icons and
 * title resource ids that the base reads. getViewModel returns null before onCreate and after
 * onDestroy.
 */
package ch.swift.engine.fragments;

import android.os.Bundle;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.viewmodel.BaseViewModel;
import ch.swift.engine.viewmodel.StatisticViewModel;

import com.nastylion.itheorie.R;

public class StatisticFragment extends AFragment {

    private StatisticViewModel mViewModel;


    /**
     * Exposed as the base type BaseViewModel, so callers need a cast for statistic-specific calls.
     */
    @Override
    public BaseViewModel getViewModel() {
        return mViewModel;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate, before any view exists. The host activity must be an
        // AActivity, or the cast throws.
        mViewModel = new StatisticViewModel((AActivity) getActivity());
    }


    @Override
    public void onDestroy(){
        // The superclass teardown runs before the reference is dropped, so any use of getViewModel
        // inside it still sees the view model.
        super.onDestroy();

        mViewModel = null;
    }

    @Override
    public int getBannerImage(){
        return R.drawable.intro_statistic;
    }


    @Override
    public int getBannerText(){
        return R.string.intro_header_statistic;
    }


    @Override
    protected int getFragmentLayout(){
        return R.layout.fragment_statistic;
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_statistic_selective;
    }


    @Override
    public int getIconActionbar(){
        return R.drawable.ic_statistic_selective_white_outlined;
    }


    @Override
    public int getTitle(){
        return R.string.drawer_success;
    }
}
