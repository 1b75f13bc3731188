/*
 * Shows answer statistics: a header with a multi-segment progress bar and counts of right, wrong
 * and unanswered questions, followed by a per-category list. The header views are built in
 * initView from result counts held by TileViewModel, with an optional advertisement header after
 * them. onInvalidate loads and orders the categories, and a background thread works out each
 * category's percentage for the current set code, dropping categories that report no data. The
 * filtered list is pushed to the adapter on the UI thread. beforeInvalidate and afterInvalidate
 * show and hide the action-bar spinner and attach the adapter.
 */
package ch.swift.engine.viewmodel;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.adapter.StatisticAdapter;
import ch.swift.engine.model.Category;
import ch.swift.engine.model.QuestionDao;
import ch.swift.engine.utility.Config;
import ch.swift.engine.view.MultiProcessBar;

import com.nastylion.itheorie.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StatisticViewModel extends TileViewModel<Category> {
	private StatisticAdapter mAdapter;
	private View mHeaderImage;
	private View mHeaderLayout;

	private TextView mRightAnswered;
	private TextView mRightAnsweredMultiple;
	private TextView mWrongAnswered;
	private TextView mWrongAnsweredMultiple;
	private TextView mNotAnswered;
	private MultiProcessBar mProcessBar;

	public StatisticViewModel(AActivity activity) {
		super(activity);
	}

	@Override
	protected void initView(View root) {
		super.initView(root);

		// The header views are inflated with a null parent, because the list view takes them as
		// headers. Headers appear in the order they are added: progress image, count table, then
		// an advertisement.
		mHeaderImage = LayoutInflater.from(mActivity).inflate(com.nastylion.itheorie.R.layout.ui_tile_header_statistic, null);

		mProcessBar = mHeaderImage.findViewById(R.id.progressBar);
		mProcessBar.setTextShown(true);

		// The progress bar and the text fields show the result counts as they are when initView
		// runs; nothing here refreshes them later.
		mProcessBar.setProgress(mResultCorrectAnsweredMultiple, mResultCorrectAnswered, mResultWrongAnswered, mResultWrongAnsweredMultiple, mTotalQuestions);

		updateHeaderView(mHeaderImage, com.nastylion.itheorie.R.string.success_title, com.nastylion.itheorie.R.drawable.intro_statistic);
		mListView.addHeaderView(mHeaderImage);

		mHeaderLayout = LayoutInflater.from(mActivity).inflate(com.nastylion.itheorie.R.layout.ui_statistic, null);
		mNotAnswered = (TextView) mHeaderLayout.findViewById(com.nastylion.itheorie.R.id.notAnswered);
		mRightAnswered = (TextView) mHeaderLayout.findViewById(com.nastylion.itheorie.R.id.rightAnswered);
		mWrongAnswered = (TextView) mHeaderLayout.findViewById(com.nastylion.itheorie.R.id.wrongAnswered);
		mWrongAnsweredMultiple = (TextView) mHeaderLayout.findViewById(com.nastylion.itheorie.R.id.wrongAnsweredMultiple);
		mRightAnsweredMultiple = (TextView) mHeaderLayout.findViewById(com.nastylion.itheorie.R.id.rightAnsweredMultiple);

		mRightAnswered.setText(String.valueOf(mResultCorrectAnswered));
		mWrongAnswered.setText(String.valueOf(mResultWrongAnswered));
		mNotAnswered.setText(String.valueOf(mResultNotAnswered));

		mWrongAnsweredMultiple.setText(String.valueOf(mResultWrongAnsweredMultiple));
		mRightAnsweredMultiple.setText(String.valueOf(mResultCorrectAnsweredMultiple));

		mListView.addHeaderView(mHeaderLayout);

		// When ads are enabled, a custom advertisement banner is preferred, and getBannerAd is the
		// fallback when none is available.
		if (Config.getInstance().getIsAdEnabled()) {
			View advertisementBanner = getAdvertisementBanner();
			if (advertisementBanner != null) {
				mListView.addHeaderView(advertisementBanner);
				initAdvertisementBanner(advertisementBanner);
			} else {
				mListView.addHeaderView(getBannerAd());
			}
		}

		mListView.invalidate();
	}

	@Override
	protected void initContent(View root) {
		super.initContent(root);

		calculateProcessBar();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onInvalidate() {
		try {
			initItemsAndAdapter();
		} catch (Exception ex) {
			ex.printStackTrace();
			// Rethrown unchecked because onInvalidate cannot declare checked exceptions, although
			// initItemsAndAdapter already catches its own errors.
			throw new RuntimeException(ex);
		}
	}

	@Override
	protected void beforeInvalidate() {
		getActivity().showActionbarProcessBarIndeterminate(true);
	}

	@Override
	protected void afterInvalidate() {
		// If no categories were found, mAdapter keeps its previous value, which can still be null
		// on the first load.
		setAdapter(mAdapter);
		getActivity().showActionbarProcessBarIndeterminate(false);
	}

	private void initItemsAndAdapter() throws Exception {
		try {

			mItems = getDatabaseHelper().getCategoryDao().getAll();

			// An empty or null result returns early, without building a new adapter.
			if (mItems == null || mItems.size() == 0) {
				return;
			}

			// Categories coded 98 and 99 always sort last, 98 before 99. Category 0 and all other
			// categories are ordered by their sort value. For example, codes 99, 5, 98 and 0 with
			// sort values 3, 2, 1 and 1 end up as 0 or 5 first by sort, then 98, then 99.
			Collections.sort(mItems, new Comparator<Category>() {
				@Override
				public int compare(Category lhs, Category rhs) {
					if ((lhs.getCode().equals("99") || lhs.getCode().equals("98") || lhs.getCode().equals("0"))) {

						if (lhs.getCode().equals("0")) {
							return (rhs.getCode().equals("99") || rhs.getCode().equals("98")) ? -1 : lhs.getSort().compareTo(rhs.getSort());
						} else if (rhs.getCode().equals("99") || rhs.getCode().equals("98")) {
							return lhs.getCode().compareTo(rhs.getCode());
						}
						return 1;
					} else if ((rhs.getCode().equals("99") || rhs.getCode().equals("98"))) {
						return -1;
					}

					return lhs.getSort().compareTo(rhs.getSort());
				}
			});

			mAdapter = new StatisticAdapter(getActivity(), com.nastylion.itheorie.R.layout.ui_tile_base, mItems, com.nastylion.itheorie.R.layout.ui_statistic_row);

			final QuestionDao questionDao = getDatabaseHelper().getQuestionDao();
			final String setCode = mApplication.getSetCode();

			// Percentages are computed off the UI thread, on a copy of mItems, so the adapter's
			// own list is not changed while the loop runs.
			new Thread() {
				@Override
				public void run() {
					final ArrayList<Category> items = new ArrayList<>(mItems);

					for(int i = 0; i < items.size(); i++) {
						Category category = items.get(i);
						if (category != null) {
							try {
								if (!category.updatePercentage(questionDao, setCode)) {
									// Categories whose update reports false are dropped, and
									// decrementing i keeps the next element from being skipped. A
									// category that throws stays in the list.
									items.remove(i--);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}

					// Items are handed to the adapter only on the UI thread, and the list is then
					// redrawn.
					if (mAdapter != null) {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									mAdapter.setItems(items);
									mAdapter.notifyDataSetChanged();
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						});
					}
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
			if (Config.getInstance().getIsLogging()) {
				Log.i("SQL Error", "" + ex.getLocalizedMessage());
			}
		}
	}

	/**
	 * Left empty, so this screen keeps whatever action bar subtitle is already shown.
	 */
	@Override
	protected void updateActionBarSubTitle() {

	}
}
