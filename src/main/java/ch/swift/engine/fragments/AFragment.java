/*
 * Abstract fragment whose subclasses name a layout, a view model, and resource ids for the title,
 * tab icon, action bar icon and banner. Each lifecycle step reaches the view model only while
 * getViewModel() returns non-null, so a subclass without one still works as a plain fragment.
 */
package ch.swift.engine.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ch.swift.engine.viewmodel.BaseViewModel;

/**
 * Base of the tab and detail fragments. It inflates getFragmentLayout(), hands the view to the
 * view model and forwards the lifecycle to it.
 */
public abstract class AFragment extends Fragment {

    protected abstract int getFragmentLayout();

    /**
     * Called twice per callback, once to test and once to use, so it should keep returning the
     * same instance.
     */
    public abstract BaseViewModel getViewModel();

    public abstract int getTitle();

    public abstract int getIcon();

    public abstract int getIconActionbar();

    public abstract int getBannerImage();

    public abstract int getBannerText();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(getFragmentLayout(), container, false);
        if (getViewModel() != null)
            getViewModel().setView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getViewModel() != null)
            getViewModel().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getViewModel() != null)
            getViewModel().onPause();
    }

    @Override
    public void onDestroyView() {
        // Forwards before super, while the view still exists; the other callbacks call super
        // first.
        if (getViewModel() != null)
            getViewModel().onDestroy();
        super.onDestroyView();
    }
}
