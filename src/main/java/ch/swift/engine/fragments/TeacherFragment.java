/*
 * Supplies the teacher listing screen to the AFragment base: a TeacherViewModel built from the
 * host activity, plus the banner, layout, icon and title resource ids. The action-bar icon and the
 * title match those of TeacherDetailFragment, while the banner and the drawer icon are its own.
 */
package ch.swift.engine.fragments;

import android.os.Bundle;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.viewmodel.BaseViewModel;
import ch.swift.engine.viewmodel.TeacherViewModel;

import com.nastylion.itheorie.R;

public class TeacherFragment extends AFragment {

    private TeacherViewModel mViewModel;


    @Override
    public BaseViewModel getViewModel() {
        return mViewModel;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate from the host activity, which must be an AActivity.
        // getViewModel returns null before this and after onDestroy.
        mViewModel =  new TeacherViewModel((AActivity) getActivity());
    }


    @Override
    public void onDestroy(){
        // The superclass teardown runs first; after that, getViewModel returns null.
        super.onDestroy();

        mViewModel = null;
    }


    @Override
    public int getBannerImage(){
        return R.drawable.intro_learncoach;
    }


    @Override
    public int getBannerText(){
        return R.string.intro_header_teacher;
    }


    @Override
    protected int getFragmentLayout(){
        return R.layout.fragment_teacher;
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_teacher_selective;
    }


    /**
     * Uses the same outlined teacher drawable as TeacherDetailFragment, not the selective drawer
     * icon.
     */
    @Override
    public int getIconActionbar(){
        return R.drawable.ic_fahrlehrer_outline_weiss;
    }


    @Override
    public int getTitle(){
        return R.string.drawer_teacher;
    }
}
