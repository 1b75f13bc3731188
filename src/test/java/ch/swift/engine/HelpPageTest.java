/*
 * Opens the imprint from the Preferences tab's build row and checks which localized help asset the
 * web view loads. imprintPage returns the loaded URL only after proving that the asset exists.
 * Each test sets a locale qualifier: French gets its own page, and English falls back to the
 * German one.
 */
package ch.swift.engine;

import static ch.swift.engine.AppRun.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.activity.WebActivity;
import ch.swift.engine.utility.Config;

import com.nastylion.itheorie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpPageTest {

    /** The Preferences tab's build row opens the imprint; returns the asset page it loads. */
    private static String imprintPage() throws Exception {
        HomeActivity home = AppRun.startApp();
        PreferencesTest.openPreferences(home).findPreference("build").performClick();
        WebActivity web = AppRun.start(AppRun.nextStarted(home));
        WebView view = web.findViewById(R.id.webview);
        // The web view loads its URL after the activity starts, so the test polls until the shadow
        // has recorded one.
        idleUntil(() -> shadowOf(view).getLastLoadedUrl() != null);
        String url = shadowOf(view).getLastLoadedUrl();
        assertNotNull(web.getAssets().open(url.substring("file:///android_asset/".length())));
        return url;
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "fr")
    public void thePageOfTheCurrentLanguageLoads() throws Exception {
        assertEquals("file:///android_asset/help/fr/help_imprint.html", imprintPage());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "en")
    public void anUnsupportedLanguageFallsBackToTheDefaultOne() throws Exception {
        // The "en" qualifier still produces the "de" page, so German is the fallback language.
        assertEquals("file:///android_asset/help/de/help_imprint.html", imprintPage());
    }
}
