/*
 * Starts the app under a subclass of TestApplication that switches ads on, then walks from Home's
 * learn list to a new exam and checks that each screen still fills its content while every ad
 * request fails. Waiting goes through AppRun.idleUntil, which runs the main looper until a
 * condition holds, so ad callbacks and loaders posted there get their turn.
 */
package ch.swift.engine;

import static ch.swift.engine.AppRun.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.activity.QActivity;
import ch.swift.engine.utility.Config;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nastylion.itheorie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** With ads on, every ad answers "no fill" (the stand-ins): the screens go on without them. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = AdsTest.AdsOnApplication.class)
public class AdsTest {

    /** The app configured as a build with ads: ads on before the engine starts. */
    public static class AdsOnApplication extends TestApplication {
        @Override
        public void onCreate() {
            // Set before super.onCreate so the engine starts with ads already on, the same way
            // MainApplication fills Config first.
            Config.getInstance().setIsAdEnabled(true);
            super.onCreate();
        }
    }

    @Test
    public void homeLearnAndANewExamProceedWithoutAnAd() throws Exception {
        HomeActivity home = AppRun.startApp();
        // the start interstitial is asked for and answered "no fill"
        assertTrue(idleUntil(() -> ShadowLog.getLogsForTag("AD").stream().anyMatch(log -> log.msg.contains("onAdFailedToLoad { Code: 3"))));
        ListView learn = home.findViewById(R.id.list);
        assertTrue(idleUntil(() -> learn.getAdapter() != null && learn.getAdapter().getCount() > 0));
        // the banner rotation asks for a native ad, gets none and goes on to the tabs' banners
        TextView banner = home.findViewById(R.id.native_ad_title);
        String learnBanner = home.getString(R.string.intro_header_learn);
        // The banner's text is passed as the assertion message, so a failure shows what the banner
        // said instead.
        assertTrue(banner.getText().toString(), idleUntil(() -> learnBanner.contentEquals(banner.getText())));

        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.menu_bottom_test);
        // Idling lets the tab switch finish before the new-exam button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.fab_new_test).performClick();
        Intent exam = AppRun.nextStarted(home);
        assertEquals(QActivity.class.getName(), exam.getComponent().getClassName());
        QActivity questions = AppRun.start(exam);
        ViewPager pager = questions.findViewById(R.id.viewpager);
        assertTrue(idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0));
    }
}
