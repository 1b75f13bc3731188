/*
 * Shows the details of one teacher. onCreate reads the teacher id from the arguments and builds a
 * TeacherDetailViewModel for it, and onDestroy drops that model. The remaining overrides supply
 * the layout, icon and title resources; the banner image and banner text are both 0.
 */
package ch.swift.engine.fragments;

import android.os.Bundle;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.viewmodel.TeacherDetailViewModel;

import com.nastylion.itheorie.R;

public class TeacherDetailFragment extends AFragment {

    private TeacherDetailViewModel mViewModel;


    @Override
    public TeacherDetailViewModel getViewModel(){
        return mViewModel;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be set before onCreate, or this call throws. A missing id key gives
        // 0, which is passed on unchanged.
        int teacher_id =  getArguments().getInt("id", 0);
        // The host activity must be an AActivity, or the cast throws.
        mViewModel = new TeacherDetailViewModel((AActivity) getActivity(), teacher_id);
    }


    @Override
    public void onDestroy(){
        super.onDestroy();

        mViewModel = null;
    }

    @Override
    public int getBannerImage() {
        return 0;
    }


    @Override
    public int getBannerText() {
        return 0;
    }


    @Override
    protected int getFragmentLayout(){
        return R.layout.fragment_teacher_details;
    }


    @Override
    public int getIcon() {
        return R.drawable.ic_fahrlehrer_outline_weiss;
    }


    @Override
    public int getIconActionbar(){
        return R.drawable.ic_fahrlehrer_outline_weiss;
    }


    @Override
    public int getTitle(){
        return R.string.drawer_teacher;
    }
}
