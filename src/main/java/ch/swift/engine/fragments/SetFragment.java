/*
 * Dialog fragment that inflates fragment_set_list and builds a new SetListViewModel around it in
 * each onCreateView, passing the host activity and itself. onResume, onPause and onDestroyView
 * then forward to that view model.
 */
package ch.swift.engine.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.viewmodel.SetListViewModel;

import com.nastylion.itheorie.R;

/**
 * Lists the question sets to choose or buy. Shown as a dialog, or placed into content_frame like a
 * screen. Its view model lives only as long as the view.
 */
public class SetFragment extends DialogFragment {

    /**
     * Null before the first onCreateView and after onDestroyView; the null checks in onResume and
     * onPause guard those windows.
     */
    private SetListViewModel mViewModel;

    public static SetFragment newInstance() {
        // Sets no arguments bundle.
        return new SetFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_list, container, false);

        // The host must be an AActivity, or this cast throws.
        mViewModel = new SetListViewModel((AActivity) getActivity(), this);
        mViewModel.setView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mViewModel != null) {
            mViewModel.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mViewModel != null) {
            mViewModel.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        // Here super.onDestroyView runs before the view model's onDestroy, the reverse of the
        // order in AFragment.
        super.onDestroyView();
        if (mViewModel != null) {
            mViewModel.onDestroy();
        }
        // getViewModel() returns null from here until the next onCreateView.
        mViewModel = null;
    }
}
