/*
 * Shows the learning screen. A LearnViewModel bound to the hosting activity is built on each view
 * creation and dropped when the view is destroyed, while the base fragment inflates the learn
 * layout. Unlike the other fragments here it always supplies a banner image.
 */
package ch.swift.engine.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.utility.Config;
import ch.swift.engine.viewmodel.LearnViewModel;

import com.nastylion.itheorie.R;

public class LearnFragment extends AFragment
{
    private LearnViewModel mViewModel;

    @Override
    public LearnViewModel getViewModel()
    {
        return mViewModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Created before delegating, so getViewModel is non-null from the base view creation
        // onward.
        mViewModel = new LearnViewModel((AActivity) getActivity());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        mViewModel = null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public int getBannerText()
    {
        // The banner header text is shown only when the global config enables it; otherwise 0 is
        // returned.
        if (Config.getInstance().isShowTitleLearnFragment()) return R.string.intro_header_learn;

        return 0;
    }

    @Override
    public int getBannerImage()
    {
        return R.drawable.intro_learn;
    }

    @Override
    protected int getFragmentLayout()
    {
        return R.layout.fragment_learn;
    }

    @Override
    public int getIcon()
    {
        return R.drawable.ic_learn_selective;
    }

    @Override
    public int getIconActionbar()
    {
        return R.drawable.ic_learn_selective_white_outlined;
    }

    @Override
    public int getTitle()
    {
        return R.string.drawer_learn;
    }
}
