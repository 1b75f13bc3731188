/*
 * Tests the Teacher tab against the shipped teacher data. Each test places a location in the
 * shadow location manager, or none, then opens the tab and answers the permission request it
 * makes. rows renders each adapter row into "title distance" strings for comparison. The detail
 * test clicks the first row, builds TeacherDetailActivity from the started intent, and checks each
 * menu action's intent, both before and after the activity is recreated.
 */
package ch.swift.engine;

import static ch.swift.engine.AppRun.idleUntil;
import static ch.swift.engine.AppRun.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.activity.TeacherDetailActivity;
import ch.swift.engine.adapter.TeacherAdapter;
import ch.swift.engine.provider.FragmentProvider;

import com.nastylion.itheorie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Teacher tab on the shipped teachers, with the location from the shadow location manager. */
@RunWith(RobolectricTestRunner.class)
public class TeacherTest {

    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;

    /**
     * Both fields are set during a test: home by openTeacherTabAndAllowLocation and list inside
     * the wait in rows, and the detail test uses list afterwards.
     */
    private HomeActivity home;
    private ListView list;

    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix carries the current time.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static ShadowLocationManager locations() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /** Opens the tab, which asks for the location (1201); the user allows it. */
    private void openTeacherTabAndAllowLocation() throws Exception {
        home = AppRun.startApp();
        home.selectTab(FragmentProvider.FRAGMENT_TEACHER);
        assertTrue(idleUntil(() -> shadowOf(home).getLastRequestedPermission() != null));
        // The tab's permission request uses request code 1201, and the result below must be sent
        // with the same code.
        assertEquals(1201, shadowOf(home).getLastRequestedPermission().requestCode);
        // Robolectric does not call the permission callback by itself, so the permission is
        // granted in the shadow application and the result is delivered by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(COARSE);
        home.onRequestPermissionsResult(1201, new String[]{COARSE}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Title and distance text (null when hidden) of each row, once the list shows n rows. */
    private List<String> rows(int n) {
        // The list is looked up again on each poll until it carries a TeacherAdapter with exactly
        // n rows.
        assertTrue(idleUntil(() -> (list = home.findViewById(R.id.list)).getAdapter() instanceof TeacherAdapter
                && list.getAdapter().getCount() == n));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView distance = row.findViewById(R.id.distance);
            rows.add(((TextView) row.findViewById(R.id.title)).getText() + " "
                    + (distance.getVisibility() == View.VISIBLE ? distance.getText() : null));
        }
        return rows;
    }

    @Test
    public void nearZurichListsTheTeachersWithin20KmPremiumFirstWithDistances() throws Exception {
        locations().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(47.3779, 8.5403));
        openTeacherTabAndAllowLocation();
        // Einsiedeln (about 32 km) is left out, Lausanne is in another language; Kloten's premium has run out.
        assertEquals(Arrays.asList("Fahrschule Glatt 6,3 km", "Fahrschule Limmat 0,2 km", "Probst 8,8 km"), rows(3));
    }

    @Test
    public void withoutALocationAllAreListedWithoutDistancesUntilAFixArrives() throws Exception {
        openTeacherTabAndAllowLocation();
        List<String> all = rows(4);
        assertEquals("Fahrschule Glatt null", all.get(0));
        // Only the first row's position is fixed, and the other three may come in any order.
        assertTrue(all.toString(), all.containsAll(Arrays.asList("Fahrschule Limmat null", "Probst null", "Fahrschule Klosterdorf null")));

        // simulateLocation delivers a new fix to listeners, and the list narrows to the one
        // teacher near it with a distance.
        locations().simulateLocation(at(47.1300, 8.7400));
        assertEquals(Arrays.asList("Fahrschule Klosterdorf 0,6 km"), rows(1));
    }

    @Test
    public void detailShowsTheTeacherAndItsMenuStartsCallMailMapAndShareAndTheHeaderTheWebPage() throws Exception {
        locations().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(47.3779, 8.5403));
        openTeacherTabAndAllowLocation();
        rows(3);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The detail activity is built from the intent that the row click started, so it receives
        // the same extras.
        ActivityController<TeacherDetailActivity> shown = Robolectric.buildActivity(TeacherDetailActivity.class, nextStarted(home)).setup();
        TeacherDetailActivity detail = shown.get();

        TextView title = detail.findViewById(R.id.title);
        assertTrue(idleUntil(() -> title.getText().length() > 0));
        assertEquals("Fahrschule Glatt", title.getText().toString());
        WebView text = detail.findViewById(R.id.text);
        // The description is loaded into the WebView through loadDataWithBaseURL, whose data the
        // shadow keeps.
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Nothelferkurs"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.image).getVisibility());

        shadowOf(detail).clickMenuItem(R.id.menu_call);
        Intent call = nextStarted(detail);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:0790000002", call.getDataString());

        shadowOf(detail).clickMenuItem(R.id.menu_mail);
        // The mail intent arrives wrapped in a chooser, so the real intent is read from
        // EXTRA_INTENT.
        Intent mail = nextStarted(detail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("marco.beispiel@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        shadowOf(detail).clickMenuItem(R.id.menu_location);
        assertEquals("geo:47.3972,8.6184?q=47.3972,8.6184", nextStarted(detail).getDataString());

        shadowOf(detail).clickMenuItem(R.id.menu_share);
        Intent share = nextStarted(detail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String body = share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.contains("Fahrschule Glatt") && body.contains("079 000 00 02") && body.contains("Nothelferkurs"));

        ListView page = detail.findViewById(R.id.list);
        // Row 0 of the detail list opens the teacher's web page.
        page.performItemClick(page.getAdapter().getView(0, null, page), 0, 0);
        assertEquals("https://www.portal-de.example/de/fahrlehrer/id/T002", nextStarted(detail).getDataString());

        // the screen turns: the menu still calls, and up closes it
        shown.recreate();
        TeacherDetailActivity turned = shown.get();
        assertTrue(idleUntil(() -> ((TextView) turned.findViewById(R.id.title)).getText().length() > 0));
        shadowOf(turned).clickMenuItem(R.id.menu_call);
        assertEquals("tel:0790000002", nextStarted(turned).getDataString());
        shadowOf(turned).clickMenuItem(android.R.id.home);
        // The up button finishes the detail screen.
        assertTrue(turned.isFinishing());
    }
}
