/*
 * Supplies pages to a ViewPager as QPagerFragments. Each fragment is registered with the shared
 * QActivityViewModel under its position when created, and removed from it before it is detached.
 */
package ch.swift.engine.adapter;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.ViewGroup;

import ch.swift.engine.fragments.QPagerFragment;
import ch.swift.engine.viewmodel.QActivityViewModel;

public class QViewPagerAdapter extends FragmentPagerAdapter {

    private final QActivityViewModel mActivityViewModel;
    private final Bundle mBundle;

    /**
     * Zero until setMaxFragment is called, so the pager shows no pages before then.
     */
    private int mMaxFragments = 0;

    public QViewPagerAdapter(FragmentManager fragmentManager, Bundle bundle, QActivityViewModel mActivityViewModel) {
        super(fragmentManager);
        this.mActivityViewModel = mActivityViewModel;
        this.mBundle = bundle;
    }

    @Override
    public synchronized QPagerFragment getItem(int position) {
        QPagerFragment fragment = new QPagerFragment(mActivityViewModel, position);

        // Every page gets the same Bundle instance as its arguments.
        fragment.setArguments(mBundle);

        mActivityViewModel.addFragment(fragment, position);

        return fragment;
    }

    @Override
    public synchronized void destroyItem(ViewGroup container, int position, Object object) {
        // Unregisters the page from the view model before the base class detaches the fragment.
        mActivityViewModel.removeFragment(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return mMaxFragments;
    }

    public void setMaxFragment(int max) {
        this.mMaxFragments = max;
        notifyDataSetChanged();
    }
}
