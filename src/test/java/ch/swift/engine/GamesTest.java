/*
 * Drives games sign-in, achievements, score upload and the highscore screen through the real app
 * under Robolectric. The PlayServices shadow replaces GoogleApiAvailability's check, so each test
 * decides whether Play services are present. Before each test, newProcess fixes the device id,
 * starts a ScoreServer on a clock frozen at NOW and points Config at it. Tests can seed that
 * server with keepScore and read back what the app posted through scores(). The helpers shown,
 * press, signedInHome, finishExam, highscores and rows walk the same screens a user would, and
 * signedInHome requires a fresh server and purchase state.
 */
package ch.swift.engine;

import static ch.swift.engine.AppRun.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionMenuView;
import androidx.viewpager.widget.ViewPager;

import ch.swift.engine.activity.HighscoreActivity;
import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.dialog.UserDialog;
import ch.swift.engine.fragments.QPagerFragment;
import ch.swift.engine.model.ReplyAnswer;
import ch.swift.engine.stub.ScoreServer;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.settings.Settings;
import ch.swift.engine.viewmodel.QViewModel;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nastylion.itheorie.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J19-J21: games sign-in, score upload and achievements, the highscore screen. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = GamesTest.PlayServices.class, instrumentedPackages = "com.google.android.gms.common")
public class GamesTest {

