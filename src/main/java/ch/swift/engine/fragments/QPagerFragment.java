/*
 * Hosts one question page. It builds a QViewModel or a QTestViewModel each time its view is
 * created, hands that view model the inflated question layout, and forwards attach, resume, pause
 * and destroy events to it. The question index and the shared QActivityViewModel come from the
 * two-argument constructor, and the learn or test mode comes from the arguments bundle, so both
 * must be in place before onCreateView. onDestroyView drops the view and the view model, and
 * onDestroy resets the index, mode and shared model to the values a new instance starts with.
 */
package ch.swift.engine.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.activity.QActivity;
import ch.swift.engine.viewmodel.QActivityViewModel;
import ch.swift.engine.viewmodel.QTestViewModel;
import ch.swift.engine.viewmodel.QViewModel;

import com.nastylion.itheorie.R;

public class QPagerFragment extends Fragment {

    /**
     * Inflated layout; set in onCreateView, and null before that and after onDestroyView.
     */
    private View mView;
    private QViewModel mViewModel;
    private AActivity mActivity;
    /**
     * Passed to each new view model as its test index; stays 0 when the no-argument constructor is
     * used.
     */
    private int mQuestionIndex = 0;
    /**
     * Picks the view model type, the title and the action-bar icon; only setArguments changes it
     * after construction.
     */
    private int mMode = QActivityViewModel.TYPE_LEARN;
    private QActivityViewModel mQActivityViewModel;


    public QPagerFragment() {
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an AActivity, or this cast throws.
        mActivity = (AActivity) activity;

        // The view model is built only in onCreateView, so on a first attach this is null and
        // nothing is forwarded.
        if(getViewModel() != null)
            getViewModel().onAttach();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A fresh view model is made on every view creation and replaces any earlier one.
        createViewModel();
        if(mView != null)
            createViewModel();

        // Inflated without a parent; the view model gets the view before the framework does.
        mView = getActivity().getLayoutInflater().inflate(getFragmentLayout(), null);
        getViewModel().setView(mView);
        return mView;
    }


    @Override
    public void onResume() {
        super.onResume();

        if(getViewModel() != null)
            getViewModel().onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
        if(getViewModel() != null)
            getViewModel().onPause();
    }


    @Override
    public void onDestroy(){
        // The view model is told first, while the fields are still set.
        if(getViewModel() != null)
            getViewModel().onDestroy();
        // An exception from the superclass teardown is printed and not rethrown, so the resets
        // below still run.
        try{
            super.onDestroy();
        }catch(Exception ex){
            ex.printStackTrace();
        }

        mQuestionIndex = 0;
        mMode = QActivityViewModel.TYPE_LEARN;
        mQActivityViewModel = null;
        mViewModel = null;
    }

    /**
     * No custom animation is built; all three arguments are ignored.
     */
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim){
        return null;
    }


    // Detaches drawable callbacks recursively so the view tree can be garbage collected
    private void unbindDrawables(View view) {

        if(view != null)  {

            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            // A group recurses into each of its children. An ImageView's own drawable is cleared
            // only when the view is not a group. Null views are skipped.
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
            }
            else if (view instanceof ImageView) {
                Drawable drawable = ((ImageView) view).getDrawable();
                if(drawable != null)
                    drawable.setCallback(null);
            }
        }
    }


    /**
     * Detaches the inflated view from its current parent, if it has one. Does nothing before
     * onCreateView or after onDestroyView, because mView is null then.
     */
    public void recycleView(){

        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null)
                parent.removeView(mView);
        }
    }


    public QPagerFragment(QActivityViewModel viewModel, int index){

        this();
        mQuestionIndex = index;
        mQActivityViewModel = viewModel;
    }



    @Override
    public void setArguments(Bundle args)
    {
        super.setArguments(args);
        // With null arguments, mMode keeps its current value. A bundle that holds TYPE_TEST under
        // BUNDLE_QUESTION_TYPE switches to test mode; a bundle without that key sets TYPE_LEARN.
        if(args != null){
            mMode = args.getInt(QActivityViewModel.BUNDLE_QUESTION_TYPE, QActivityViewModel.TYPE_LEARN);
        }
    }


    public QViewModel getViewModel(){
        return mViewModel;
    }

    public int getIconActionbar(){

        // Any mode other than test or learn yields 0.
        if(mMode == QActivityViewModel.TYPE_TEST)
            return R.drawable.ic_test_selective_white_outlined;
        else if(mMode == QActivityViewModel.TYPE_LEARN)
            return R.drawable.ic_learn_selective_white_outlined;
        return 0;
    }

    public int getBannerImage(){
        return 0;
    }

    public int getBannerText(){
        return 0;
    }

    public int getIcon() {
        return 0;
    }


    protected int getFragmentLayout(){
        return R.layout.fragment_question;
    }


    public int getTitle(){

        // Same mode mapping as getIconActionbar, but returning string resources.
        if(mMode == QActivityViewModel.TYPE_TEST)
            return R.string.drawer_test;
        else if(mMode == QActivityViewModel.TYPE_LEARN)
            return R.string.drawer_learn;
        return 0;
    }


    protected void createViewModel(){
        // The arguments decide the type. The index and the shared test are applied after
        // construction, and the test only when a shared model was given.
        mViewModel = createViewModel(getArguments());
        mViewModel.setTestIndex(mQuestionIndex);

        if(mQActivityViewModel != null) {
            mViewModel.setTest(mQActivityViewModel.getTest());
        }
    }


    @Override
    public void onDestroyView() {
        // Releases the view model, the drawable callbacks and the references, so getViewModel
        // returns null until the next onCreateView. The null checks in onResume and onPause depend
        // on this.
        super.onDestroyView();

        if(getViewModel() != null)
            getViewModel().onDestroy();

        unbindDrawables(mView);
        System.gc();

        mActivity = null;
        mView = null;
        mViewModel = null;
    }


    private QViewModel createViewModel(Bundle bundle){

        // Only a non-null bundle with a mode other than TYPE_LEARN yields a QTestViewModel. A null
        // bundle always yields a plain QViewModel, whatever the mode. Both need the host to be a
        // QActivity.
        if(bundle != null)
            if(mMode == QActivityViewModel.TYPE_LEARN)
                return new QViewModel((QActivity) getActivity(), bundle, mQActivityViewModel, this);
            else
                return new QTestViewModel((QActivity) getActivity(), bundle, mQActivityViewModel, this);

        return new QViewModel((QActivity) getActivity(), bundle, mQActivityViewModel, this);
    }
}
