/*
 * Shows one category's statistics as four tappable rows with pie charts, a progress bar, a title
 * and a blurred header image, and starts a learning session for the tapped row. Loading the
 * category fills mCategory and mItemList, and updateViews then copies both into the views, so a
 * load must come before a view update. The header image is built and cached on a background
 * thread, and the views are updated on the UI thread. Each row click goes through onItemClicked,
 * which maps the row index to a learn mode passed to QActivity.
 */
package ch.swift.engine.viewmodel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.palette.graphics.Palette;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.activity.QActivity;
import ch.swift.engine.model.Category;
import ch.swift.engine.utility.AnimationFactory;
import ch.swift.engine.utility.Blur;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.DiskBitmapCache;
import ch.swift.engine.utility.LUtils;
import ch.swift.engine.utility.StaticUtil;
import ch.swift.engine.view.MultiProcessBar;
import ch.swift.engine.view.chart.PieChart;

import com.nastylion.itheorie.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves both as the click listener for the four row views and as an AdapterView item listener,
 * and both routes end in onItemClicked.
 */
public class CategoryDetailsViewModel extends BaseViewModel implements AdapterView.OnItemClickListener, View.OnClickListener {

	public static final String TRANSITION_IMAGE = "TRANSITION_IMAGE";
	public boolean mBackGroundImageSet;
	private int mCategoryId;
	private Category mCategory;
	private final Handler mHandler = new Handler();

    private int headerViewCount;
	private boolean mPaused;
	private boolean mShowAdOnResume;

	private ImageView mIcon;
	private TextView mTitle;

	private View mTextLayout;
	private ImageView mBackgroundImage;
	private boolean noNetworkDialogShown;
	private MultiProcessBar mProcessBar;
	/**
	 * Rows in the fixed order ALL, NOT_ANSWERD, RIGHT, WRONG; updateViews and onItemClicked depend
	 * on this index order.
	 */
	private List<CategoryDetails> mItemList;

	private View mRow1;
	private View mRow2;
	private View mRow3;
	private View mRow4;

	// color codes
	private final int mColorNotActive;
	private final int mColorGreyLight;
	private final int mColorOrange;
	private final int mColorRed;
	private final int mColorGreen;
	private final int mColorDarkGreen;

	public CategoryDetailsViewModel(AActivity activity, int categoryId) {
		super(activity);
		mCategoryId = categoryId;

		mColorNotActive = mActivity.getResources().getColor(R.color.transparent_white);
		mColorGreyLight = getActivity().getResources().getColor(R.color.background_grey);
		mColorOrange = getActivity().getResources().getColor(R.color.background_orange);
		mColorRed = getActivity().getResources().getColor(R.color.background_red);
		mColorGreen = getActivity().getResources().getColor(R.color.background_green);
		mColorDarkGreen = getActivity().getResources().getColor(R.color.background_green_dark);
	}

	public static class CategoryDetails {
		public String text;
		public int value;
		public MultiProcessBar.TempPercentHolder percentage;
		public enum TYPE {ALL, NOT_ANSWERD, WRONG, RIGHT}
		public TYPE type;
	}

    /**
     * Builds the four detail rows from one percentage holder, all sharing that holder, and stores
     * them in mItemList. For a null holder it returns an empty list and leaves mItemList as it
     * was. Example: with 5 single and 2 multiple correct answers, the RIGHT row gets the value 7.
     */
    private List<CategoryDetails> getItems(MultiProcessBar.TempPercentHolder percentage) {
        List<CategoryDetails> categoryDetailList = new ArrayList<CategoryDetails>();
        if (percentage == null) {
            return categoryDetailList;
        }

        CategoryDetails row1 = new CategoryDetails();
        row1.text = getString(R.string.category_details_all_questions);
        row1.value = percentage.mTotalQuestions;
        row1.percentage = percentage;
        row1.type = CategoryDetails.TYPE.ALL;
        categoryDetailList.add(row1);

        CategoryDetails row2 = new CategoryDetails();
        row2.text = getString(R.string.category_details_unanswered_questions);
        row2.value = percentage.getNotAnsweredQuestions();
        row2.percentage = percentage;
        row2.type = CategoryDetails.TYPE.NOT_ANSWERD;
        categoryDetailList.add(row2);

        CategoryDetails row3 = new CategoryDetails();
        row3.text = getString(R.string.category_details_right_questions);
        row3.value = percentage.mResultCorrectAnswered + percentage.mResultCorrectAnsweredMultiple;
        row3.percentage = percentage;
        row3.type = CategoryDetails.TYPE.RIGHT;
        categoryDetailList.add(row3);

        CategoryDetails row4 = new CategoryDetails();
        row4.text = getString(R.string.category_details_wrong_questions);
        row4.value = percentage.mResultWrongAnswered + percentage.mResultWrongAnsweredMultiple;
        row4.percentage = percentage;
        row4.type = CategoryDetails.TYPE.WRONG;
        categoryDetailList.add(row4);
        mItemList = categoryDetailList;
        return categoryDetailList;
    }

