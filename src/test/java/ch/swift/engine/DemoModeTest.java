/*
 * Each test gets a Home in demo mode from Shop.startHome and drives it through clicks and menu
 * items, waiting with AppRun.idleUntil for dialogs and lists that appear later. A blocked action
 * shows the license dialog (demoDialog) and starts no activity; an allowed one is recognised by
 * the class name in the next started intent. The third test checks that the code-or-buy dialog's
 * shown flag in Settings keeps a second Home from asking again.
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
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import ch.swift.engine.activity.CategoryDetailsActivity;
import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.activity.LicenceActivity;
import ch.swift.engine.activity.QActivity;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.settings.Settings;

import com.nastylion.itheorie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J17: Home while the chosen set's group is not licensed. */
@RunWith(RobolectricTestRunner.class)
public class DemoModeTest {

    @Test
    public void demoHomeOffersBuyAndCodeAndOpensOnlyTheFirstTile() throws Exception {
        HomeActivity home = Shop.startHome();
        assertTrue(home.isDemo());
        assertTrue(Shop.menu(home, R.id.menu_buy).isVisible());
        assertTrue(Shop.menu(home, R.id.menu_code).isVisible());
        assertFalse(Shop.menu(home, R.id.menu_search).isVisible());

        ListView tiles = home.findViewById(R.id.list);
        // Waiting for the "Vortritt" category makes sure the tiles are loaded before any is
        // clicked.
        assertTrue(idleUntil(() -> Shop.category(tiles, "Vortritt") != null));
        Shop.tile(tiles, 1).performClick();
        // The locked tile starts nothing by itself; only the dialog's positive button leads on.
        assertNull(shadowOf(home).getNextStartedActivity());
        demoDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LicenceActivity.class.getName(), AppRun.nextStarted(home).getComponent().getClassName());

        // Tile 0 stays open in demo mode.
        Shop.tile(tiles, 0).performClick();
        assertEquals(CategoryDetailsActivity.class.getName(), AppRun.nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void theLearnCoachAsksForTheFullVersionAndExamsToo_unlessTheDemoTestIsOn() throws Exception {
        HomeActivity home = Shop.startHome();
        ListView tiles = home.findViewById(R.id.list);
        assertTrue(idleUntil(() -> Shop.category(tiles, "Vortritt") != null));
        home.onOptionsItemSelected(Shop.menu(home, R.id.menu_start));
        // The negative button still lets the learn coach go on to the set screen.
        demoDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("SetFragment") != null));

        home.selectTab(1);
        View newExam = home.findViewById(R.id.fab_new_test);
        // The button only works once the tab has set its click listener.
        assertTrue(idleUntil(newExam::hasOnClickListeners));
        newExam.performClick();
        Intent exam = AppRun.nextStarted(home);
        assertEquals(QActivity.class.getName(), exam.getComponent().getClassName());
        // The exam starts as a demo exam, flagged by the "demo" extra.
        assertTrue(exam.getBooleanExtra("demo", false));

        // Config is shared, so switching the demo test off takes effect for the next click on the
        // same screen.
        Config.getInstance().setEnableDemoTest(false);
        newExam.performClick();
        demoDialog();
        // nextStarted above already took the exam intent off the queue, so null here means this
        // click started nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void theCodeOrBuyDialogShowsOnTheFirstDemoStartOnlyAndLeadsToTheCodeScreen() throws Exception {
        HomeActivity home = Shop.startHome();
        assertTrue(idleUntil(() -> Shop.dialog(R.string.license_code_dialog_msg) != null));
        ((AlertDialog) Shop.dialog(R.string.license_code_dialog_msg)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LicenceActivity.class.getName(), AppRun.nextStarted(home).getComponent().getClassName());
        // The shown flag is stored once the dialog leads on.
        assertTrue(Settings.licenseDialogCoolDownEditionShown.get());

        AppRun.start(new Intent(home, HomeActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        // A second Home over the same settings shows no code-or-buy dialog.
        assertNull(Shop.dialog(R.string.license_code_dialog_msg));
    }

    /**
     * Waits for the license dialog and hands it back for a button click; the test fails if it
     * never appears.
     */
    private static AlertDialog demoDialog() {
        assertTrue(idleUntil(() -> Shop.dialog(R.string.license_dialog_msg) != null));
        return (AlertDialog) Shop.dialog(R.string.license_dialog_msg);
    }
}
