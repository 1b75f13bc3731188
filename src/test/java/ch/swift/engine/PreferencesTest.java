/*
 * Opens Home's Preferences tab through the bottom navigation and checks two entries: the sound
 * switch controls whether answer sounds reach SoundProvider's SoundPool, and feedback sends a mail
 * with a fixed subject. openPreferences is also used by RateTest.
 */
package ch.swift.engine;

import static ch.swift.engine.AppRun.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;

import androidx.preference.SwitchPreferenceCompat;

import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.fragments.PreferencesFragment;
import ch.swift.engine.provider.SoundProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nastylion.itheorie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /** Home's Preferences tab, chosen in the bottom navigation. */
    static PreferencesFragment openPreferences(HomeActivity home) {
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.menu_bottom_preferences);
        // Selecting the tab only starts the fragment change, so the test waits until the fragment
        // exists and is resumed before it looks up preferences.
        assertTrue(idleUntil(() -> home.getFragmentProvider().getPreferenceFragment() != null
                && home.getFragmentProvider().getPreferenceFragment().isResumed()));
        return home.getFragmentProvider().getPreferenceFragment();
    }

    @Test
    public void theSoundSwitchDecidesWhetherAnswerSoundsPlay() throws Exception {
        SwitchPreferenceCompat sound = openPreferences(AppRun.startApp()).findPreference("soundenabled");
        // SoundProvider keeps its SoundPool in private fields, so reflection reaches it and the
        // shadow pool can report which resources were played.
        Object provider = ReflectionHelpers.getStaticField(SoundProvider.class, "provider");
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(provider, "mSoundPool"));

        // The first click is expected to switch sound on, so the switch must start off.
        sound.performClick();
        assertTrue(sound.isChecked());
        SoundProvider.playRight();
        assertTrue(pool.wasResourcePlayed(R.raw.right));

        // Clearing the record makes the second check see only plays made after the switch was
        // turned off.
        pool.clearPlayed();
        sound.performClick();
        assertFalse(sound.isChecked());
        SoundProvider.playRight();
        assertFalse(pool.wasResourcePlayed(R.raw.right));
    }

    @Test
    public void feedbackMailCarriesTheSubjectBuiltFromTheTemplate() throws Exception {
        HomeActivity home = AppRun.startApp();
        openPreferences(home).findPreference("feedback").performClick();
        // The started intent wraps the mail intent in EXTRA_INTENT, so the mail is taken out of it
        // before it is checked.
        Intent mail = AppRun.nextStarted(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The expected subject joins the package name, the locale tag, the SDK level and the
        // version name as this run supplies them.
        assertEquals("Feedback com.nastylion.itheorie de-ch Android SDK 35 (1.0)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
