/*
 * Builds the list of main-screen fragments once per activity and swaps the selected one into
 * R.id.content_frame of that activity's FragmentManager. selectFragment maps a position to a
 * fragment from the list, creates the preferences screen lazily and keeps it apart from the list,
 * and records the position only when the transaction was issued. onPause and onResume use that
 * recorded position to take the current fragment out and put it back. The showFragment methods
 * replace the content without touching the selection, and a SetFragment shown this way is tagged
 * so isSetListShown can find it.
 */
package ch.swift.engine.provider;

import android.transition.TransitionInflater;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.fragments.AFragment;
import ch.swift.engine.fragments.LearnFragment;
import ch.swift.engine.fragments.PreferencesFragment;
import ch.swift.engine.fragments.SetFragment;
import ch.swift.engine.fragments.StatisticFragment;
import ch.swift.engine.fragments.TeacherFragment;
import ch.swift.engine.fragments.TestFragment;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.StaticUtil;
import ch.swift.engine.viewmodel.BaseViewModel;

import com.nastylion.itheorie.R;

import java.util.Vector;

public class FragmentProvider {
    // Indexes
    public static final int FRAGMENT_LEARN = 0;
    public static final int FRAGMENT_TEST = 1;
    public static final int FRAGMENT_STATISTIC = 2;
    public static final int FRAGMENT_TEACHER = 3;
    public static final int FRAGMENT_PREFERENCE = 4;
    /**
     * -1 until a selectFragment call succeeds; getFragment returns null for it, so onPause and
     * refreshAds do nothing before then.
     */
    private int mSelectedPosition = -1;

    private Vector<AFragment> mFragments;
    private FragmentManager mFragmentManager;
    private PreferencesFragment mPreferenceFragment;
    private AFragment mFragmentRemoved;
    private AActivity mActivity;

    public FragmentProvider(AActivity activity) {
        this.mActivity = activity;
        mFragmentManager = activity.getSupportFragmentManager();
        initFragments();
    }

    private void initFragments() {
        Vector<AFragment> fragments = new Vector<AFragment>();
        // Add fragments in given order
        fragments.add(new LearnFragment());
        fragments.add(new TestFragment());
        fragments.add(new StatisticFragment());
        // Without the teacher screen the list has three entries, so position FRAGMENT_TEACHER
        // finds no fragment and selectFragment returns false for it.
        if (Config.getInstance().isTeacherEnabled()) {
            fragments.add(new TeacherFragment());
        }

        mFragments = fragments;
    }

    public boolean selectFragment(int position) {
        // Position 6 never shows a fragment; the cast requires the activity to be a HomeActivity,
        // otherwise it throws ClassCastException.
        if (position == 6) {
            if (((HomeActivity) mActivity).isDemo()) {
                BaseViewModel.showDemoDialog(mActivity);
            }
            return false;
        }

        Fragment fragment = getFragment(position);
        // The list holds at most four fragments, so index 4 is always outside it and getFragment
        // returns null here before the cached preferences fragment is used.
        if (position == FRAGMENT_PREFERENCE) {
            // Special case: PreferencesFragment is kept and reused
            fragment = mPreferenceFragment;
            if (fragment == null) {
                fragment = mPreferenceFragment = new PreferencesFragment();
            }
        }
        if (fragment == null || mFragmentManager == null) {
            return false;
        }

        if (StaticUtil.hasLollipop()) {
            fragment.setExitTransition(TransitionInflater.from(mActivity)
                    .inflateTransition(R.transition.fragment_transition));
        }
        // commitAllowingStateLoss lets the replace go through even after the activity state was
        // saved; if it throws, the previous selection stays recorded.
        try {
            mFragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        mSelectedPosition = position;
        return true;
    }

    public void showFragment(AFragment fragment) {
        mFragmentManager.beginTransaction()
                .replace(R.id.content_frame, fragment).commitAllowingStateLoss();
    }

    /**
     * Tags the fragment with its class name, which is the key isSetListShown looks up.
     */
    public void showFragment(SetFragment fragment) {
        mFragmentManager.beginTransaction()
                .replace(R.id.content_frame, fragment, SetFragment.class.getName())
                .commitAllowingStateLoss();
    }

    public void onPause() {
        // Remove the current fragment while paused, it is added again in onResume. The
        // preferences screen, or no selection yet, has none here and stays as it is.
        mFragmentRemoved = getFragment(mSelectedPosition);
        if (mFragmentRemoved != null) {
            mFragmentManager.beginTransaction()
                    .remove(mFragmentRemoved)
                    .commit();
        }
    }

    public void onResume() {
        if (mFragmentRemoved != null && !mFragmentRemoved.isAdded()) {
            // Reapply fragment
            mFragmentManager.beginTransaction().add(R.id.content_frame, mFragmentRemoved).commit();
            mFragmentRemoved = null;
        }
    }

    public boolean isSetListShown() {
        return mFragmentManager.findFragmentByTag(SetFragment.class.getName()) != null;
    }

    public Vector<AFragment> getFragments() {
        return mFragments;
    }

    public AFragment getFragment(int position) {
        if (position >= 0 && position < mFragments.size()) {
            return mFragments.get(position);
        }
        return null;
    }

    /**
     * Returns the fragment's title resource id, or 0 for a position outside the list, such as the
     * preferences index.
     */
    public int getString(int position) {
        AFragment fragment = getFragment(position);
        if (fragment != null) {
            return fragment.getTitle();
        }
        return 0;
    }

    public int getIcon(int position) {
        AFragment fragment = getFragment(position);
        if (fragment != null) {
            return fragment.getIcon();
        }
        return 0;
    }

    public int getSize() {
        if (mFragments != null) {
            return mFragments.size();
        }
        return 0;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public PreferencesFragment getPreferenceFragment() {
        return mPreferenceFragment;
    }

    public void refreshAds() {
        // Ads are refreshed only through the view model of the selected list fragment; the
        // preferences screen is not in the list, so it is skipped.
        if (!Config.getInstance().getIsAdEnabled()) {
            return;
        }
        if (mFragments != null && mSelectedPosition >= 0 && mSelectedPosition < mFragments.size()) {
            AFragment fragment = mFragments.get(mSelectedPosition);
            if (fragment != null) {
                BaseViewModel model = fragment.getViewModel();
                if (model != null) {
                    model.refreshAds();
                }
            }
        }
    }
}
