package ch.swift.engine;

import static ch.swift.engine.AppRun.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.model.Category;

import com.nastylion.itheorie.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() throws Exception {
        AppRun.resetConfig();
    }

    @Test
    public void launcherPreparesTheDatabaseAndOpensHomeWithTheLearnTiles() throws Exception {
        HomeActivity home = AppRun.startApp();
        ListView list = home.findViewById(R.id.list);
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Category) names.add(((Category) item).getName());
        }
        assertTrue(names.toString(), names.contains("Vortritt"));
    }
}
