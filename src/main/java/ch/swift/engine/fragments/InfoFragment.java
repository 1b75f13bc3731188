/*
 * Shows the info screen: each view creation builds an InfoViewModel from the activity and the raw
 * argument bundle, then lets the base fragment inflate the info layout.
 */
package ch.swift.engine.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.viewmodel.BaseViewModel;
import ch.swift.engine.viewmodel.InfoViewModel;

import com.nastylion.itheorie.R;

public class InfoFragment extends AFragment
{
    private InfoViewModel mViewModel;

    @Override
    public BaseViewModel getViewModel()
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
        // The whole argument bundle is handed over; it is null if no arguments were set.
        mViewModel = new InfoViewModel((AActivity) getActivity(), getArguments());

        // If the base view creation throws, the error is printed and an empty View is returned, so
        // the screen comes up blank instead of crashing.
        try {
            return super.onCreateView(inflater, container, savedInstanceState);
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return new View(getContext());
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Cleared together with the view; a new model is built on the next onCreateView.
        mViewModel = null;
    }

    @Override
    public int getBannerText()
    {
        return 0;
    }

    @Override
    public int getBannerImage()
    {
        return 0;
    }

    @Override
    protected int getFragmentLayout()
    {
        return R.layout.fragment_info;
    }

    @Override
    public int getIcon()
    {
        return R.drawable.ic_help_selective;
    }

    @Override
    public int getIconActionbar()
    {
        return R.drawable.ic_help_white;
    }

    @Override
    public int getTitle()
    {
        return R.string.drawer_info;
    }
}
