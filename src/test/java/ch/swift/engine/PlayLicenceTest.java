/*
 * Runs Home's Play licence check, which refuses in these tests, and checks the dialog it shows.
 * The first test presses Buy and expects the store page, Home ending and the stored time reset.
 * The second test sets Settings.licenseCheckWasPosetiveLastTime to show that a positive result
 * less than three days old skips the check, while an older one brings the dialog back.
 */
package ch.swift.engine;

import static ch.swift.engine.AppRun.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.utility.settings.Settings;

import com.nastylion.itheorie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J16: Home's Play licence check, which the licensing stand-in always refuses. */
@RunWith(RobolectricTestRunner.class)
public class PlayLicenceTest {

    /**
     * One day in milliseconds: 24 × 3,600,000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600_000L;

    @Test
    public void theRefusalBlocksHomeWithADialogWhoseBuyOpensTheStoreAndEndsHome() throws Exception {
        HomeActivity home = AppRun.startApp();
        AlertDialog refused = refusal();
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent store = AppRun.nextStarted(home);
        assertEquals("http://market.android.com/details?id=com.nastylion.itheorie", store.getDataString());
        assertTrue(home.isFinishing());
        // After a refusal the stored time is 0, so the check is due again at the next start.
        assertEquals(0L, (long) Settings.licenseCheckWasPosetiveLastTime.get());
    }

    @Test
    public void theCheckIsSkippedWithinThreeDaysOfAPositiveOneAndDueAgainAfter() throws Exception {
        // Two days ago is inside the three-day window, so Home must not show the dialog.
        Settings.licenseCheckWasPosetiveLastTime.set(System.currentTimeMillis() - 2 * DAY);
        HomeActivity home = AppRun.startApp();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Shop.dialog(R.string.license_unlicensed_dialog_body));

        // Four days ago is outside the window, so a second Home started from the first must show
        // the dialog again, and its negative button ends that Home.
        Settings.licenseCheckWasPosetiveLastTime.set(System.currentTimeMillis() - 4 * DAY);
        HomeActivity later = AppRun.start(new Intent(home, HomeActivity.class));
        refusal().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(later.isFinishing());
    }

    private static AlertDialog refusal() {
        // The dialog appears only after the check has answered, so it is waited for and found by
        // its body text.
        assertTrue(idleUntil(() -> Shop.dialog(R.string.license_unlicensed_dialog_body) != null));
        return (AlertDialog) Shop.dialog(R.string.license_unlicensed_dialog_body);
    }
}
