/*
 * Tests the set chooser and the purchase flows on Home. Each test starts Home through Shop, opens
 * the chooser from a menu item or from the licence-code dialog, and clicks inside the first bound
 * row. For the buy tests, a purchase signed with a key pair made in the test is recorded in
 * BillingClient before the buy button is clicked. The tests then check the stored licence, whether
 * the ads flag is set, and whether Home started a restart through SplashActivity. The licensing
 * tests configure the app's licensing key before Home starts, so that the app verifies signatures
 * against the test's public key.
 */
package ch.swift.engine;

import static ch.swift.engine.AppRun.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ch.swift.engine.activity.CategoryDetailsActivity;
import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.activity.SplashActivity;
import ch.swift.engine.fragments.SetFragment;
import ch.swift.engine.model.Category;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.settings.Settings;

import com.android.billingclient.api.BillingClient;
import com.nastylion.itheorie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPair;

/** J13 choosing the set and buying its group, J14 removing the ads. */
@RunWith(RobolectricTestRunner.class)
public class SetPurchaseTest {

    /**
     * The subscription product that both signed-purchase tests record as a SUBS purchase before
     * clicking buy.
     */
    private static final String SUBSCRIPTION = "com.nastylion.itheorie.subs.basic";

    @Test
    public void choosingASetStoresItAndHomeShowsThatSetsCategories() throws Exception {
        HomeActivity home = Shop.startHome();
        // questions returns -1 until the tile and its percentage holder exist, so this wait covers
        // both the tiles loading and the count before any set is chosen.
        assertTrue(idleUntil(() -> questions(home, "Fahrzeug und Sicherheit") == 2));

        RecyclerView sets = openSets(home);
        RadioGroup group = sets.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.radioGroup);
        // The first radio button of the first row picks set "A", which the next assertion reads
        // from the default preferences under the key "set".
        group.getChildAt(0).performClick();

