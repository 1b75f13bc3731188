/*
 * Hosts the category details screen. It builds a CategoryDetailsViewModel for the category id in
 * its arguments and lets the base fragment inflate its fixed layout. It sets no banner text,
 * banner image or title, returning 0 for each.
 */
package ch.swift.engine.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.viewmodel.CategoryDetailsViewModel;

import com.nastylion.itheorie.R;

public class CategoryDetailsFragment extends AFragment
{
    private CategoryDetailsViewModel mViewModel;

    @Override
    public void setArguments(Bundle args)
    {
        super.setArguments(args);
    }

    @Override
    public CategoryDetailsViewModel getViewModel()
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
        Bundle bundle = getArguments();

        // Arguments must be set before the view is created; a missing "id" key yields -1.
        mViewModel = new CategoryDetailsViewModel((AActivity) getActivity(), bundle.getInt("id", -1));

        // The view model is built before delegating, so getViewModel returns it from here until
        // onDestroyView clears it.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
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
        return R.layout.fragment_category_details;
    }

    @Override
    public int getIcon()
    {
        return R.drawable.ic_learn_selective_white_outlined;
    }

    @Override
    public int getIconActionbar()
    {
        return R.drawable.ic_learn_selective_white_outlined;
    }

    @Override
    public int getTitle()
    {
        return 0;
    }
}