    /** The device's Play services: present when a test says so. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        /**
         * Static because Robolectric creates the shadow itself. newProcess resets it so one test's
         * value does not carry into the next.
         */
        static boolean sPresent;

        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            // Zero is the "available" result code, and any other value makes the app treat Play
            // services as missing.
            return sPresent ? 0 : 1;
        }
    }

    /** Mid-June, mid-week: the day, week, month and year scopes all lie around it. */
    private static final ZoneId ZONE = ZoneId.systemDefault();
    /**
     * The server's clock is fixed here, which makes the today, week, month and all-time ranks
     * predictable.
     */
    private static final LocalDateTime NOW = LocalDateTime.of(2025, 6, 18, 12, 0);
    /**
     * Written as the device's ANDROID_ID in newProcess, and expected back as the "highscore[udid]"
     * form field.
     */
    private static final String DEVICE = "a1b2c3d4e5f60718";
    private ScoreServer mServer;

    @Before
    public void newProcess() throws Exception {
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, DEVICE);
        PlayServices.sPresent = false;
        // A fixed clock makes the server place every score relative to NOW instead of the real
        // time.
        mServer = ScoreServer.start(Clock.fixed(NOW.atZone(ZONE).toInstant(), ZONE));
        // From here on the app sends its score requests to this local server.
        Config.getInstance().setScoreServerUrlAdd(mServer.url());
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /** The test's own purchase of the set's subscription, found by the app's billing at start. */
    private static void buyBasic() throws Exception {
        // Recorded with an empty signature string, unlike LearnTest.buyTheSet, which signs its
        // purchase. purchaseTime is the current time.
        BillingClient.recordPurchaseForTest(BillingClient.SkuType.SUBS, "{\"productId\":\"com.nastylion.itheorie.subs.basic\","
                + "\"purchaseToken\":\"t\",\"autoRenewing\":true,\"acknowledged\":true,\"purchaseTime\":" + System.currentTimeMillis() + "}", "");
    }

    /** The showing dialog whose message is the given string, or else the showing one of the given type. */
    private static Dialog shown(int message, Class<?> type) {
        // A message id of 0 means "match by type only": text stays null, so the text branch below
        // can never match.
        String text = message == 0 ? null : RuntimeEnvironment.getApplication().getString(message);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView view = dialog.findViewById(android.R.id.message);
            // A dialog matches either by type or by message. For example,
            // shown(R.string.dialog_login_message, Void.class) can match only by message, since no
            // dialog is an instance of Void, while shown(0, UserDialog.class) can match only by
            // type.
            if (dialog.isShowing() && (type.isInstance(dialog) || view != null && text != null && text.contentEquals(view.getText()))) {
                return dialog;
            }
        }
        // Null when no showing dialog matches, for example before the app has opened it; callers
        // poll with idleUntil where that matters.
        return null;
    }

    private static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // The condition holds at once, so nothing is waited for beyond the idling that idleUntil
        // itself does after the click.
        idleUntil(() -> true);
    }

    /** Home of a bought app on a device with Play services, signed in through its login question. */
    private static HomeActivity signedInHome() throws Exception {
        // The purchase and the Play services flag are both set before the app starts, because the
        // app reads them during startup.
        buyBasic();
        PlayServices.sPresent = true;
        HomeActivity home = AppRun.startApp();
        // Accepting the login question starts sign-in, and the next line waits for the logged-in
        // setting it produces.
        press(shown(R.string.dialog_login_message, Void.class), DialogInterface.BUTTON_POSITIVE);
        assertTrue(idleUntil(() -> Settings.userIsLoggedIn.get()));
        return home;
    }

    @Test
    public void signingInFromHomeSetsTheLoggedInStateAndAsksForTheAddress() throws Exception {
        signedInHome();
        assertTrue(Config.getInstance().getClientApi().isConnected());
        // Accepting the address question here does not store an email, as the assertion shows.
        press(shown(R.string.dialog_userdata_message, Void.class), DialogInterface.BUTTON_POSITIVE);
        assertNull(Settings.email.get());
    }

    /** The question page the pager shows, once its answers are there. */
    private static QViewModel page(Activity q) {
        ViewPager pager = q.findViewById(R.id.viewpager);
        QViewModel[] page = new QViewModel[1];
        assertTrue(idleUntil(() -> {
            // The pager keeps neighbouring pages alive, so only the page whose index equals the
            // pager's current item, and whose answer list has an adapter, counts as loaded.
            for (android.app.Fragment f : q.getFragmentManager().getFragments()) {
                page[0] = f instanceof QPagerFragment ? ((QPagerFragment) f).getViewModel() : null;
                if (page[0] != null && page[0].getQuestionIndex() == pager.getCurrentItem()
                        && page[0].getView().<ListView>findViewById(R.id.list).getAdapter() != null) return true;
            }
            return false;
        }));
        return page[0];
    }

    @Test
    public void fiveRightAnswersInARowUnlockTheAchievement() throws Exception {
        HomeActivity home = signedInHome();
        ListView tiles = home.findViewById(R.id.list);
        // The result is not asserted; this only waits until the Learn tiles are filled before the
        // start action is used.
        idleUntil(() -> tiles.getAdapter() != null && tiles.getAdapter().getCount() > 0);
        home.<ActionMenuView>findViewById(R.id.amvMenuRight).getMenu().performIdentifierAction(R.id.menu_start, 0);
        Activity details = AppRun.start(AppRun.nextStarted(home));
        idleUntil(() -> details.findViewById(R.id.row_1).isShown());
        details.findViewById(R.id.row_1).performClick();
        Activity q = AppRun.start(AppRun.nextStarted(details));
        // Five pages in a row are each answered by selecting every correct answer, checked, and
        // then left with Next. The page is looked up again on each pass because Next moves the
        // pager.
        for (int i = 0; i < 5; i++) {
            QViewModel page = page(q);
            ListView list = page.getView().findViewById(R.id.list);
            for (int a = 0; a < list.getCount(); a++) {
                Object item = list.getItemAtPosition(a);
                if (item instanceof ReplyAnswer && ((ReplyAnswer) item).getAnswer().getIsCorrect()) list.performItemClick(list.getAdapter().getView(a, null, list), a, 0);
            }
            q.findViewById(R.id.btnCheck).performClick();
            // Next is pressed only after the reply counts as completed, so each check is recorded
            // before the page changes.
            assertTrue(idleUntil(() -> page.getReply().getIsCompleted()));
            q.findViewById(R.id.btnNext).performClick();
        }
        String id = q.getString(R.string.achievement_5_in_a_row);
        assertTrue(idleUntil(() -> ShadowToast.getLatestToast() != null));
        // The achievement toast uses a custom view, so its text is read from the title view
        // instead of through getTextOfLatestToast.
        assertEquals(id, ShadowToast.getLatestToast().getView().<TextView>findViewById(R.id.title).getText().toString());
        q.finish();
        ExpandableListView list = openHighscores(home);
        // Group 1 holds the games service's rows, where the unlocked achievement shows as
        // "Achievements 1.".
        assertTrue(idleUntil(() -> rows(list, 1).contains("Achievements 1.")));
    }

    /** From the Test tab's button through an exam whose questions are all passed over, to its result screen. */
    private static Activity finishExam(HomeActivity home) throws Exception {
        home.<BottomNavigationView>findViewById(R.id.navigation).setSelectedItemId(R.id.menu_bottom_test);
        idleUntil(() -> true);
        home.findViewById(R.id.fab_new_test).performClick();
        Activity exam = AppRun.start(AppRun.nextStarted(home));
        ViewPager pager = exam.findViewById(R.id.viewpager);
        idleUntil(() -> pager.getAdapter() != null);
        // Every question is skipped with Next and none is answered. The wait for each index keeps
        // clicks from landing while the pager is still moving.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            int page = i;
            idleUntil(() -> pager.getCurrentItem() == page && exam.findViewById(R.id.btnNext).isShown());
            exam.findViewById(R.id.btnNext).performClick();
        }
        // The Next press on the last page starts the exam's result screen, which is returned.
        return AppRun.start(AppRun.nextStarted(exam));
    }

    @Test
    public void aFinishedExamsScoreReachesTheServerWithTheEmailFromUserDialogAndTheCodesToken() throws Exception {
        finishExam(AppRun.startApp());
        // The UserDialog asking for the email appears by itself after the result screen opens.
        assertTrue(idleUntil(() -> shown(0, UserDialog.class) != null));
        Dialog user = shown(0, UserDialog.class);
        user.<EditText>findViewById(R.id.dialog_edit).setText("ann+theory@example.org");
        press(user, DialogInterface.BUTTON_POSITIVE);
        assertEquals("ann+theory@example.org", Settings.email.get());
        assertTrue(idleUntil(() -> mServer.scores().size() == 1));
        Map<String, String> form = mServer.scores().get(0);
        assertEquals("ann+theory@example.org", form.get("highscore[email]"));
        assertEquals(DEVICE, form.get("highscore[udid]"));
        // The posted score must equal the stored best test points, with a delta of 0, so the value
        // must match exactly.
        assertEquals(Settings.maxtestpoints.get(), Double.parseDouble(form.get("highscore[score]")), 0);
        // The token is the MD5 of "<score>:<salt>:<udid>", built from the posted fields
        // themselves. BigInteger.toString(16) drops leading zeros, so the hex can be shorter than
        // 32 digits.
        String md5 = new BigInteger(1, MessageDigest.getInstance("MD5").digest((form.get("highscore[score]") + ":SCORE_TOKEN_SALT:" + form.get("highscore[udid]")).getBytes())).toString(16);
        // Left-padding to 32 characters and turning the spaces into '0' restores those zeros. For
        // example, a 31-digit hex gains one leading '0'. The result is then uppercased.
        assertEquals(String.format("%32s", md5).replace(' ', '0').toUpperCase(), form.get("highscore[token]"));
    }

    private void keepScore(String device, int score, LocalDateTime time) {
        Map<String, String> form = new HashMap<>();
        form.put("highscore[udid]", device);
        // The score is sent as a decimal string, for example 300 becomes "300.0", the same form
        // that the upload test parses with Double.parseDouble.
        form.put("highscore[score]", score + ".0");
        form.put("highscore[country]", "ch");
        form.put("highscore[appid]", "com.nastylion.itheorie");
        // The time is stored as epoch milliseconds in the test's zone, so the server's scopes
        // place it relative to its frozen clock.
        mServer.keep(form, time.atZone(ZONE).toInstant().toEpochMilli());
    }

    /** Home's Statistic tab and its highscore menu: the intent of the highscore screen. */
    private static Intent highscores(HomeActivity home) {
        home.<BottomNavigationView>findViewById(R.id.navigation).setSelectedItemId(R.id.menu_bottom_statistic);
        idleUntil(() -> true);
        Menu menu = home.<ActionMenuView>findViewById(R.id.amvMenuRight).getMenu();
        // The highscore item must be visible on the Statistic tab before it is triggered;
        // otherwise the intent read next would be missing.
        assertTrue(menu.findItem(R.id.menu_highscore).isVisible());
        menu.performIdentifierAction(R.id.menu_highscore, 0);
        return AppRun.nextStarted(home);
    }

    /** The highscore screen's list. */
    private static ExpandableListView openHighscores(HomeActivity home) throws Exception {
        return AppRun.start(highscores(home)).findViewById(R.id.list);
    }

    /** The rows of a group (0: the score server's, 1: the games service's) as the list's adapter draws them, "name place". */
    private static String rows(ExpandableListView list, int group) {
        List<String> rows = new ArrayList<>();
        // Returns "[]" while the list has no adapter yet, which is why callers wait for a rank
        // before comparing.
        for (int i = 0; list.getExpandableListAdapter() != null && i < list.getExpandableListAdapter().getChildrenCount(group); i++) {
            View row = list.getExpandableListAdapter().getChildView(group, i, false, null, list);
            rows.add(row.<TextView>findViewById(R.id.type).getText() + " " + row.<TextView>findViewById(R.id.position).getText());
        }
        return rows.toString();
    }

    @Test
    public void theHighscoreScreenShowsTheRanksTheServerComputedPerScope() throws Exception {
        buyBasic();
        keepScore(DEVICE, 300, NOW);
        // This score is ten days before NOW, which puts it outside today and this week but inside
        // this month. Trace: today and this week hold only the 300 score, so rank 1; this month
        // and all time also hold the 500 score, so 300 ranks 2.
        keepScore("another device", 500, NOW.minusDays(10));
        ExpandableListView list = openHighscores(AppRun.startApp());
        idleUntil(() -> rows(list, 0).contains("1."));
        assertEquals("[Today 1., This week 1., This month 2., All time 2.]", rows(list, 0));
    }

    @Test
    public void signingInOnTheHighscoreScreenAfterItTurnedHidesItsSignInRow() throws Exception {
        buyBasic();
        PlayServices.sPresent = true;
        // The activity is built from the real highscore intent. recreate() then rebuilds it, as a
        // rotation would, before the sign-in row is used.
        ActivityController<HighscoreActivity> shown = Robolectric.buildActivity(HighscoreActivity.class, highscores(AppRun.startApp())).setup();
        shown.recreate();
        View login = shown.get().findViewById(R.id.loginlayout);
        assertEquals(View.VISIBLE, login.getVisibility());
        shown.get().findViewById(R.id.sign_in_button).performClick();
        // Signing in on the rebuilt instance must hide the login row that was captured after the
        // rebuild.
        assertTrue(idleUntil(() -> login.getVisibility() == View.GONE));
    }

    @Test
    public void withTheServerDownTheHighscoreScreenShowsNoRanks() throws Exception {
        buyBasic();
        // Stopping the server before the app starts makes every rank request fail. The screen then
        // shows the sign-in-failed toast and "-" for each scope.
        mServer.stop();
        ExpandableListView list = openHighscores(AppRun.startApp());
        assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.gamehelper_sign_in_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("[Today -, This week -, This month -, All time -]", rows(list, 0));
    }
}