	@Override
	protected void initView(View view) {
		findViews(view);
	}

	@Override
	protected void initContent(View view) {
		// A failed database query closes the screen, since nothing can be shown without the
		// category.
		if (!loadCategory()) {
			mActivity.finish(); // only if load fails!
		}
	}

	@Override
	protected void onInvalidate() {
		// Reloads the category and rebuilds the rows, so that changed answer counts show up when
		// afterInvalidate redraws the views.
		loadCategory();
	}

	@Override
	protected void afterInvalidate() {
		updateViews();
	}

	@Override
	public void setView(View view) {
		super.setView(view);
	}

	@Override
	public void onResume() {
		// Cleared before the super call and set only after it in onPause, so the flag reads as
		// paused only once the base class has finished pausing.
		mPaused = false;
		super.onResume();

		if (mShowAdOnResume) {
			mShowAdOnResume = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mPaused = true;
	}



	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clearing each row's listener drops the rows' references to this view model once the
		// screen is destroyed.
		if (mRow4 != null) {
			mRow4.setOnClickListener(null);
		}
		if (mRow3 != null) {
			mRow3.setOnClickListener(null);
		}
		if (mRow2 != null) {
			mRow2.setOnClickListener(null);
		}
		if (mRow1 != null) {
			mRow1.setOnClickListener(null);
		}
	}

	/**
	 * Looks up all views and wires the rows to this listener; the rows must exist in the layout,
	 * because setOnClickListener is called on them without a null check.
	 */
	private void findViews(View view) {
		mIcon = (ImageView) view.findViewById(com.nastylion.itheorie.R.id.icon);
		mTextLayout = view.findViewById(R.id.listlayout);

		// header text layout
		mBackgroundImage = (ImageView) view.findViewById(R.id.backgroundimage);
		mTitle = (TextView) view.findViewById(R.id.headertitle);

		mProcessBar = (MultiProcessBar) view.findViewById(com.nastylion.itheorie.R.id.progressBar);

		// rows
		mRow1 = view.findViewById(R.id.row_1);
		mRow2 = view.findViewById(R.id.row_2);
		mRow3 = view.findViewById(R.id.row_3);
		mRow4 = view.findViewById(R.id.row_4);

		mRow1.setOnClickListener(this);
		mRow2.setOnClickListener(this);
		mRow3.setOnClickListener(this);
		mRow4.setOnClickListener(this);


		// The header text is filled with the configured learn length.
		String headerTextString = String.format(getString(R.string.category_details_learnpackage), String.valueOf(Config.getInstance().getLearnLength()));
		((TextView) view.findViewById(R.id.headertext)).setText(headerTextString);

		// Called here so the views show the data that initContent loaded, and the background blur
		// starts once the views exist.
		updateViews();
		updateBlurredBackground();
	}


	private void updateViews() {
		// A null category cannot be shown, so the else branch closes the activity instead.
		if (mCategory != null) {
			if (mIcon != null) {
				// Gives the icon the shared-element name that the entering transition uses.
				ViewCompat.setTransitionName(mIcon, TRANSITION_IMAGE);
				mApplication.getPicasso().load(mCategory.getIconResource().intValue()).noFade().into(mIcon);
			}

			if (mTitle != null) {
				mTitle.setText(mCategory.getName(getActivity()));
			}

			if (mProcessBar != null) {
				mProcessBar.setTextShown(false);
				mProcessBar.setProgress(mCategory.getPercentageHolder());
			} else {
				Log.e("DEBUG", "Cant refresh Progressbar CategorieDetails");
			}

			if (mItemList != null) {
				// The index picks the row view, so the first four items go to rows 1 to 4 and any
				// extra items are skipped.
				for (int i = 0; i < mItemList.size(); i++) {
					CategoryDetails cDetails = mItemList.get(i);
					switch (i) {
						case 0:
							updateRow(mRow1, cDetails);
							break;
						case 1:
							updateRow(mRow2, cDetails);
							break;
						case 2:
							updateRow(mRow3, cDetails);
							break;
						case 3:
							updateRow(mRow4, cDetails);
							break;
					}
				}
			}
			if (mTextLayout != null) {
				mTextLayout.setVisibility(View.VISIBLE);
			}
		} else {
			log("Error category is null");
			getActivity().finish();
		}
	}


