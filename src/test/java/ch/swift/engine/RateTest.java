/*
 * Tests RateDialog in two ways: the automatic prompt that depends on the number of launches and
 * the time passed, and the rate preference that sends the user to the store that installed the
 * app. shownRateDialog looks through Robolectric's shown dialogs for a RateDialog that is still
 * showing.
 */
package ch.swift.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.DialogInterface;

import at.valtetia.dialog.RateDialog;

import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.utility.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** RateDialog's dates come from System.currentTimeMillis, which Robolectric's clock drives only in instrumented classes. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(instrumentedPackages = "at.valtetia")
public class RateTest {

    private static RateDialog shownRateDialog() {
        // ShadowDialog also lists dialogs that were dismissed, so isShowing picks out the one that
        // is still on screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof RateDialog && dialog.isShowing()) return (RateDialog) dialog;
        }
        return null;
    }

    @Test
    public void homeAsksForARatingOnTheFifthLaunchOnceThreeDaysHavePassed() throws Exception {
        AppRun.startApp();
        // The first launch comes before the clock is moved forward three days, so the time
        // condition holds for all later launches.
        ShadowSystemClock.advanceBy(Duration.ofDays(3));
        // Launches two to four must not show the prompt; only the fifth, checked below, shows it.
        for (int launch = 2; launch <= 4; launch++) {
            Robolectric.buildActivity(HomeActivity.class).setup();
        }
        assertNull(shownRateDialog());
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertNotNull(shownRateDialog());
    }

    @Test
    public void theRatePreferenceOpensThePageOfTheStoreThatInstalledTheApp() throws Exception {
        HomeActivity home = AppRun.startApp();
        // Setting a different installer package must make the rate button use that store's URI
        // scheme instead of the default market link.
        home.getPackageManager().setInstallerPackageName(home.getPackageName(), "com.amazon.venezia");
        PreferencesTest.openPreferences(home).findPreference("rate").performClick();
        shownRateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("amzn://apps/android?p=com.nastylion.itheorie", AppRun.nextStarted(home).getDataString());
    }
}
