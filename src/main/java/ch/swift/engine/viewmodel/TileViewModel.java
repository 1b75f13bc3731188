/*
 * Base for list screens that pair a ListView with a multi-part progress bar. initContent finds
 * both views in the layout, initView attaches the stored adapter, and the progress methods compute
 * counts and then draw them on the UI thread before updating the subclass's action bar subtitle.
 * Each adapter set through either setter is kept in mListViewAdapter, so a later initView can
 * reattach it.
 */
package ch.swift.engine.viewmodel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.view.EdgeEffectGridView;
import ch.swift.engine.view.MultiProcessBar;

import com.nastylion.itheorie.R;

import java.util.List;

public abstract class TileViewModel<T> extends BaseViewModel {

    protected ListView mListView;
    protected MultiProcessBar mProgressBar;
    protected List<T> mItems;

    /**
     * The adapter attached last, which initView reattaches.
     */
    protected ArrayAdapter mListViewAdapter;

    public TileViewModel(AActivity activity) {
        super(activity);
    }

    protected void initView(View view) {
        initAdvertisement();

        setAdapter(mListViewAdapter);
        updateTopProgressBarUI();
    }

    @Override
    protected void initContent(View view) {
        // Either view may be missing from the layout; its field then stays null and the methods
        // below skip it.
        if (view.findViewById(R.id.progressBar) != null) {
            View progressBarView = view.findViewById(R.id.progressBar);
            // Only a MultiProcessBar is kept, and another view type with this id is ignored.
            if (progressBarView instanceof MultiProcessBar) {
                mProgressBar = (MultiProcessBar) progressBarView;
            }
        }
        if (view.findViewById(com.nastylion.itheorie.R.id.list) != null) {
            mListView = (ListView) view.findViewById(com.nastylion.itheorie.R.id.list);
        }

        updateTopProgressBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTopProgressBar();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mListView != null) {
            try {
                mListView.setOnScrollListener(null);
                mListView.setAdapter(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts to the UI thread, so it may be called from a background thread; a null adapter or a
     * missing list leaves everything unchanged.
     */
    public void setAdapter(final ArrayAdapter adapter) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null && mListView != null) {
                    mListViewAdapter = adapter;
                    mListView.setAdapter(mListViewAdapter);

                }
            }
        });
    }

    /**
     * Runs on the calling thread; unlike setAdapter it accepts null, and it does nothing when the
     * same adapter is already set.
     */
    public void setAdapterUIThread(ArrayAdapter newAdapter) {
        if (mListViewAdapter != newAdapter) {
            mListViewAdapter = newAdapter;
            if (mListView != null) {
                mListView.setAdapter(mListViewAdapter);
            }
        }
    }

    protected abstract void updateActionBarSubTitle();


    //-- Progress counter -----------------------------------------------------------------------------------------------------------
    protected synchronized void updateTopProgressBar() {
        // The counts are computed on the calling thread and drawn later on the UI thread; both
        // methods lock this object, so the drawing waits for any calculation in progress.
        calculateProcessBar();
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                updateTopProgressBarUI();
            }
        });
    }

    public synchronized void updateTopProgressBarUI() {
        if (mProgressBar != null) {
            mProgressBar.setProgress(mResultCorrectAnsweredMultiple, mResultCorrectAnswered, mResultWrongAnswered, mResultWrongAnsweredMultiple, mTotalQuestions);
        }
        // The subtitle is updated even when no progress bar exists.
        updateActionBarSubTitle();
    }

    public void setGridHeight(EdgeEffectGridView gridView) {

        ListAdapter gridAdapter = gridView.getAdapter();
        if (gridAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // Two items per row: the first item of each row gives the row's height.
        for (int i = 0; i < gridAdapter.getCount(); i += 2) {
            View listItem = gridAdapter.getView(i, null, gridView);
            // A measure spec of 0 means unspecified, so each item takes its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // The rows' heights plus one medium gap between rows. Five 100 px items with an 8 px gap
        // make three rows: 300 + 8 * 2 = 316.
        params.height = (int) (totalHeight + getActivity().getResources().getDimension(com.nastylion.itheorie.R.dimen.dist_medium) * ((gridAdapter.getCount() + 1) / 2 - 1));
        gridView.setLayoutParams(params);
    }
}
