/*
 * Shows the licence code screen and closes the keyboard on its password field when paused. The
 * view model receives an optional voucher taken from the arguments, and the base fragment inflates
 * the licence layout. The model lives from onCreateView until onDestroyView.
 */
package ch.swift.engine.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.utility.ImeUtil;
import ch.swift.engine.viewmodel.LicenceViewModel;

import com.nastylion.itheorie.R;

public class LicenceFragment extends AFragment
{
    private LicenceViewModel mViewModel;

    @Override
    public void setArguments(Bundle args)
    {
        super.setArguments(args);
    }

    @Override
    public LicenceViewModel getViewModel()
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
        String voucher = null;
        // Arguments are optional here; without them, or without a "PARAM_VOUCHER" entry, the view
        // model gets a null voucher.
        if (getArguments() != null) voucher = getArguments().getString("PARAM_VOUCHER", null);
        mViewModel = new LicenceViewModel((AActivity) getActivity(), voucher);
        
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        mViewModel = null;
    }

    @Override
    public void onPause()
    {
        // Guarded so that a missing view or password field skips the keyboard call; the view found
        // must be an EditText for the cast.
        if (getView() != null && getView().findViewById(R.id.password) != null)
        {
            // Close keyboard
            ImeUtil.closeKeyboard((EditText) getView().findViewById(R.id.password));
        }

        super.onPause();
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
        return R.layout.fragment_licence;
    }

    @Override
    public int getIcon()
    {
        return R.drawable.ic_launcher;
    }

    @Override
    public int getIconActionbar()
    {
        return R.drawable.ic_launcher;
    }

    @Override
    public int getTitle()
    {
        return R.string.license_menu_code;
    }
}
