/*
 * Drives a ViewPager with platform fragments. Adds, attaches and detaches from instantiateItem and
 * destroyItem are batched into one transaction, which finishUpdate commits and runs at once.
 * setPrimaryItem moves menu visibility and the user-visible hint to the current page's fragment,
 * and every other fragment returned here starts with both turned off. Subclasses supply new
 * fragments through getItem and may override getItemId; no pager state is saved or restored.
 */
package ch.swift.engine.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import ch.swift.engine.utility.Config;

public abstract class FragmentPagerAdapter extends PagerAdapter {
    private static final String TAG = "FragmentPagerAdapter";
    /**
     * Static, so each new adapter overwrites the logging switch for all instances with the current
     * Config value.
     */
    private static boolean DEBUG;

    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction = null;
    private Fragment mCurrentPrimaryItem = null;

    public FragmentPagerAdapter(FragmentManager fm) {
        DEBUG = Config.getInstance().getIsLogging();
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    public long getItemId(int position) {
        return position;
    }

    public void startUpdate(ViewGroup container) {
    }

    public Object instantiateItem(ViewGroup container, int position) {
        // Reuses the open transaction so all page changes of one update pass are committed
        // together in finishUpdate.
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        final long itemId = getItemId(position);

        // Do we already have this fragment?
        Fragment fragment = mFragmentManager.findFragmentByTag(String.valueOf(itemId));
        // A fragment already tagged with the id as text is only reattached; otherwise a new one is
        // added under the name from makeFragmentName.
        if (fragment != null) {
            if (DEBUG) Log.v(TAG, "Attaching item #" + itemId + ": f=" + fragment);
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            if (DEBUG) Log.v(TAG, "Adding item #" + itemId + ": f=" + fragment);
            mCurTransaction.add(container.getId(), fragment,
                    makeFragmentName(container.getId(), itemId));
        }
        // Only the primary page may show its menu or be hinted as visible.
        if (fragment != mCurrentPrimaryItem && fragment != null) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        if (DEBUG) Log.v(TAG, "Detaching item #" + getItemId(position) + ": f=" + object
                + " v=" + ((Fragment)object).getView());
        // Detaching keeps the fragment in the manager with its view torn down, rather than
        // removing it.
        mCurTransaction.detach((Fragment)object);
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment)object;
        // Exceptions from the visibility calls are printed and ignored, and the new fragment is
        // still recorded as primary.
        if (fragment != mCurrentPrimaryItem) {
            try {
                if (mCurrentPrimaryItem != null) {
                    mCurrentPrimaryItem.setMenuVisibility(false);
                    mCurrentPrimaryItem.setUserVisibleHint(false);
                }
                if (fragment != null) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            mCurrentPrimaryItem = fragment;
        }
    }

    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            try {
                // Commits even after state was saved, then runs pending transactions at once, so
                // page views exist before the pager matches them in isViewFromObject.
                mCurTransaction.commitAllowingStateLoss();
                mCurTransaction = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mFragmentManager.executePendingTransactions();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment)object).getView() == view;
    }

    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Example: container id 5 and item id 2 give android:switcher:5:2.
     */
    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }
}