	/**
	 * Queries the category by id, recomputes its percentages for the application's set code and
	 * rebuilds the detail rows. Returns false only on SQLException.
	 */
	private boolean loadCategory() {
        boolean result;
		try {
			// load category
            result = true;
			mCategory = getDatabaseHelper().getCategoryDao().queryForId(mCategoryId);
			mCategory.updatePercentage(getDatabaseHelper().getQuestionDao(), mApplication.getSetCode());

            // create detail rows
			getItems(mCategory.getPercentageHolder());
		} catch (SQLException e) {
			e.printStackTrace();
            result = false;
		}
        return result;
	}

	/**
	 * Create background image from category-image
	 */
	public void updateBlurredBackground() {
		// Runs at most once per view model because of the flag, which is set when the worker
		// thread starts. Below Honeycomb no image is built and only the postponed transition is
		// released.
		if (!mBackGroundImageSet) {
			if (StaticUtil.hasHoneycomb()) {
				new Thread() {
					public void run() {
						mBackGroundImageSet = true;
						Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
						Thread.yield();
						// One cache entry per category id, so the blur is computed only the first
						// time a category's screen is opened.
						final String cacheKey = "Cat_Img_Overview_" + mCategory.getId();
						DiskBitmapCache diskCache = mApplication.getDiskCache();
						Bitmap bitmJpg = diskCache.getBitmap(cacheKey);
						// not cached yet: build it from the category icon
						if (bitmJpg == null) {
							BitmapFactory.Options options = new BitmapFactory.Options();
							Bitmap mutableBitmapOriginalIcon = BitmapFactory.decodeResource(mActivity.getResources(), mCategory.getIconResource().intValue(), options);
							// calculate center form image
							final int originalWidth = mutableBitmapOriginalIcon.getWidth();
							final int originalHeight = mutableBitmapOriginalIcon.getHeight();

							// Crops the middle third of the icon. Example: for a 300 by 300 icon,
							// startX and startY are 99 and the crop is 102 by 102.
							int startX = (int) (originalWidth * 0.33f);
							int startY = (int) (originalHeight * 0.33f);

							Bitmap mutableBitmapCrop = Bitmap.createBitmap(mutableBitmapOriginalIcon, startX, startY, originalWidth - (2 * startX), originalHeight - (2 * startY));
							mutableBitmapOriginalIcon.recycle();
							System.gc();

							// blur bitmapJpg
							bitmJpg = Blur.fastblur(mActivity, mutableBitmapCrop, 25);
							mutableBitmapCrop.recycle();
							System.gc();

							diskCache.putBitmap(cacheKey, bitmJpg);
						}

						Thread.yield();

						// create palette
						Palette p = Palette.from(bitmJpg).generate();
						final Bitmap backgroundImage = bitmJpg;
						final int darkVibrantColor = p.getDarkVibrantColor(Color.BLACK);
						// Views may only be touched on the UI thread, so the bitmap and the colour
						// are passed here as final locals.
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LUtils.getInstance(getActivity()).setNavigationColor(darkVibrantColor);
								// set the darkened background image
								mBackgroundImage.setImageBitmap(backgroundImage);
								mBackgroundImage.setColorFilter(mActivity.getResources().getColor(R.color.transparent_black_category), PorterDuff.Mode.DARKEN);

								mBackgroundImage.setVisibility(View.VISIBLE);
								if (!StaticUtil.hasLollipop()) {
									Animation fadeInAnimation = AnimationFactory.fadeInAnimation(100L, mBackgroundImage);
									mBackgroundImage.startAnimation(fadeInAnimation);
								}
								// Releases the postponed enter transition only after the image is
								// in place, so the transition starts with the header already
								// drawn.
								mActivity.supportStartPostponedEnterTransition();
							}
						});
					}
				}.start();
			} else {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The transition still has to be released even when no background image is
						// built.
						mActivity.supportStartPostponedEnterTransition();
					}
				});
			}
		}
	}

	/**
	 * Fills in one row's title and count and draws its pie. The ALL row, or any row without a
	 * percentage holder, hides the pie.
	 */
	private void updateRow(View row, CategoryDetails details) {
		if (row != null && details != null) {
			TextView title = (TextView) row.findViewById(com.nastylion.itheorie.R.id.text);
			TextView value = (TextView) row.findViewById(R.id.value);
			PieChart pieGraph = (PieChart) row.findViewById(R.id.pie);
			title.setText(details.text);
			value.setText(String.valueOf(details.value));

			if (pieGraph != null) {
				if (details.type == CategoryDetails.TYPE.ALL || details.percentage == null) {
					pieGraph.setVisibility(View.GONE);
				} else {
					pieGraph.setVisibility(View.VISIBLE);
					pieGraph.clear();

					// overdraw colors
					int colorNotAnswered = mColorGreyLight;
					int colorWrongHighlight = mColorRed;
					int colorWrong = mColorOrange;
					int colorRight = mColorGreen;
					int colorRightHighlight = mColorDarkGreen;

					if (details.type == CategoryDetails.TYPE.RIGHT) {
						colorNotAnswered = mColorNotActive;
						colorWrongHighlight = mColorNotActive;
						colorWrong = mColorNotActive;
					} else if (details.type == CategoryDetails.TYPE.WRONG) {
						colorNotAnswered = mColorNotActive;
						colorRight = mColorNotActive;
						colorRightHighlight = mColorNotActive;
					} else if (details.type == CategoryDetails.TYPE.NOT_ANSWERD) {
						colorWrongHighlight = mColorNotActive;
						colorWrong = mColorNotActive;
						colorRight = mColorNotActive;
						colorRightHighlight = mColorNotActive;
					}

					MultiProcessBar.TempPercentHolder p = details.percentage;
					// Five slices in a fixed order: not answered, wrong multiple, wrong, correct,
					// correct multiple. Together they cover all the questions, so the coloured
					// part shows the row's share.
					pieGraph.addItem("", p.getNotAnsweredQuestions(), colorNotAnswered);
					pieGraph.addItem("", p.mResultWrongAnsweredMultiple, colorWrongHighlight);
					pieGraph.addItem("", p.mResultWrongAnswered, colorWrong);
					pieGraph.addItem("", p.mResultCorrectAnswered, colorRight);
					pieGraph.addItem("", p.mResultCorrectAnsweredMultiple, colorRightHighlight);

					pieGraph.setPointerRadius(0);
					pieGraph.setPieRotation(270);
				}
			}
		}
	}

	/**
	 * position is an index into the list, shifted by headerViewCount; with no header views,
	 * position 2 opens the RIGHT row.
	 */
	private void onItemClicked(int position) {
		// without network the dialog is shown once, later clicks go on
		if (Config.getInstance().getIsAdEnabled() && !isNetworkAvailable() && !noNetworkDialogShown) {
			noNetworkDialogShown = true;
			showNetworkMissingDialog();
			return;
		}

		int headerPosition = position - headerViewCount;
		if (mItemList != null && (headerPosition >= 0 && headerPosition < mItemList.size())) {
			final CategoryDetails item = mItemList
					.get(headerPosition);
			// Rows with no questions, such as 0 wrong answers, do not start a session.
			if (item.value <= 0) {
				return;
			}
			Intent i = new Intent(getActivity(), QActivity.class);
			i.putExtra("BUNDLE_OPEN_OVERVIEW", mCategory.getId());
			i.putExtra("id", mCategory.getId());
			// The index picks the learn mode in the same order as getItems: all, unanswered,
			// correct, wrong.
			switch (headerPosition) {
				case 0:
					i.putExtra("BUNDLE_LEARN_MODE", QActivityViewModel.LEARN_TYPE_NORMAL);
					break;
				case 1:
					i.putExtra("BUNDLE_LEARN_MODE", QActivityViewModel.LEARN_TYPE_UNANSWERED);
					break;
				case 2:
					i.putExtra("BUNDLE_LEARN_MODE", QActivityViewModel.LEARN_TYPE_CORRECT_ANSWERED);
					break;
				case 3:
					i.putExtra("BUNDLE_LEARN_MODE", QActivityViewModel.LEARN_TYPE_WRONG_ANSWERED);
					break;
			}
			mShowAdOnResume = true;
			getActivity().startActivity(i);
		}
	}

	@Override
	protected void beforeInvalidate() {
	}

	public void onStartLearnClicked() {
		// Index 1 is the unanswered-questions row, so this starts learning the unanswered
		// questions.
		onItemClicked(1);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		onItemClicked(position);
	}

	@Override
	public void onClick(View v) {
		// Each row view maps to its fixed index in mItemList.
		if (v.equals(mRow1)) {
			onItemClicked(0);
		}
		if (v.equals(mRow2)) {
			onItemClicked(1);
		}
		if (v.equals(mRow3)) {
			onItemClicked(2);
		}
		if (v.equals(mRow4)) {
			onItemClicked(3);
		}
	}
}
