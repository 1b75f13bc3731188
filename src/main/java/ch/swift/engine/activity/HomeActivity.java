/*
 * Runs the main screen: a bottom navigation bar with learn, test, statistic and optional teacher
 * tabs, plus two toolbar action menus whose items change with the licence state and the selected
 * tab. Startup runs in a fixed order: licence check, fragments, toolbar, bottom navigation,
 * licence-code prompt, then consent and ads. Every tab or menu selection first tries to show a
 * loaded interstitial. If one shows, the selection is stored and replayed in onResume when the
 * user returns. Buying ad removal, consuming a feature or confirming a licence all restart the app
 * through SplashActivity, so the new state is read from scratch.
 */
package ch.swift.engine.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionMenuView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.ObjectsCompat;
import androidx.lifecycle.Lifecycle;

import at.valtetia.dialog.RateDialog;

import ch.swift.engine.activity.game.BaseGameActivity;
import ch.swift.engine.fragments.AFragment;
import ch.swift.engine.fragments.SetFragment;
import ch.swift.engine.model.Set;
import ch.swift.engine.model.news.News;
import ch.swift.engine.provider.FragmentProvider;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.StaticUtil;
import ch.swift.engine.utility.StoreChecker;
import ch.swift.engine.utility.licence.GoogleLicenseChecker;
import ch.swift.engine.utility.settings.Settings;
import ch.swift.engine.viewmodel.LearnViewModel;
import ch.swift.engine.viewmodel.TeacherViewModel;
import ch.swift.engine.viewmodel.TestViewModel;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.RuntimeExecutionException;
import com.google.android.play.core.tasks.Task;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.nastylion.itheorie.R;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

	/**
	 * Receives news and billing callbacks from Application. It registers itself in onCreate and
	 * unregisters in onDestroy, so it gets those callbacks only while it exists.
	 */
	public class HomeActivity extends BaseGameActivity implements Application.OnNewsLoadListener,
			DialogInterface.OnDismissListener, Application.IBillingListener {
		public static final int RC_SETTINGS = 10001;
		public static final int RC_SETTINGS_LOGIN = 10002;
		public static final int RC_SETTINGS_LOGOUT = 10003;
		public static final int RC_RESOLVE = 5000;
		public static final int RC_UNUSED = 5001;
		public static final String EXTRA_DEMO = "DEMO";
		public static final int PERMISISON_REQUEST_CODE_GPS = 1201;

		private static final long OPEN_DRAWER_AT_STARTUP_DELAY = 1200;

		private boolean mDrawerOpenedAtStart = true;

		private SubMenu mMenuLeft;
		private ActionMenuView amvMenu;
		private Application mApplication;
		private FragmentProvider mFragmentProvider;
		private MenuItem mMenuSearch;
		private MenuItem mMenuInfo;
		private MenuItem mMenuCode;
		private MenuItem mMenuBuy;
		private MenuItem mMenuLearn;
		private MenuItem mMenuRemoveAds;
		private MenuItem mMenuHighscore;
		/**
		 * A toolbar item whose action was held back because an interstitial was shown in its
		 * place; onResume replays it once and then clears it.
		 */
		private MenuItem onResumeMenuItem;
		/**
		 * Same as onResumeMenuItem, but for a bottom navigation item; onResume only replays it
		 * when no toolbar item is pending.
		 */
		private MenuItem onResumeNavigationMenuItem;
		private BottomNavigationView bnv;
		private FloatingActionButton mFabNewTest;
		/**
		 * True when Settings reports no licence; read in onCreate and refreshed by
		 * refreshLicenseState.
		 */
		private boolean mDemo = false;
		/**
		 * Holds the start interstitial once it has loaded. It is cleared after the ad is dismissed
		 * or fails to show, so the ad is shown at most once.
		 */
		private InterstitialAd mInterstitialAd;
		private ConsentInformation consentInformation;
		private ConsentForm consentForm;
		private BillingClient mBillingClient;
		private ActionMenuView amvMenuRight;
		private MenuItem mMenuNewTest;

		public static void showRateDialog(final Context context, boolean force) {
			// StoreChecker's result picks the store: 0 and 2 give Play, 1 gives Amazon, and any
			// other value shows no dialog at all.
			switch (StoreChecker.detect(context.getApplicationContext())) {
				case 0:
					RateDialog.show(context, context.getString(R.string.app_name), RateDialog.APP_STORE.PLAY, force);
					break;
				case 1:
					RateDialog.show(context, context.getString(R.string.app_name), RateDialog.APP_STORE.AMAZON, force);
					break;
				case 2:
					RateDialog.show(context, context.getString(R.string.app_name), RateDialog.APP_STORE.PLAY, force);
					break;
			}
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Computed before the menus and fragments are built, because refreshLicenseOptionMenu
			// and updateActionBarMenu read it through isDemo.
			mDemo = !Settings.isLicenced(this);
			mApplication = (Application) getApplication();
			mApplication.addBillingListener(this);

			checkLicence();

			initFragments();

            initActionBar();

			initBottomNavigation();

			checkLicenseCode();

			initAdvertisement();
		}

		@Override
		protected void onStop() {
			super.onStop();
		}

		@SuppressWarnings({ "ConstantConditions" })
		@Override
		protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
			super.onActivityResult(requestCode, responseCode, intent);
			if (requestCode == RC_SETTINGS) {
				// On logout, the enter and exit transitions of the tab-0 fragment are removed. Any
				// failure, such as a missing fragment, is only logged.
				if (responseCode == RC_SETTINGS_LOGOUT) {
					try {
						if (mFragmentProvider.getSelectedPosition() == 0) {
							AFragment fragment = mFragmentProvider.getFragment(mFragmentProvider.getSelectedPosition());
							fragment.setEnterTransition(null);
							fragment.setExitTransition(null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (responseCode == RC_SETTINGS_LOGIN) {
					startSignIn();
				}
			}
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Removes the click listener so the menu view no longer points back at this finished
			// activity.
			if (amvMenu != null) {
				amvMenu.setOnMenuItemClickListener(null);
			}
			mApplication.removeOnBillingListener(this);

			// The billing client exists only if the user tapped "remove ads"; its connection is
			// closed here and the field cleared.
			if (mBillingClient != null) {
				mBillingClient.endConnection();
				mBillingClient = null;
			}

			if (mInterstitialAd != null) {
				mInterstitialAd = null;
			}
		}

        @Override
        protected void initActionBar() {
            super.initActionBar();
			mActionBarToolbar = findViewById(R.id.toolbar_actionbar);
			// Tapping the toolbar title forces the rate dialog, even when it would not normally
			// show.
			mActionBarToolbar.findViewById(com.nastylion.itheorie.R.id.title).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showRateDialog(HomeActivity.this, true);
				}
			});

			// Both action menu views send their clicks to onOptionsItemSelected, so one dispatcher
			// handles every toolbar item.
			amvMenu = (ActionMenuView) getToolbar().findViewById(R.id.amvMenu);
			amvMenu.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					return onOptionsItemSelected(item);
				}
			});
			amvMenuRight = (ActionMenuView) getToolbar().findViewById(R.id.amvMenuRight);
			amvMenuRight.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					return onOptionsItemSelected(item);
				}
			});
        }

        @Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menus into the toolbar's action menu views.
			if (amvMenu != null) {

				MenuInflater menuInflater = getMenuInflater();
				menuInflater.inflate(R.menu.main, amvMenu.getMenu());
				menuInflater.inflate(R.menu.main_right, amvMenuRight.getMenu());

				mMenuSearch = amvMenu.getMenu().findItem(R.id.menu_search);
				mMenuInfo = amvMenu.getMenu().findItem(R.id.menu_info);
				mMenuCode = amvMenuRight.getMenu().findItem(R.id.menu_code);
				mMenuBuy = amvMenuRight.getMenu().findItem(R.id.menu_buy);
				mMenuNewTest = amvMenuRight.getMenu().findItem(R.id.menu_new_test);
				mMenuLearn = amvMenuRight.getMenu().findItem(R.id.menu_start);
				mMenuRemoveAds = amvMenuRight.getMenu().findItem(R.id.menu_remove_ads);
				mMenuHighscore = amvMenuRight.getMenu().findItem(R.id.menu_highscore);
				// This must come after every findItem, because refreshLicenseOptionMenu uses the
				// item fields without null checks.
				refreshLicenseOptionMenu();

				return true;
			}
			return false;
		}

		private void refreshLicenseOptionMenu() {
			// In demo mode, search, info and learn are hidden. The code and buy items are only
			// ever turned on here, each behind its Config flag; with a flag off, that item keeps
			// the visibility it already had.
			if (isDemo()) {
				showLearn(false);
				mMenuSearch.setVisible(false);
				mMenuInfo.setVisible(false);
				if (Config.getInstance().isUseLicenceCodes()) {
					mMenuCode.setVisible(true);
				}
				if (Config.getInstance().isInAppBillingEnabled()) {
					mMenuBuy.setVisible(true);
				}
			} else {
				mMenuCode.setVisible(false);
				mMenuBuy.setVisible(false);
				mMenuSearch.setVisible(true);
				mMenuInfo.setVisible(true);
				showLearn(true);
			}
		}

		private void showLearn(boolean condition) {
			// Does nothing until the menu is inflated. With condition true and ads enabled, the
			// remove-ads item takes the learn item's place; with ads off, learn shows; with false,
			// both are hidden.
			if (mMenuLearn != null && mMenuRemoveAds != null) {
				if (condition && Config.getInstance().getIsAdEnabled()) {
					mMenuLearn.setVisible(false);
					mMenuRemoveAds.setVisible(true);
				} else if (condition) {
					mMenuLearn.setVisible(true);
					mMenuRemoveAds.setVisible(false);
				} else {
					mMenuLearn.setVisible(false);
					mMenuRemoveAds.setVisible(false);
				}
			}
		}

		/**
		 * Re-reads the licence and rebuilds both the licence-dependent items and the per-tab
		 * items, in that order.
		 */
		private void refreshLicenseState() {
			mDemo = !Settings.isLicenced(this);
			Log.d("License", "refreshLicenseState is demo mode active? " + mDemo);
			refreshLicenseOptionMenu();
			updateActionBarMenu();
		}

		@Override
		protected void onPause() {
			super.onPause();
		}

		@Override
		protected void onResume() {
			super.onResume();

			// The fragment provider is created in onCreate; the null check covers a resume that
			// reaches here without it.
			if (getFragmentProvider() != null) {
				getFragmentProvider().onResume();
			}

			onResumeDialogs();
			System.gc();
			try {
				// Replays a selection that was deferred for an interstitial. It runs again through
				// onOptionsItemSelected, and by then the dismissed ad has cleared mInterstitialAd,
				// so the action goes ahead instead of being deferred again. The field is reset so
				// it runs only once.
				if (onResumeMenuItem != null) {
					onOptionsItemSelected(onResumeMenuItem);
					onResumeMenuItem = null;
				} else if (onResumeNavigationMenuItem != null) {
					onNavigationMenuItemSelected(onResumeNavigationMenuItem);
					onResumeNavigationMenuItem = null;
				} else {
					// With nothing pending, a resume tries to show the loaded interstitial
					// directly.
					showInterstitial();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void onResumeDialogs() {
			// When Config logging is on, all resume dialogs are skipped: login, extension and
			// rating.
			if (Config.getInstance().getIsLogging()) {
				return;
			}
			if (Config.getInstance().isUseLicenceCodes()) {
				// With licence codes, only a licensed user is asked to log in. The flag is set
				// before asking, so the prompt appears at most once across resumes.
				if (Settings.isLicenced(this) && Settings.hasBeenAskToLogIn.get() == false) {
					Log.e("DEBUG", "START DIALOG YESS");

					Settings.hasBeenAskToLogIn.set(true);
					askUserForLogin();
				}
			} else {
				if (Settings.hasBeenAskToLogIn.get() == false) {
					Log.e("DEBUG", "START DIALOG NOOO");
					Settings.hasBeenAskToLogIn.set(true);
					askUserForLogin();
				}
			}

			// Only one dialog is offered per resume: the extension download dialog while the pack
			// is not COMPLETED, otherwise the rate dialog.
			if (Config.getInstance().isExtension()) {
				final String extensionName = Config.getInstance().getExtensionName();
				final AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(this);
				Task<AssetPackStates> task = assetPackManager.getPackStates(Collections.singletonList(extensionName));
				task.addOnCompleteListener(completedTask -> {
					try {
						// getResult throws RuntimeExecutionException when the state query failed.
						// That case is logged, and neither dialog is shown.
						AssetPackState state = completedTask.getResult().packStates().get(extensionName);
						if (state.status() != AssetPackStatus.COMPLETED) {
							new AlertDialog.Builder(HomeActivity.this)
									.setTitle(R.string.dialog_extension_title)
									.setCancelable(false)
									.setIcon(R.drawable.ic_get_app_black_24dp)
									.setMessage(R.string.dialog_extension_msg)
									.setPositiveButton(R.string.dialog_extension_load,
											new ExtensionFetchClickListener(HomeActivity.this, extensionName))
									.setNegativeButton(R.string.dialog_extension_later, (dialog, which) -> dialog.dismiss())
									.create()
									.show();
						} else {
							showRateDialog(HomeActivity.this, false);
						}
					} catch (RuntimeExecutionException e) {
						Log.d("MainActivity", e.getMessage());
					}
				});
			} else {
				showRateDialog(HomeActivity.this, false);
			}

		}

		private void initFragments() {
			mFragmentProvider = new FragmentProvider(this);
		}

		private void initBottomNavigation() {
			// Tab 0 is selected before the listener is attached, so this first selection never
			// triggers an interstitial.
			if (mFragmentProvider != null) {
				mFragmentProvider.selectFragment(0);
			}

			mFabNewTest = (FloatingActionButton) findViewById(R.id.fab_new_test);
			bnv = findViewById(R.id.navigation);
			bnv.setOnNavigationItemSelectedListener(item -> {
				// When showInterstitial returns true the ad is already on screen, and the tab
				// switch is kept for onResume. Returning true always lets the bar mark the item as
				// selected.
				if (showInterstitial()) {
					onResumeNavigationMenuItem = item;
				} else {
					onNavigationMenuItemSelected(item);
				}
				return true;
			});
			// The teacher tab stays only when it is enabled and the teacher table has at least one
			// row; otherwise it is removed. Index 3 assumes it is the fourth item. A database
			// error is only logged and leaves the menu as it is.
			if (!Config.getInstance().isTeacherEnabled()) {
				bnv.getMenu().removeItem(R.id.menu_bottom_teacher);
			} else {
				try {
					if (((Application) getApplication()).getDataBaseHelper().getTeacherDao().countOf() > 0) {
						MenuItem itemTeacher = bnv.getMenu().getItem(3);
						if (itemTeacher != null) {
							itemTeacher.setVisible(true);
						}
					} else {
						bnv.getMenu().removeItem(R.id.menu_bottom_teacher);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		private void onNavigationMenuItemSelected(MenuItem item) {
			if (mFragmentProvider != null) {
				// The item's order attribute is used as the fragment position, so the menu order
				// and FragmentProvider's positions must match.
				mFragmentProvider.selectFragment(item.getOrder());
			}
			updateActionBarMenu();
		}

		public void selectTab(int position) {
			// Maps 0 to learn, 1 to test, 2 to statistic and 3 to teacher; any other value falls
			// back to learn. For example, 2 selects the statistic item, which runs through the
			// navigation listener set in initBottomNavigation.
			int selectedId = R.id.menu_bottom_learn;
			if (position == 0) {
				selectedId = R.id.menu_bottom_learn;
			} else if (position == 1) {
				selectedId = R.id.menu_bottom_test;
			} else if (position == 2) {
				selectedId = R.id.menu_bottom_statistic;
			} else if (position == 3) {
				selectedId = R.id.menu_bottom_teacher;
			}
			if (bnv != null) {
				bnv.setSelectedItemId(selectedId);
			}

		}

		private void updateActionBarMenu() {
			// Every per-tab control is hidden first, so only the branches below decide what
			// becomes visible.
			showLearn(false);
			if (mMenuNewTest != null) {
				mMenuNewTest.setVisible(false);
			}
			if (mMenuHighscore != null) {
				mMenuHighscore.setVisible(false);
			}
			if (mFabNewTest != null) {
				mFabNewTest.setVisibility(View.GONE);
			}
			// When the Application is not activated, the default per-tab items show and the code
			// item is visible only on tab 0. On tab 0, showLearn(false) hides again the learn item
			// that defaultMenuUpdate just showed.
			if (mApplication.isNotActivated()) {
				defaultMenuUpdate();
				if (mFragmentProvider.getSelectedPosition() != 0) {
					mMenuCode.setVisible(false);

				} else {
					mMenuCode.setVisible(true);
					showLearn(false);
				}
			} else {
				if (isDemo()) {
					// A licensed-free demo user gets only the new-test button on the test tab
					// (position 1); every other position keeps everything hidden.
					switch (mFragmentProvider.getSelectedPosition()) {
						case 1:
							if (mFabNewTest != null) {
								mFabNewTest.setVisibility(View.VISIBLE);
							}
							break;
					}

				} else {
					defaultMenuUpdate();
				}
			}
			if (mMenuSearch != null) {
				// Search shows only on the learn tab (position 0), on Gingerbread or later, and
				// only outside demo mode.
				mMenuSearch.setVisible(mFragmentProvider.getSelectedPosition() == 0 && StaticUtil.hasGingerbread() && !isDemo());
			}
		}

		private void defaultMenuUpdate() {
			// Positions: 0 shows learn or remove-ads, 1 shows new-test and its button, 2 shows
			// highscore, and any other position hides them all.
			switch (mFragmentProvider.getSelectedPosition()) {
				case 0:
					showLearn(true);
					break;
				case 1:
					if (mMenuNewTest != null) {
						mMenuNewTest.setVisible(true);
					}
					if (mFabNewTest != null) {
						mFabNewTest.setVisibility(View.VISIBLE);
					}
					break;
				case 2:
					if (mMenuHighscore != null) {
						mMenuHighscore.setVisible(true);
					}

					break;
				default:
					showLearn(false);
					if (mMenuNewTest != null) {
						mMenuNewTest.setVisible(false);
					}
					if (mMenuHighscore != null) {
						mMenuHighscore.setVisible(false);
					}
					if (mFabNewTest != null) {
						mFabNewTest.setVisibility(View.GONE);
					}
					break;
			}
		}

		private void startSearchActivity() {
			Intent mIntent = new Intent(this, SearchActivity.class);
			// The slide-from-top animation is passed only on Jelly Bean or later.
			if (StaticUtil.hasJellyBean()) {
				startActivity(mIntent, ActivityOptionsCompat.makeCustomAnimation(this, com.nastylion.itheorie.R.anim.abc_slide_in_top, com.nastylion.itheorie.R.anim.abc_slide_out_top).toBundle());
			} else {
				startActivity(mIntent);
			}
		}

		protected void onPostCreate(Bundle savedInstanceState) {
			super.onPostCreate(savedInstanceState);
		}

		@Override
		public boolean onPrepareOptionsMenu(Menu menu) {
			// Runs on every menu invalidation, so the toolbar follows the current tab and licence
			// state.
			updateActionBarMenu();
			return super.onPrepareOptionsMenu(menu);
		}

		@SuppressWarnings("ConstantConditions")
		@Override
		public boolean onOptionsItemSelected(final MenuItem item) {
			// Any item except remove-ads can be delayed by an interstitial. A purchase request is
			// never held back, and showInAppRemovAdsDialog depends on that.
			if (showInterstitial() && item.getItemId() != R.id.menu_remove_ads) {
				onResumeMenuItem = item;
				return true;
			}

			if (item.getItemId() == R.id.menu_search) {
				startSearchActivity();
				// Search is the only handled item that returns false.
				return false;
			} else if (item.getItemId() == R.id.menu_code) {
				// Depending on Config, the code item either offers in-app ad removal or opens
				// licence code entry.
				if (Config.getInstance().isInAppurchaseRemoveAds()) {
					showInAppRemovAdsDialog();
				} else {
					startLicenseActivity();
				}
				return true;
			} else if (item.getItemId() == R.id.menu_buy) {
				showSetFragmentDialog();
				return true;
			} else if (item.getItemId() == R.id.menu_remove_ads) {
				// The client is built and connected once, on the first tap. buyRemoveAds runs when
				// setup reports OK; later taps reuse the connected client directly.
				if (mBillingClient == null) {
					mBillingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
						@Override
						public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
							Log.d("BILLING", "onPurchasesUpdated: " + billingResult);
							// Only a PURCHASED purchase whose SKU equals Settings.sku_remove_ads()
							// counts. Pending purchases and other SKUs are ignored.
							if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
								for (int i = 0; i < purchases.size(); i++) {
									Purchase product = purchases.get(i);
									Log.e("BILLING", "User purchased: " + product);
									// check if the purchased product is what we are looking for
									if (product != null && product.getPurchaseState() == Purchase.PurchaseState.PURCHASED
											&& ObjectsCompat.equals(product.getSku(), Settings.sku_remove_ads())) {
										Log.e("BILLING", "user has purchased remove ads");
										markAsBoughtAndRestart();
									}
								}
							} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
								// the user already purchased this
								markAsBoughtAndRestart();
							}
						}
					}).build();

					mBillingClient.startConnection(new BillingClientStateListener() {
						@Override
						public void onBillingSetupFinished(BillingResult billingResult) {
							Log.d("BILLING", "onBillingSetupFinished: " + billingResult);
							if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
								buyRemoveAds();
							}
						}

						@Override
						public void onBillingServiceDisconnected() {
						}
					});
				} else {
					buyRemoveAds();
				}

				return true;
			} else if (item.getItemId() == R.id.menu_info) {
				Intent mIntent = new Intent(this, WebActivity.class);
				mIntent.putExtra("BUNDLE_ASSETS", true);
				// The help URL is a format string filled with the configured language. For the
				// Swiss pilot edition on a French device it is filled with "fr" from the device
				// locale instead.
				String url = String.format(Config.getInstance().getHelpUrl(), Config.getInstance().getCurrentLanguage());
				if (Config.getInstance().isType("pilot") &&
						Config.getInstance().isCountry("ch") &&
						Locale.getDefault().getLanguage().equals("fr")) {
					url = String.format(Config.getInstance().getHelpUrl(), Locale.getDefault().getLanguage());
				}
				mIntent.putExtra("BUNDLE_URL", url);
				mIntent.putExtra("BUNDLE_TITLE", R.string.drawer_info);
				startActivity(mIntent);
				return true;
			} else if (item.getItemId() == R.id.menu_start) {
				try {
					// Assumes the shown tab's view model is a LearnViewModel; a wrong type or a
					// missing fragment is caught and only logged.
					LearnViewModel viewModel = (LearnViewModel) getFragmentProvider().getFragment(getFragmentProvider().getSelectedPosition()).getViewModel();
					viewModel.startLearnCoach(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			} else if (item.getItemId() == R.id.menu_new_test) {
				try {
					TestViewModel viewModel = (TestViewModel) getFragmentProvider().getFragment(getFragmentProvider().getSelectedPosition()).getViewModel();
					// Likewise assumes a TestViewModel on the shown tab, and starts the question
					// screen at index 0.
					viewModel.startQuestionActivity(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			} else if (item.getItemId() == R.id.menu_highscore) {
				try {
					Intent intent = new Intent(this, HighscoreActivity.class);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}

			return super.onOptionsItemSelected(item);
		}

		public void startLicenseActivity() {
			startActivity(new Intent(this, LicenceActivity.class));
		}

		public void showSetFragmentDialog() {
			SetFragment dialog = SetFragment.newInstance();
			dialog.show(getSupportFragmentManager(), "SetFragment");
		}

		protected void initAdvertisement() {
			Log.d("AD", "onAd initAdvertisement");
			// With ads disabled, neither the consent flow nor the ads SDK is started.
			if (!Config.getInstance().getIsAdEnabled()) {
				return;
			}
			Log.d("AD", "onAd initGDPR");
			initGDPR();
			try {
				MobileAds.initialize(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Consent and SDK setup still run when the start interstitial is turned off; only
			// loading that ad is skipped.
			if (!Settings.enable_start_interstitial()) {
				return;
			}
			// Create an ad request.
			AdRequest adRequest = Settings.getAdRequestInterstitial("start");

			// Load ad.
			InterstitialAd.load(this, Settings.admob_interstitial(), adRequest,
					new InterstitialAdLoadCallback() {
						@Override
						public void onAdLoaded(InterstitialAd interstitialAd) {
							super.onAdLoaded(interstitialAd);
							// Both the dismissal and the failure-to-show paths clear the field.
							// After one attempt showInterstitial returns false, and nothing here
							// loads another ad.
							interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
								@Override
								public void onAdFailedToShowFullScreenContent(AdError adError) {
									super.onAdFailedToShowFullScreenContent(adError);
									mInterstitialAd = null;
								}

								@Override
								public void onAdDismissedFullScreenContent() {
									super.onAdDismissedFullScreenContent();
									mInterstitialAd = null;
								}
							});
							mInterstitialAd = interstitialAd;
						}

						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError) {
							super.onAdFailedToLoad(loadAdError);
							Log.d("AD", "onAd onAdFailedToLoad " + loadAdError.toString());
						}
					});
		}

		private void initGDPR() {
			// Set tag for under age of consent. false means users are not under
			// age
			// of consent.
			ConsentRequestParameters params = new ConsentRequestParameters
					.Builder()
					.setTagForUnderAgeOfConsent(false)
					.setConsentDebugSettings(
							new ConsentDebugSettings.Builder(this)
									.setForceTesting(true)
									.build())
					.build();

			consentInformation = UserMessagingPlatform.getConsentInformation(this);

			consentInformation.requestConsentInfoUpdate(
					this,
					params,
					new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
						@Override
						public void onConsentInfoUpdateSuccess() {
							// The consent information state was updated.
							// You are now ready to check if a form is
							// available.
							Log.d("AD", "onAd onConsentInfoUpdateSuccess");
							// A consent form is loaded only when the consent service reports one
							// is available.
							if (consentInformation.isConsentFormAvailable()) {
								loadForm();
							}
						}
					},
					new ConsentInformation.OnConsentInfoUpdateFailureListener() {
						@Override
						public void onConsentInfoUpdateFailure(FormError formError) {
							Log.d("AD", "onAd onConsentInfoUpdateFailure " + formError.getMessage());
						}
					});
		}

		public void loadForm() {
			UserMessagingPlatform.loadConsentForm(
					this,
					new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
						@Override
						public void onConsentFormLoadSuccess(ConsentForm consentForm) {
							// The form is kept in a field, but it is shown only while consent
							// status is REQUIRED.
							HomeActivity.this.consentForm = consentForm;
							Log.d("AD", "onAd onConsentFormLoadSuccess " + consentInformation.getConsentStatus());
							if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
								consentForm.show(HomeActivity.this,
										new ConsentForm.OnConsentFormDismissedListener() {
											@Override
											public void onConsentFormDismissed(@Nullable FormError formError) {
												// Handle dismissal by reloading form.
												loadForm();
											}
										});
							}
						}
					},
					new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
						@Override
						public void onConsentFormLoadFailure(FormError formError) {
						}
					}
			);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {

		}

		private boolean showInterstitial() {
			// An ad is shown only while the activity is resumed and not finishing, with ads
			// enabled. Note the side effect: a true result means the ad has already been shown,
			// and callers defer their own action.
			if (mInterstitialAd != null && !isFinishing() && Config.getInstance().getIsAdEnabled() && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
				mInterstitialAd.show(HomeActivity.this);
				return true;
			}
			return false;
		}

		@Override
		public void onNewsLoaded(News[] newsFromAsset, Vector<News> newsFromNet) {
		}

		private void markAsBoughtAndRestart() {
			// The purchase is stored before restarting through the splash screen, so the restarted
			// app reads the bought state.
			Settings.bougth.set(true);
			Intent mIntent = new Intent(this, SplashActivity.class);
			startActivity(mIntent);
			finish();
		}

		private void buyRemoveAds() {
			if (mBillingClient == null) {
				return;
			}
			// Requires Config's SKU details to hold a SkuDetails at index 0; that entry is the
			// product offered in the purchase flow.
			BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails((SkuDetails) Config.getInstance().getSkuDetails().get(0)).build();
			mBillingClient.launchBillingFlow(this, billingFlowParams);
		}

		@Override
		protected int getTitleResource() {
			return R.string.drawer_learn;
		}

		public void showSetFragment() {
			getFragmentProvider().showFragment(SetFragment.newInstance());
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
		}

		@Override
		public void onBackPressed() {
			// While a set list is shown in a tab, Back reselects the same position, which gives
			// the tab back its normal content instead of leaving the activity.
			if (getFragmentProvider() != null && getFragmentProvider().isSetListShown()) {
				getFragmentProvider().selectFragment(getFragmentProvider().getSelectedPosition());
			} else {
				try {
					super.onBackPressed();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected int getLayoutResource() {
			return R.layout.activity_main;
		}

		/**
		 * Puts a placeholder entry into the saved state so the bundle is never empty.
		 *
		 * @param outState Bundle in which to place your saved state.
		 */
		@Override
		protected void onSaveInstanceState(final Bundle outState) {
			if (outState != null) {
				final String key = "WORKAROUND_FOR_BUG_19917_KEY";
				final String value = "WORKAROUND_FOR_BUG_19917_VALUE";
				outState.putString(key, value);
			}
			super.onSaveInstanceState(outState);
		}

		private void checkLicence() {
			// google license
			GoogleLicenseChecker googleLicenseChecker = new GoogleLicenseChecker(this);
			googleLicenseChecker.checkLicense();
		}

		public boolean isDebug() {
			return Config.getInstance().getIsLogging();
		}

		@Override
		public void onSignInSucceeded() {
			super.onSignInSucceeded();
			refreshPreferenceFragment();
		}

		@Override
		public void forceSignedOut() {
			super.forceSignedOut();
			refreshPreferenceFragment();
		}

		private void refreshPreferenceFragment() {
			// The login row is refreshed only when the preference fragment at position 4 is the
			// one shown.
			if (mFragmentProvider != null && mFragmentProvider.getSelectedPosition() == 4 && mFragmentProvider.getPreferenceFragment() != null) {
				mFragmentProvider.getPreferenceFragment().refreshLogin();
			}
		}

		public FragmentProvider getFragmentProvider() {
			return mFragmentProvider;
		}

		public boolean isDemo() {
			return mDemo;
		}

		private void checkLicenseCode() {
			// The licence-code prompt needs licence codes, the demo test enabled, no licence and
			// the prompt not yet recorded as shown.
			if (Config.getInstance().isUseLicenceCodes() && Config.getInstance().isEnableDemoTest() && !Settings.isLicenced(this) && Settings.licenseDialogCoolDownEditionShown.get() == false) {
				showCooldownEditionDialog();
			}
		}

		private void showCooldownEditionDialog() {
			if (Config.getInstance().getIsLogging()) {
				return;
			}
			// The dialog cannot be cancelled, so it closes only through a button. Every button
			// dismisses it, so the dismiss listener marks it shown on every path and it never
			// appears again.
			new AlertDialog.Builder(HomeActivity.this)
					.setTitle(R.string.license_code_dialog_title)
					.setCancelable(false)
					.setIcon(R.drawable.ic_card_membership_black_24dp)
					.setMessage(R.string.license_code_dialog_msg)
					.setPositiveButton(R.string.license_menu_code, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							startLicenseActivity();
						}
					})
					.setNegativeButton(R.string.license_buy_button, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Opens the set list before closing the dialog, so the user lands on
							// the purchase choice.
							showSetFragment();
							dialog.dismiss();
						}
					})
					.setNeutralButton(R.string.dialog_extension_later, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							Settings.licenseDialogCoolDownEditionShown.set(true);
						}
					})
					.create()
					.show();
		}

		@Override
		public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			switch (requestCode) {
				case PERMISISON_REQUEST_CODE_GPS: {
					// Only a granted location permission counts, and the location is updated only
					// when the shown tab's view model is a TeacherViewModel.
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						// permission was granted, do the location thing
						if (mFragmentProvider != null && mFragmentProvider.getFragment(mFragmentProvider.getSelectedPosition()) != null && mFragmentProvider.getFragment(mFragmentProvider.getSelectedPosition()) != null
								&& mFragmentProvider.getFragment(mFragmentProvider.getSelectedPosition()).getViewModel() instanceof TeacherViewModel) {
							TeacherViewModel viewModel = (TeacherViewModel) mFragmentProvider.getFragment(mFragmentProvider.getSelectedPosition()).getViewModel();
							viewModel.updateLocation();
						}
					}
				}
			}
		}


		@Override
		public void onFeatureConsumed(final boolean anyFeature) {
			// Consuming a feature restarts through SplashActivity so the new licence state is
			// loaded from scratch.
			finish();
			Intent mIntent = new Intent(this, SplashActivity.class);
			startActivity(mIntent);
		}

		@Override
		public void onSetChanged(Set set) {
			// The shown tab reloads its content for the chosen set; a set list in its place gives it back.
			AFragment shown = mFragmentProvider.getFragment(mFragmentProvider.getSelectedPosition());
			if (mFragmentProvider.isSetListShown()) {
				mFragmentProvider.selectFragment(mFragmentProvider.getSelectedPosition());
			} else if (shown != null && shown.getViewModel() != null) {
				shown.getViewModel().postInvalidate();
			}
			// When licensing is disabled, the tab content is refreshed but the menus are not
			// rebuilt for licence state.
			if (Settings.isLicensingDisabled()) {
				return;
			}
			refreshLicenseState();
		}

		private void showInAppRemovAdsDialog() {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(R.string.license_menu_code);
			alertDialog.setMessage(R.string.remove_ads);
			alertDialog.setIcon(R.drawable.ic_shop_black_24dp);
			// Goes back through onOptionsItemSelected with the remove-ads item, which skips the
			// interstitial gate and starts billing.
			alertDialog.setPositiveButton(R.string.ok, (dialog, which) -> onOptionsItemSelected(mMenuRemoveAds));
			alertDialog.show();
		}

		protected int getIcon() {
			return R.drawable.logo;
		}

	}
