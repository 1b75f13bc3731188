/*
 * Starts the app as a launch would, with a local ScoreServer on the real clock. It then prints
 * Home's title, its visible bottom tabs and the code and name of each Learn category tile. Config
 * must point at the server before startApp, because the app reads the score server URL from the
 * shared Config. The server is stopped at the end.
 */
package ch.swift.engine;

import static ch.swift.engine.AppRun.idleUntil;

import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.model.Category;
import ch.swift.engine.stub.ScoreServer;
import ch.swift.engine.utility.Config;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nastylion.itheorie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Clock;

/**
 * The README's start command: launches the app from its launcher activity as Android would, with
 * the score server stand-in on this machine, and prints what Home shows. Not part of the test suite (surefire's default names leave it out).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() throws Exception {
        // The system clock, rather than a fixed one, lets any scores the server keeps fall into
        // real scopes.
        ScoreServer scores = ScoreServer.start(Clock.systemDefaultZone());
        Config.getInstance().setScoreServerUrlAdd(scores.url());
        HomeActivity home = AppRun.startApp();
        ListView list = home.findViewById(R.id.list);
        // The tile list fills after the activity starts, so the test waits for a nonempty adapter
        // before reading it.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        StringBuilder screen = new StringBuilder("== Home ==\n");
        screen.append("title: ").append(((TextView) home.findViewById(R.id.title)).getText()).append('\n');
        Menu tabs = ((BottomNavigationView) home.findViewById(R.id.navigation)).getMenu();
        screen.append("tabs:");
        for (int i = 0; i < tabs.size(); i++) {
            // Only visible tabs are printed, since the menu can also hold hidden items.
            if (tabs.getItem(i).isVisible()) screen.append(" [").append(tabs.getItem(i).getTitle()).append(']');
        }
        screen.append("\nLearn tiles:\n");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only Category items are printed; the adapter may hold other kinds of items as well.
            if (item instanceof Category) {
                Category category = (Category) item;
                screen.append("  ").append(category.getCode()).append("  ").append(category.getName()).append('\n');
            }
        }
        System.out.println(screen);
        scores.stop();
    }
}
