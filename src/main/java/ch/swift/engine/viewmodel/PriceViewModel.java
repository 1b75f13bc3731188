/*
 * Shows a screen with two expandable groups of the player's rankings: one filled from the game's
 * own score server and one from the Google Play Games leaderboard and achievements. `initContent`
 * builds the row lists, the group titles and the adapter, then starts both loads. `initView` must
 * run after it, because it uses the list view and adapter that `initContent` set up. Asynchronous
 * callbacks later write ranks into the shared `HighscoreElement` rows, matched by `type`, and
 * request a redraw. `afterInvalidate` then refreshes the adapter and the sign-in panel.
 */
package ch.swift.engine.viewmodel;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.activity.HighscoreActivity;
import ch.swift.engine.activity.game.GameUploader;
import ch.swift.engine.adapter.HighscoreAdapter;
import ch.swift.engine.model.Person;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.StaticUtil;
import ch.swift.engine.utility.settings.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.nastylion.itheorie.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class PriceViewModel extends BaseViewModel {

	protected ExpandableListView mListView;

	/**
	 * One list row. `type` selects the period: 0 daily, 1 weekly, 2 total, `MONTHLY` monthly, and
	 * -1 the achievements row. For the achievements row, `place` holds the number of unlocked
	 * achievements. A `time` of -1 means no timestamp was received.
	 */
	public class HighscoreElement {
		public long place = 0;
		public long score;
		public long time = -1;
		public String name;
		public int maxAchievments;
		public int type = 0;

		public HighscoreElement(int type, String name) {
			this.type = type;
			this.name = name;
		}
	}

	private View mGPlusLoginView;
	/**
	 * Rows of the Google group, in display order total, weekly, daily, achievements.
	 */
	private List<HighscoreElement> mGPlusHighscore = new Vector<HighscoreElement>();

	/**
	 * Rows of the own-server group, in display order daily, weekly, monthly, total.
	 */
	private List<HighscoreElement> mHighscore = new Vector<HighscoreElement>();
	private ArrayList<String> mGroupTitles;
	private HighscoreAdapter mAdapter;
	private GameUploader mGameUploader;
	/**
	 * Period key for the monthly row. It is only used in the own-server rows, which have no Google
	 * counterpart.
	 */
	private static final int MONTHLY = 1011;

	public PriceViewModel(AActivity activity) {
		super(activity);
	}

	/**
	 * Opens the Google Play Games leaderboard.
	 */
	public void startHighscore() {
		try {
			Intent intent = Games.Leaderboards.getLeaderboardIntent(Config.getInstance().getClientApi(), mActivity.getString(R.string.gms_leaderboard_id));
			mActivity.startActivityForResult(intent, AActivity.USER_CONFIG_REQUEST_CODE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the Google Play Games achievements screen. Any failure, such as a disconnected client,
	 * is only printed.
	 */
	public void startAchievments() {
		try {
			Intent intent = Games.Achievements.getAchievementsIntent(Config.getInstance().getClientApi());
			mActivity.startActivityForResult(intent, AActivity.USER_CONFIG_REQUEST_CODE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void initView(View v) {
		// setup UI stuff
		mListView.setGroupIndicator(null);

		View header = LayoutInflater.from(mActivity).inflate(R.layout.ui_tile_header_price, null);
		updateHeaderView(header, R.string.price_title, R.drawable.intro_price);
		mListView.addHeaderView(header);
		if (Config.getInstance().getIsAdEnabled()) {
			View adView = getAdvertisementBanner();
			if (adView != null) {
				mListView.addHeaderView(adView);
				initAdvertisementBanner(adView);
			} else {
				mListView.addHeaderView(getBannerAd());
			}
		}

		mListView.setAdapter(mAdapter);
		Boolean isLoggedIn = Settings.userIsLoggedIn.get();
		// When the user is signed out, every group except index 1 is expanded. Index 1 is the
		// Google group when scoring is enabled. `updateHeaderView` expands it later, once the user
		// is signed in.
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			if (isLoggedIn || i != 1)
				if (StaticUtil.hasIceCreamSandwitch())
					mListView.expandGroup(i, false);
				else
					mListView.expandGroup(i);
		}
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {

				if (0 == groupPosition && Config.getInstance().isScoreEnabled()) {
					final int index = mAdapter.getChild(groupPosition, childPosition).type;
				}

				else if (1 == groupPosition && Config.getInstance().isScoreEnabled() || 0 == groupPosition) {
					final int index = mAdapter.getChild(groupPosition, childPosition).type;
					switch (index) {
					case -1:
						startAchievments();
						break;
					case 0:
						startHighscore();
						break;
					case 1:
						startHighscore();
						break;
					case 2:
						startHighscore();
						break;
					}
				}
				return true;
			}
		});

		updateHeaderView();
	}

	@Override
	protected void initContent(View v) {
		if (v.findViewById(R.id.list) != null) {
			mListView = (ExpandableListView) v.findViewById(R.id.list);
		}

		mGPlusHighscore.add(new HighscoreElement(2, getString(R.string.success_highscore_total)));
		mGPlusHighscore.add(new HighscoreElement(1, getString(R.string.success_highscore_weekly)));
		mGPlusHighscore.add(new HighscoreElement(0, getString(R.string.success_highscore_daily)));
		mGPlusHighscore.add(new HighscoreElement(-1, getString(R.string.success_highscore_achievments)));

		mHighscore.add(new HighscoreElement(0, getString(R.string.success_highscore_daily)));
		mHighscore.add(new HighscoreElement(1, getString(R.string.success_highscore_weekly)));
		mHighscore.add(new HighscoreElement(MONTHLY, getString(R.string.success_highscore_month)));
		mHighscore.add(new HighscoreElement(2, getString(R.string.success_highscore_total)));

		// groups and mGroupTitles must stay parallel: both get the own-server entry first only when
		// scoring is enabled.
		List<List<HighscoreElement>> groups = new Vector<List<HighscoreElement>>();
		// Own-server rows come first only when scoring is enabled. For example, with scoring off,
		// the Google group sits at index 0 and `setHighscore` edits title 0.
		boolean scoreIsEnabled = Config.getInstance().isScoreEnabled();
		if (scoreIsEnabled)
			groups.add(mHighscore);
		groups.add(mGPlusHighscore);

		// SETUP THE GROUP
		mGroupTitles = new ArrayList<String>();
		if (scoreIsEnabled)
			mGroupTitles.add(getString(R.string.success_group_highscore));

		mGroupTitles.add(getString(R.string.success_group_gplus));
		mAdapter = new HighscoreAdapter(getActivity(), groups, mGroupTitles);
		mGPlusLoginView = v.findViewById(R.id.loginlayout);
		mGPlusLoginView.findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HighscoreActivity) mActivity).startSignIn();
			}
		});
		mGPlusLoginView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HighscoreActivity) mActivity).startSignIn();
			}
		});
		// Starts loading before `initView` adds the adapter. Results only change row fields, so
		// they still appear once the adapter is attached.
		loadContent();
	}

	@Override
	protected void beforeInvalidate() {

	}

	@Override
	protected void onInvalidate() {
	}

	/**
	 * Pushes changed row values to the list and re-evaluates whether the sign-in panel is shown.
	 */
	@Override
	protected void afterInvalidate() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		updateHeaderView();
		if (mListView != null) {
			mListView.invalidate();
			mListView.invalidateViews();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Stops any running upload and drops the sign-in click listener.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mGameUploader != null)
			mGameUploader.onDestroy();
		if (mGPlusLoginView != null)
			mGPlusLoginView.setOnClickListener(null);
	}

	/**
	 * Turns on the indeterminate progress bar. It is turned off when the own-server total rank
	 * arrives, when no ranks are found, or right away if scoring is disabled. The Google requests
	 * are asynchronous and never touch the bar.
	 */
	private void loadContent() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				getActivity().showActionbarProcessBarIndeterminate(true);

			}
		});
		try {
			loadHighscoreFromGoogle();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (Config.getInstance().isScoreEnabled()) {
			try {
				loadHighscoreFromOurServer();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					getActivity().showActionbarProcessBarIndeterminate(false);

				}
			});
		}
	}

	/**
	 * Hides the sign-in panel and expands group 1 when signed in, and shows the panel otherwise.
	 * Nothing changes if the panel is missing or Google Play services are unavailable. The expand
	 * call can throw when there is no group 1, so that error is swallowed.
	 */
	public void updateHeaderView() {
		if (null != mGPlusLoginView && mActivity.isGooglePlayServicesAvailable()) {
			Boolean isLoggedIn = Settings.userIsLoggedIn.get();
			if (isLoggedIn) {
				try {
					mListView.expandGroup(1);
				} catch (Exception e) {
				}
				mGPlusLoginView.setVisibility(View.GONE);
			} else {
				mGPlusLoginView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Replaces any previous uploader, so only one highscore request keeps callbacks. Each period
	 * result updates the own-server row of the same period with the rank only, passing -1 for time
	 * and score.
	 */
	private void loadHighscoreFromOurServer() {
		try {
			if (mGameUploader != null) {
				mGameUploader.onDestroy();

			}
			mGameUploader = new GameUploader(mActivity, null);
			Person me = getDatabaseHelper().getPersonDao().queryForCode("");
			mGameUploader.loadHighscore(me.getCode(), new GameUploader.HighscoreFeedback() {

				@Override
				public void onDayReceived(ch.swift.engine.model.highscore.Rank.Person rank) {
					setRank(0, rank.getRank(), -1, -1);
					// With logging enabled, fixed sample values overwrite the received rank.
					if (Config.getInstance().getIsLogging())
						setRank(0, 1111, 1111, 99999);

				}

				@Override
				public void onWeekReceived(ch.swift.engine.model.highscore.Rank.Person rank) {
					setRank(1, rank.getRank(), -1, -1);
					if (Config.getInstance().getIsLogging())
						setRank(1, 100, 1111, 5555);

				}

				@Override
				public void onMonthReceived(ch.swift.engine.model.highscore.Rank.Person rank) {
					setRank(MONTHLY, rank.getRank(), -1, -1);
					if (Config.getInstance().getIsLogging())
						setRank(MONTHLY, 10, 1111, 333);

				}

				@Override
				public void onYearReceived(ch.swift.engine.model.highscore.Rank.Person rank) {
					// The yearly result fills the total row (type 2). It is also the one that ends
					// the progress indicator.
					setRank(2, rank.getRank(), -1, -1);
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							getActivity().showActionbarProcessBarIndeterminate(false);

						}
					});

				}

				@Override
				public void onNoRanksFound() {
					Toast.makeText(mActivity, getString(R.string.gamehelper_sign_in_failed), Toast.LENGTH_SHORT).show();
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							getActivity().showActionbarProcessBarIndeterminate(false);

						}
					});

				}
			});

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing while the user is signed out. Otherwise it issues five independent requests.
	 * They are: leaderboard metadata for the group title; the player's all-time, daily and weekly
	 * scores for types 2, 0 and 1; and achievements. Each is handled in its own callback in
	 * whatever order the results arrive.
	 */
	private void loadHighscoreFromGoogle() {
		Boolean isLoggedIn = Settings.userIsLoggedIn.get();
		if (isLoggedIn) {
			GoogleApiClient clientApi = Config.getInstance().getClientApi();
			Games.Leaderboards.loadLeaderboardMetadata(clientApi, true).setResultCallback(
					new ResultCallback<Leaderboards.LeaderboardMetadataResult>() {
						@Override
						public void onResult(Leaderboards.LeaderboardMetadataResult result) {
							try {
								LeaderboardBuffer leaderboards = result.getLeaderboards();
								// Only the first leaderboard is used. Its display name is appended
								// to the Google group title, and the buffer is released after
								// reading.
								Leaderboard leaderboard = leaderboards.get(0);
								leaderboard.getGame();
								setHighscore(leaderboard.getDisplayName(), leaderboard.getIconImageUri());
								leaderboards.release();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

			Games.Leaderboards.loadCurrentPlayerLeaderboardScore(clientApi,
					mActivity.getString(R.string.gms_leaderboard_id), LeaderboardVariant.TIME_SPAN_ALL_TIME, 0).setResultCallback(
					new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
						@Override
						public void onResult(Leaderboards.LoadPlayerScoreResult result) {
							try {
								LeaderboardScore score = result.getScore();
								// A null score means the player has no entry for that time span,
								// so the row keeps its defaults.
								if (score != null) {
									setRankGoogle(2, score.getRank(), score.getTimestampMillis(), score.getRawScore());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

			Games.Leaderboards.loadCurrentPlayerLeaderboardScore(clientApi,
					mActivity.getString(R.string.gms_leaderboard_id), LeaderboardVariant.TIME_SPAN_DAILY, 0).setResultCallback(
					new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
						@Override
						public void onResult(Leaderboards.LoadPlayerScoreResult result) {
							try {
								LeaderboardScore score = result.getScore();
								if (score != null) {
									setRankGoogle(0, score.getRank(), score.getTimestampMillis(), score.getRawScore());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

			Games.Leaderboards.loadCurrentPlayerLeaderboardScore(clientApi,
					mActivity.getString(R.string.gms_leaderboard_id), LeaderboardVariant.TIME_SPAN_WEEKLY, 0).setResultCallback(
					new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
						@Override
						public void onResult(Leaderboards.LoadPlayerScoreResult result) {
							try {
								LeaderboardScore score = result.getScore();
								if (score != null) {
									setRankGoogle(1, score.getRank(), score.getTimestampMillis(), score.getRawScore());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

			Games.Achievements.load(clientApi, true).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {

				@Override
				public void onResult(Achievements.LoadAchievementsResult loadAchievementsResult) {
					try {
						AchievementBuffer achievements = loadAchievementsResult.getAchievements();
						int count = 0;
						// Counts unlocked achievements only. For example, 3 unlocked out of 20
						// gives `setAchievemts(3, 20)`.
						for (int i = 0; i < achievements.getCount(); i++) {
							Achievement achievement = achievements.get(i);
							if (achievement.getState() == Achievement.STATE_UNLOCKED)
								count++;

						}
						setAchievemts(count, achievements.getCount());
						achievements.release();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

		}

	}

	/**
	 * Writes `count` into `place` and `size` into `maxAchievments` of each achievements row. It
	 * requests no redraw itself, so the values appear with the next invalidation.
	 */
	public void setAchievemts(int count, int size) {
		for (int i = 0; i < mGPlusHighscore.size(); i++) {
			if (-1 == mGPlusHighscore.get(i).type) {
				mGPlusHighscore.get(i).place = count;
				mGPlusHighscore.get(i).maxAchievments = size;
			}
		}
	}

	/**
	 * Appends the leaderboard name to the Google group title. That title is at index 1 when two
	 * groups exist and at index 0 otherwise. Null or empty names leave the title unchanged.
	 */
	private void setHighscore(String displayName, Uri iconImageUri) {
		if (displayName != null && displayName.length() > 0) {
			if (mGroupTitles.size() > 1) {
				String title = mGroupTitles.remove(1);
				mGroupTitles.add(1, title + " " + displayName);
			} else {
				String title = mGroupTitles.remove(0);
				mGroupTitles.add(0, title + " " + displayName);

			}
		}
	}

	/**
	 * Updates every own-server row whose type matches, then requests a redraw. A type with no
	 * matching row only triggers the redraw.
	 */
	private void setRank(int type, long place, long time, long score) {
		for (int i = 0; i < mHighscore.size(); i++) {
			if (type == mHighscore.get(i).type) {
				mHighscore.get(i).place = place;
				mHighscore.get(i).time = time;
				mHighscore.get(i).score = score;
			}
		}
		postInvalidate();
	}

	/**
	 * Same as `setRank`, but for the Google rows. The time is the score's timestamp in
	 * milliseconds.
	 */
	private void setRankGoogle(int type, long place, long time, long score) {
		for (int i = 0; i < mGPlusHighscore.size(); i++) {
			if (type == mGPlusHighscore.get(i).type) {
				mGPlusHighscore.get(i).place = place;
				mGPlusHighscore.get(i).time = time;
				mGPlusHighscore.get(i).score = score;
			}
		}
		postInvalidate();
	}
}
