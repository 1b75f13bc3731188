/*
 * Supplies the price screen to the AFragment base: a PriceViewModel made in onCreateView, the
 * layout id, banner image and text, two icons and the title.
 */
package ch.swift.engine.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.viewmodel.BaseViewModel;
import ch.swift.engine.viewmodel.PriceViewModel;

import com.nastylion.itheorie.R;

public class PricesFragment extends AFragment {

    private PriceViewModel mViewModel;

    @Override
    public BaseViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created before super.onCreateView, so getViewModel already returns it while the base
        // builds the view.
        mViewModel = new PriceViewModel((AActivity) getActivity());
        View view = super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }


    @Override
    public int getBannerImage() {
        return R.drawable.intro_price;
    }

    @Override
    public int getBannerText() {
        return R.string.intro_header_price;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released with the view; getViewModel returns null until onCreateView runs again.
        mViewModel = null;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_price;
    }


    @Override
    public int getIcon() {
        return R.drawable.ic_price_selective;
    }

    @Override
    public int getIconActionbar() {
        return R.drawable.ic_price_selective_white_outlined;
    }

    @Override
    public int getTitle() {
        return R.string.drawer_price;
    }
}
