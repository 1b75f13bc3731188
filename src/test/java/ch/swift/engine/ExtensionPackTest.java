/*
 * Checks that Home offers the extension pack "media" and, once the user accepts, the pack reaches
 * COMPLETED and its files can be read; it also checks that a download started from the preferences
 * still finishes after Home is destroyed. packOnTheStore must run before the app starts. It writes
 * one pack file into a temporary folder, points the process-wide "assetpacks.dir" property at that
 * folder and sets the extension name in the shared Config singleton. tearDown removes the property
 * again. The status helper asks the asset pack manager for the pack's current state.
 */
package ch.swift.engine;

import static ch.swift.engine.AppRun.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import ch.swift.engine.activity.APKDownloadService;
import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.settings.Settings;

import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.Task;
import com.nastylion.itheorie.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/** The extension pack, offered on Home and fetched through the asset-pack stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExtensionPackTest {

    @Rule
    public TemporaryFolder packs = new TemporaryFolder();

    @After
    public void tearDown() {
        // The property is process-wide, while the TemporaryFolder rule deletes its folder after
        // each test, so the property is cleared to stop a later test from reading a removed
        // directory.
        System.clearProperty("assetpacks.dir");
    }

    /** The pack "media" with one file, where the asset-pack stand-in fetches it from. */
    private void packOnTheStore() throws Exception {
        // The first path segment is the pack name, which must match "media" set below and in
        // status. The rest is the path that the first test reads back.
        File file = new File(packs.getRoot(), "media/question/101.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "pack file".getBytes(StandardCharsets.UTF_8));
        System.setProperty("assetpacks.dir", packs.getRoot().getPath());
        Config.getInstance().setExtensionName("media");
    }

    @Test
    public void homeOffersThePackWhichIsInstalledAndReadFrom() throws Exception {
        packOnTheStore();
        HomeActivity home = AppRun.startApp();
        // A one-element array lets the lambda keep the dialog it found, because a lambda may only
        // capture effectively final locals.
        AlertDialog[] offer = new AlertDialog[1];
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && (offer[0] = (AlertDialog) ShadowDialog.getLatestDialog()).isShowing()));
        // The stored value is read before the offer is accepted, so the assertion below can check
        // that installing the pack leaves it unchanged.
        boolean playServices = Settings.googlePlayServicesAvailable.get();
        offer[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(idleUntil(() -> status(home) == AssetPackStatus.COMPLETED));
        // the pack's own setting leaves the stored Play services check, which the next start reads
        assertEquals(playServices, PreferenceManager.getDefaultSharedPreferences(home).getBoolean("googlePlayServicesAvailable", !playServices));
        try (InputStream in = APKDownloadService.getExpansionFile(home).getInputStream("question/101.txt")) {
            assertEquals("pack file", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void theUserMayLeaveThePreferencesWhileTheirDownloadRuns() throws Exception {
        packOnTheStore();
        ActivityController<HomeActivity> shown = TestHistoryTest.startHome();
        HomeActivity home = shown.get();
        Preference download = PreferencesTest.openPreferences(home).findPreference("download");
        // The click listener is attached later, off this call, and a click made before that would
        // do nothing.
        assertTrue(idleUntil(() -> download.getOnPreferenceClickListener() != null));
        download.performClick();
        // the user leaves and Home ends before the pack has arrived
        shown.pause().stop().destroy();
        String ready = home.getString(R.string.settings_extension_download_ready_desc);
        // The summary is read from the Preference object, which outlives the destroyed activity,
        // so this shows that the download's completion still updates it.
        assertTrue(idleUntil(() -> ready.contentEquals(download.getSummary())));
    }

    private static int status(HomeActivity home) {
        // getPackStates hands back a Task instead of the states themselves.
        Task<AssetPackStates> task = AssetPackManagerFactory.getInstance(home).getPackStates(Collections.singletonList("media"));
        // Running the queued main-looper work lets the task complete before its result is read on
        // the next line.
        shadowOf(Looper.getMainLooper()).idle();
        return task.getResult().packStates().get("media").status();
    }
}
