/*
 * Follows a question's video from the learning screen to the player and through the player's life.
 * The test opens the home list, finds the category with code 0010 and switches Config to the UK
 * country. It then starts QActivity for that category, clicks the question image and checks the
 * intent aimed at VideoPlaybackActivity. It builds the player from that intent with a 5000 ms fake
 * clip. It checks play state across a leave and return, the tap-to-toggle action bar and its
 * auto-hide. Finally it checks that the player finishes with result 1001 once the clip has run
 * out, and that destroying it releases the MediaPlayer.
 */
package ch.swift.engine;

import static ch.swift.engine.AppRun.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ListView;

import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.activity.QActivity;
import ch.swift.engine.activity.VideoPlaybackActivity;
import ch.swift.engine.model.Category;
import ch.swift.engine.utility.Config;

import com.nastylion.itheorie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** A question's video, from QActivity's video button to the player. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Test
    public void theVideoButtonOpensThePlayerWhichPlaysAndTogglesItsControls() throws Exception {
        HomeActivity home = AppRun.startApp();
        ListView learn = home.findViewById(R.id.list);
        // The list is filled asynchronously, so the looper is idled until the adapter exists and
        // has rows; idleUntil returns false if that never happens.
        assertTrue(idleUntil(() -> learn.getAdapter() != null && learn.getAdapter().getCount() > 0));
        Integer signs = null;
        for (int i = 0; i < learn.getAdapter().getCount(); i++) {
            Object item = learn.getAdapter().getItem(i);
            // No break, so the last category with code 0010 wins; if none matches, signs stays
            // null and the extras below carry null.
            if (item instanceof Category && "0010".equals(((Category) item).getCode())) signs = ((Category) item).getId();
        }
        // videos exist for UK builds (Config.hasVideo); question 101 ships a placeholder image and video
        Config.getInstance().setCountry(Config.COUNTRY_UK);
        Intent learnAll = new Intent(home, QActivity.class)
                .putExtra("BUNDLE_OPEN_OVERVIEW", signs).putExtra("id", signs).putExtra("BUNDLE_LEARN_MODE", -1);
        QActivity questions = AppRun.start(learnAll);
        assertTrue(idleUntil(() -> shown(questions, R.id.icon3)));
        questions.findViewById(R.id.image).performClick();
        // Robolectric does not launch the started activity, so the test takes the intent and
        // builds VideoPlaybackActivity from it itself.
        Intent video = AppRun.nextStarted(questions);
        assertEquals("questionvideo/101.mp4", video.getStringExtra(VideoPlaybackActivity.VIDEO_URL));

        // Every source is reported as 5000 ms long with no preparation delay, so the shadow player
        // can prepare and play at once. This length is also what the final timing checks rely on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ActivityController<VideoPlaybackActivity> shown = Robolectric.buildActivity(VideoPlaybackActivity.class, video).setup();
        VideoPlaybackActivity player = shown.get();
        ImageSwitcher playPause = player.findViewById(R.id.btnSwitcher);
        // Child 1 is checked together with the STARTED media state after the lifecycle round trip,
        // so here it stands for the playing state.
        assertTrue(idleUntil(() -> playPause.getDisplayedChild() == 1));
        // the user leaves (Home) and comes back: the video plays again
        ShadowMediaPlayer media = shadowOf((MediaPlayer) ReflectionHelpers.getField(player, "mMediaPlayer"));
        shown.pause().stop().restart().start().resume();
        assertTrue(idleUntil(() -> media.getState() == ShadowMediaPlayer.State.STARTED && playPause.getDisplayedChild() == 1));

        View screen = player.findViewById(R.id.layout_root);
        screen.performClick();
        assertFalse(player.getSupportActionBar().isShowing());
        // The first tap hid the action bar and this second tap shows it again; the 3 s idle below
        // then shows that it hides on its own.
        screen.performClick();
        assertTrue(player.getSupportActionBar().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(player.getSupportActionBar().isShowing());

        // Together with the 3 s above, at least 8 s pass after playback resumed, more than the
        // 5000 ms clip, so the player is expected to have finished itself with result 1001.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(player.isFinishing());
        assertEquals(1001, shadowOf(player).getResultCode());
        shown.pause().stop().destroy();
        // END is the shadow's state after release(), so destroying the activity must release the
        // player.
        assertEquals(ShadowMediaPlayer.State.END, media.getState());
    }

    /**
     * Returns false when the id is not in the layout; isShown also needs the view and all its
     * ancestors to be visible and attached.
     */
    private static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }
}