        assertEquals("A", PreferenceManager.getDefaultSharedPreferences(home).getString("set", null));
        // Choosing a set also removes the chooser fragment that menu_buy added under the tag
        // "SetFragment".
        assertTrue(idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("SetFragment") == null));
        // The same category now counts 1 question instead of 2, which shows Home reloaded its
        // tiles for the chosen set.
        assertTrue(idleUntil(() -> questions(home, "Fahrzeug und Sicherheit") == 1));
    }

    @Test
    public void choosingASetInPlaceOfTheTilesGivesTheTilesOfThatSetBack() throws Exception {
        HomeActivity home = Shop.startHome();
        // Dismissing the licence-code dialog with its negative button makes Home show the set list
        // in place of the tiles.
        assertTrue(idleUntil(() -> Shop.dialog(R.string.license_code_dialog_msg) != null));
        ((AlertDialog) Shop.dialog(R.string.license_code_dialog_msg)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The set list shown in place of the tiles is tagged with the fragment's class name, not
        // with the "SetFragment" tag used by openSets.
        RecyclerView sets = sets(home, SetFragment.class.getName());
        assertTrue(home.getFragmentProvider().isSetListShown());

        ((RadioGroup) sets.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.radioGroup)).getChildAt(0).performClick();
        assertTrue(idleUntil(() -> !home.getFragmentProvider().isSetListShown()));
        assertTrue(idleUntil(() -> questions(home, "Fahrzeug und Sicherheit") == 1));
    }

    @Test
    public void theStoreCancelsAUsersOwnPurchaseAndHomeStaysInDemoMode() throws Exception {
        HomeActivity home = Shop.startHome();
        assertTrue(home.isDemo());
        buy(home);
        // Runs the main looper so that any billing callback posted by the click runs before the
        // licence and the next started activity are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Settings.isLicenced(home));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aPurchaseSignedWithTheAppsKeyLicensesTheGroupAndAfterOneRestartAllTilesOpen() throws Exception {
        KeyPair keys = Shop.keys();
        // Verification runs against this public key, so only purchases signed by the matching
        // private key in keys should pass.
        Config.getInstance().setLicensingKey(Shop.publicKey(keys));
        // Sets the last positive licence check to now, so the launcher treats the licence check as
        // passed.
        Settings.licenseCheckWasPosetiveLastTime.set(System.currentTimeMillis());
        Intent toHome = AppRun.nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // A first Home from the same intent goes through its whole lifecycle and is destroyed
        // before the Home under test starts.
        Robolectric.buildActivity(HomeActivity.class, toHome).setup().pause().stop().destroy();
        HomeActivity home = AppRun.start(toHome);
        String[] purchase = Shop.purchase(keys, SUBSCRIPTION, "GPA.1");
        // The recorded purchase is what the billing client reports when buy is clicked next.
        BillingClient.recordPurchaseForTest(BillingClient.SkuType.SUBS, purchase[0], purchase[1]);
        buy(home);

        Intent restart = AppRun.nextStarted(home);
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // Exactly one restart is expected: after the Splash intent has been taken, no further
        // activity may have been started.
        assertNull("a second restart", shadowOf(home).getNextStartedActivity());
        Intent next = AppRun.nextStarted(AppRun.start(restart));
        // After the restart the launcher no longer marks Home as demo.
        assertFalse(next.hasExtra(HomeActivity.EXTRA_DEMO));
        HomeActivity licensed = AppRun.start(next);
        assertFalse(licensed.isDemo());

        ListView tiles = licensed.findViewById(R.id.list);
        assertTrue(idleUntil(() -> Shop.category(tiles, "Fahrzeug und Sicherheit") != null));
        // Tile index 3 maps to row 1, child 2 in Shop.tile, and here it opens the category
        // details.
        Shop.tile(tiles, 3).performClick();
        assertEquals(CategoryDetailsActivity.class.getName(), AppRun.nextStarted(licensed).getComponent().getClassName());
    }

    @Test
    public void aPurchaseWithABadSignatureLicensesNothing() throws Exception {
        // Each Shop.keys() call makes a new pair, so the purchase below is signed with a key other
        // than the one configured here.
        Config.getInstance().setLicensingKey(Shop.publicKey(Shop.keys()));
        HomeActivity home = Shop.startHome();
        String[] purchase = Shop.purchase(Shop.keys(), SUBSCRIPTION, "GPA.2");
        BillingClient.recordPurchaseForTest(BillingClient.SkuType.SUBS, purchase[0], purchase[1]);
        buy(home);

        // Waiting for the stored order id shows that the purchase was processed, so the following
        // licence check is not just early.
        assertTrue(idleUntil(() -> "GPA.2".equals(Settings.lastPurchaseOrderId.get())));
        assertFalse(Settings.isLicenced(home));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    @org.robolectric.annotation.Config(application = AdsOn.class)
    public void removeAdsOnlyThroughAPurchaseWhichTurnsTheAdsOff() throws Exception {
        KeyPair keys = Shop.keys();
        HomeActivity home = Shop.startHome();
        removeAdsThroughTheCodeItem(home);
        // The first attempt has no recorded purchase. After the billing log shows
        // onPurchasesUpdated, the ads must still be on and no restart may have started.
        assertTrue(idleUntil(() -> ShadowLog.getLogsForTag("BILLING").stream().anyMatch(log -> log.msg.contains("onPurchasesUpdated"))));
        assertTrue(Config.getInstance().getIsAdEnabled());
        assertNull(shadowOf(home).getNextStartedActivity());

        String[] purchase = Shop.purchase(keys, Settings.sku_remove_ads(), "GPA.3");
        // Ad removal is a one-time in-app product, so it is recorded as INAPP rather than SUBS.
        BillingClient.recordPurchaseForTest(BillingClient.SkuType.INAPP, purchase[0], purchase[1]);
        removeAdsThroughTheCodeItem(home);
        // A successful removal restarts through the launcher and clears the ads flag.
        assertEquals(SplashActivity.class.getName(), AppRun.nextStarted(home).getComponent().getClassName());
        assertFalse(Config.getInstance().getIsAdEnabled());
    }

    /** The Learn tab's code item (the removal's own item is hidden), then OK in the remove-ads dialog. */
    private static void removeAdsThroughTheCodeItem(HomeActivity home) {
        assertFalse(Shop.menu(home, R.id.menu_remove_ads).isVisible());
        assertTrue(Shop.menu(home, R.id.menu_code).isVisible());
        home.onOptionsItemSelected(Shop.menu(home, R.id.menu_code));
        assertTrue(idleUntil(() -> Shop.dialog(R.string.remove_ads) != null));
        ((AlertDialog) Shop.dialog(R.string.remove_ads)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The shipped app with ads on and their removal for sale, as a test sets it before the start. */
    public static class AdsOn extends TestApplication {
        @Override
        public void onCreate() {
            // These run after TestApplication.attachBaseContext has reset the Config singleton, so
            // they survive that reset and are in place before the app's own onCreate.
            Config.getInstance().setIsAdEnabled(true);
            Config.getInstance().setInAppurchaseRemoveAds(true);
            super.onCreate();
        }
    }

    private static int questions(HomeActivity home, String name) {
        Category category = Shop.category(home.findViewById(R.id.list), name);
        // Returns -1 while the tiles, the category or its percentage holder are not there yet, and
        // otherwise the holder's question count.
        return category == null || category.getPercentageHolder() == null ? -1 : category.getPercentageHolder().mTotalQuestions;
    }

    /** menu_buy: the set chooser with its rows bound. */
    private static RecyclerView openSets(HomeActivity home) {
        // Selecting menu_buy adds the chooser under the tag "SetFragment".
        home.onOptionsItemSelected(Shop.menu(home, R.id.menu_buy));
        return sets(home, "SetFragment");
    }

    private static RecyclerView sets(HomeActivity home, String tag) {
        // A one-element array lets the polled lambda hand the found list back out, since a lambda
        // cannot assign a local variable.
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(idleUntil(() -> {
            Fragment sets = home.getSupportFragmentManager().findFragmentByTag(tag);
            list[0] = sets != null && sets.getView() != null ? sets.getView().findViewById(R.id.list) : null;
            // The wait ends only once row 0 is bound, because every caller reaches into that row's
            // views.
            return list[0] != null && list[0].findViewHolderForAdapterPosition(0) != null;
        }));
        return list[0];
    }

    private static void buy(HomeActivity home) {
        View buy = openSets(home).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnBuy);
        // The buy button becomes enabled asynchronously, so clicking it before then would do
        // nothing.
        assertTrue(idleUntil(buy::isEnabled));
        buy.performClick();
    }
}
