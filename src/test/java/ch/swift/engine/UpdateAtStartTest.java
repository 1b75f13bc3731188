/*
 * Checks that a database version stored as pending in the shared preferences is imported when the
 * app starts again. restartWithUpdatePending boots the app once through AppRun, stores version 2
 * under DatabaseHelper.PREFERENCE_VERSION and makes sure question 404 is not in the database yet.
 * Each test then builds a new SplashActivity and expects HomeActivity to be started next, with
 * question 404 now present. One test first sets Config's forced-update threshold to 2. The other
 * waits for the load_import_prompt dialog and confirms it.
 */
package ch.swift.engine;

import static ch.swift.engine.AppRun.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import ch.swift.engine.activity.Application;
import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.activity.SplashActivity;
import ch.swift.engine.model.DatabaseHelper;
import ch.swift.engine.utility.Config;

import com.nastylion.itheorie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** J02: a pending database update (preference version_import) is imported at the next start. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAtStartTest {

    private DatabaseHelper restartWithUpdatePending() throws Exception {
        Application app = (Application) AppRun.startApp().getApplication();
        app.getSharedPreferences(DatabaseHelper.PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                .putInt(DatabaseHelper.PREFERENCE_VERSION, 2).commit();
        DatabaseHelper db = app.getDataBaseHelper();
        // queryForCode gives an object even for an unknown code, with a null id, so this
        // assertNull is the "before" half of the check that the import added question 404.
        assertNull(db.getQuestionDao().queryForCode("404").getId());
        return db;
    }

    private static void assertHomeStarted(SplashActivity splash) {
        Intent next = AppRun.nextStarted(splash);
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anUpdateAtOrBelowTheThresholdIsImportedWithoutAsking() throws Exception {
        DatabaseHelper db = restartWithUpdatePending();
        // Set after the first start but before the splash is built, so the splash sees this
        // threshold when it handles the pending version 2.
        Config.getInstance().setForceDBUpdateIfVersionIsLowerThan(2);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertHomeStarted(splash);
        assertNotNull(db.getQuestionDao().queryForCode("404").getId());
    }

    @Test
    public void anUpdateAboveTheThresholdIsImportedAfterThePrompt() throws Exception {
        DatabaseHelper db = restartWithUpdatePending();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The dialog may only appear after queued work has run, so the main looper is idled until
        // a dialog with that text can be found.
        idleUntil(() -> Shop.dialog(R.string.load_import_prompt) != null);
        AlertDialog prompt = (AlertDialog) Shop.dialog(R.string.load_import_prompt);
        // In this test the import starts only once the positive button is clicked, so HomeActivity
        // and question 404 are checked after the click.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertHomeStarted(splash);
        assertNotNull(db.getQuestionDao().queryForCode("404").getId());
    }
}
