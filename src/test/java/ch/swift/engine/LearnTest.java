/*
 * Drives the Learn tab end to end: the rotating banner, a category's detail counts, the learn
 * pages and their answers, the saved results that feed the wrong-answers mode, and the licensed
 * tiles. The shared helpers tile, value, page, answer, database, stored and buyTheSet are
 * package-visible for reuse by other tests. page waits for the pager's current question, answer
 * selects answers through the real list views, and stored reads a question back from the app's
 * database. buyTheSet signs a purchase with a fresh key pair whose public half becomes the
 * licensing key, and then restarts the app through the splash screen.
 */
package ch.swift.engine;

import static ch.swift.engine.AppRun.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.SmoothViewPager;
import androidx.recyclerview.widget.RecyclerView;

import ch.swift.engine.activity.Application;
import ch.swift.engine.activity.CategoryDetailsActivity;
import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.activity.QActivity;
import ch.swift.engine.activity.SplashActivity;
import ch.swift.engine.fragments.QPagerFragment;
import ch.swift.engine.model.DatabaseHelper;
import ch.swift.engine.model.Question;
import ch.swift.engine.model.ReplyAnswer;
import ch.swift.engine.utility.BannerHandler;
import ch.swift.engine.utility.Config;
import ch.swift.engine.view.MultiProcessBar;
import ch.swift.engine.viewmodel.QViewModel;

import com.android.billingclient.api.BillingClient;
import com.android.volley.NetworkDispatcher;
import com.nastylion.itheorie.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

/** J03 to J05: the Learn tab, a category's details and learning its questions. */
@RunWith(RobolectricTestRunner.class)
public class LearnTest {

    /**
     * The name of the category tile that the first tests open. Its details show 3 questions, one
     * of which, code "101", has an image.
     */
    private static final String SIGNS = "Signale und Markierungen";

    @After
    public void restoreBannerSpeed() {
        // The field is static and shared by every test in the process, so the faster value set by
        // the banner test is put back to 6000 ms.
        BannerHandler.NEWS_TICKET_TIME_IN_MS = 6000;
    }

    @Test
    public void theBannerRotatesThroughTheTabsAndATapOpensTheOneShown() throws Exception {
        // A 1 s rotation lets the banner reach the Test tab's header within idleUntil's wait.
        BannerHandler.NEWS_TICKET_TIME_IN_MS = 1000;
        HomeActivity home = AppRun.startApp();
        TextView title = home.findViewById(R.id.native_ad_title);
        String test = home.getString(R.string.intro_header_test);
        assertTrue(idleUntil(() -> test.contentEquals(title.getText())));
        home.findViewById(R.id.native_ad_image).performClick();
        // Tapping the banner while it shows the Test header selects tab position 1.
        assertEquals(1, home.getFragmentProvider().getSelectedPosition());
    }

    @Test
    public void pausingAndResumingHomeKeepsOneBannerRequestQueue() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Home is built from the intent the splash screen started, the same path the app takes.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, AppRun.nextStarted(splash)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // A baseline of Volley's NetworkDispatcher threads is taken once startup has settled.
        long dispatchers = volleyDispatchers();
        home.pause().resume().pause().resume();
        // Two pause/resume cycles must not leave more dispatcher threads than the baseline, so the
        // request queues they start are not piling up.
        assertTrue(idleUntil(() -> volleyDispatchers() <= dispatchers));
    }

    private static long volleyDispatchers() {
        // Counts live threads whose Thread object is a NetworkDispatcher.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void aTileOpensItsDetailsWhereAllShowsTheQuestionsWithTheirAnswersAndZoomsAnImage() throws Exception {
        HomeActivity home = AppRun.startApp();
        tile(home, SIGNS).performClick();
        CategoryDetailsActivity details = AppRun.start(AppRun.nextStarted(home));
        // Row 1 is the total. For this category, rows 1 and 2 both show 3 and row 4 shows 0.
        assertTrue(idleUntil(() -> "3".equals(value(details, R.id.row_1))));
        assertEquals("3", value(details, R.id.row_2));
        assertEquals("0", value(details, R.id.row_4));
        details.findViewById(R.id.row_4).performClick();
        // With row 4 at 0, tapping it starts no activity.
        assertNull(shadowOf(details).getNextStartedActivity());

        details.findViewById(R.id.row_1).performClick();
        Intent learn = AppRun.nextStarted(details);
        // Row 1 starts learning with mode -1, while the coach's start button below uses mode 1.
        assertEquals(-1, learn.getIntExtra("BUNDLE_LEARN_MODE", 0));
        QActivity q = AppRun.start(learn);
        QViewModel page = page(q);
        // The title ends with the position over the total, here the first of 3.
        assertTrue(q.getSupportActionBar().getTitle().toString().endsWith(" 1/3"));
        ListView list = page.getView().findViewById(R.id.list);
        Set<String> labels = new HashSet<>();
        // Position 0 is skipped; the three answer labels start at position 1.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            labels.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.label)).getText().toString());
        }
        Set<String> answers = new HashSet<>();
        for (ReplyAnswer answer : page.getReply().getAnswers()) answers.add(answer.getAnswer().getName());
        assertEquals(3, labels.size());
        // The drawn labels must be exactly the reply's answer names, so no answer is missing or
        // shown twice.
        assertEquals(answers, labels);

        // Searches the test's replies for question "101", the one with an image. Its index becomes
        // the pager page to show.
        int withImage = 0;
        while (!"101".equals(page.getTest().getReply(withImage).getQuestion().getCode())) withImage++;
        ((SmoothViewPager) q.findViewById(R.id.viewpager)).setCurrentItem(withImage);
        page(q).getView().findViewById(R.id.image).performClick();
        // Tapping the image opens a dialog holding the full-size image.
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing());
        assertTrue(zoom.findViewById(R.id.fullimage) != null);
    }

    @Test
    public void checkingShowsRightOrTheCorrectionAndFinishingSavesSoWrongModeOffersTheWrongOnes() throws Exception {
        HomeActivity home = AppRun.startApp();
        tile(home, SIGNS).performClick();
        // A controller is kept so the details screen can be paused and resumed later, which
        // reloads its counts.
        ActivityController<CategoryDetailsActivity> controller =
                Robolectric.buildActivity(CategoryDetailsActivity.class, AppRun.nextStarted(home)).setup();
        CategoryDetailsActivity details = controller.get();
        assertTrue(idleUntil(() -> "3".equals(value(details, R.id.row_1))));
        details.findViewById(R.id.row_1).performClick();
        QActivity q = AppRun.start(AppRun.nextStarted(details));

        QViewModel first = page(q);
        String right = first.getCurrentQuestion().getCode();
        answer(first, true);
        q.findViewById(R.id.btnCheck).performClick();
        assertTrue(idleUntil(() -> first.getView().findViewById(R.id.resultTrue).getVisibility() == View.VISIBLE));
        // One right answer stores a count sequence of 1 for that question.
        assertEquals(1, (int) stored(right).getCountSequence());

        q.findViewById(R.id.btnNext).performClick();
        page(q);
        // Leaving on the second page keeps the test open, so row 1 resumes on page 2 of 3.
        q.onBackPressed();
        assertTrue(idleUntil(q::isFinishing));
        details.findViewById(R.id.row_1).performClick();
        QActivity resumed = AppRun.start(AppRun.nextStarted(details));
        page(resumed);
        assertTrue(resumed.getSupportActionBar().getTitle().toString().endsWith(" 2/3"));

        Set<String> wrong = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            // Next is pressed only from the second pass on, because the first pass uses the page
            // already shown.
            if (i > 0) resumed.findViewById(R.id.btnNext).performClick();
            QViewModel next = page(resumed);
            wrong.add(next.getCurrentQuestion().getCode());
            answer(next, false);
            resumed.findViewById(R.id.btnCheck).performClick();
            assertTrue(idleUntil(() -> next.getView().findViewById(R.id.resultWrong).getVisibility() == View.VISIBLE));
            // A wrong check stores -1, the opposite sign of the right answer's 1.
            assertEquals(-1, (int) stored(next.getCurrentQuestion().getCode()).getCountSequence());
        }
        ListView list = page(resumed).getView().findViewById(R.id.list);
        // After a wrong check, each answer's label ends with "(=true label)" or "(=false label)",
        // following whether the answer is correct. The loop stops at the first item that is not a
        // ReplyAnswer.
        for (int i = 1; list.getAdapter().getItem(i) instanceof ReplyAnswer; i++) {
            ReplyAnswer answer = (ReplyAnswer) list.getAdapter().getItem(i);
            String label = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.label)).getText().toString();
            String mark = resumed.getString(answer.getAnswer().getIsCorrect() ? R.string.question_truelabel : R.string.question_falselabel);
            assertTrue(label, label.endsWith("(=" + mark + ")"));
        }

        SmoothViewPager pager = resumed.findViewById(R.id.viewpager);
        pager.setCurrentItem(0);
        QViewModel back = page(resumed);
        assertEquals(right, back.getCurrentQuestion().getCode());
        // Going back to the first page shows its earlier right result again.
        assertTrue(idleUntil(() -> back.getView().findViewById(R.id.resultTrue).getVisibility() == View.VISIBLE));
        pager.setCurrentItem(2);
        page(resumed);
        // On the last page, Next turns into Finish, which closes the test.
        assertEquals(resumed.getString(R.string.question_finish), ((TextView) resumed.findViewById(R.id.btnNext)).getText().toString());
        resumed.findViewById(R.id.btnNext).performClick();
        assertTrue(idleUntil(resumed::isFinishing));
        // Finishing marks the stored test as completed.
        assertTrue(database().getTestDao(true).queryForId(first.getTest().getId()).getIsCompleted());
        controller.pause().resume();
        // After the resume, the counts reflect 1 right and 2 wrong answers out of 3: row 4 is 2,
        // row 3 is 1 and row 2 is 0, where row 2 was 3 before anything was answered.
        assertTrue(idleUntil(() -> "2".equals(value(details, R.id.row_4))));
        assertEquals("1", value(details, R.id.row_3));
        assertEquals("0", value(details, R.id.row_2));

        details.findViewById(R.id.row_4).performClick();
        QActivity again = AppRun.start(AppRun.nextStarted(details));
        QViewModel page = page(again);
        Set<String> offered = new HashSet<>();
        for (int i = 0; i < page.getTest().getLength(); i++) offered.add(page.getTest().getReply(i).getQuestion().getCode());
        // Row 4 offers exactly the two questions answered wrong.
        assertEquals(wrong, offered);

        MultiProcessBar progress = tile(AppRun.startApp(), SIGNS).findViewById(R.id.progressBar);
        // A fresh Home's tile progress bar reads the same 1 right and 2 wrong answers from the
        // database.
        assertEquals(1, progress.getLastPercentHolder().mResultCorrectAnswered);
        assertEquals(2, progress.getLastPercentHolder().mResultWrongAnswered);
    }

    @Test
    public void licensedTheCoachFavouriteReportAndHardQuestionsRun() throws Exception {
        // The first start fills the database, which the raw update on the next line needs.
        HomeActivity first = AppRun.startApp();
        // data that sorts the coach first, not right before the favourites and hard questions
        database().getCategoryDao().updateRaw("UPDATE category SET sort = '005' WHERE code = '0'");
        HomeActivity home = buyTheSet(first);
        assertFalse(home.isDemo());
        // Called only for the wait and assertion inside tile; the coach itself is opened through
        // the start menu action.
        tile(home, "Lerncoach");
        shadowOf(home).clickMenuItem(R.id.menu_start);
        CategoryDetailsActivity coach = AppRun.start(AppRun.nextStarted(home));
        assertTrue(idleUntil(() -> !value(coach, R.id.row_1).isEmpty()));
        assertEquals("Lerncoach", ((TextView) coach.findViewById(R.id.headertitle)).getText().toString());
        coach.findViewById(R.id.fab_start_learn).performClick();
        Intent learn = AppRun.nextStarted(coach);
        // The coach's start button starts learning in mode 1.
        assertEquals(1, learn.getIntExtra("BUNDLE_LEARN_MODE", 0));
        QActivity q = AppRun.start(learn);
        QViewModel page = page(q);
        String code = page.getCurrentQuestion().getCode();

        shadowOf(q).clickMenuItem(R.id.menu_favourite);
        // The favourite menu item sets the stored question's favourite flag to 1.
        assertEquals(1, (int) stored(code).getFavourite());

        shadowOf(q).clickMenuItem(R.id.menu_report);
        // The report item starts an activity whose intent wraps a send intent, read here from
        // EXTRA_INTENT, and the subject names the question's code.
        Intent mail = shadowOf(q).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(code));

        answer(page, false);
        q.findViewById(R.id.btnCheck).performClick();
        assertTrue(idleUntil(() -> page.getView().findViewById(R.id.resultWrong).getVisibility() == View.VISIBLE));
        // The wrong answer is saved before the test is left, which is what makes the question a
        // hard one below.
        q.onBackPressed();
        assertTrue(idleUntil(q::isFinishing));

        tile(home, "Favoriten").performClick();
        QViewModel favourite = page(AppRun.start(AppRun.nextStarted(home)));
        // Both the Favourites tile and the hard-questions tile then hold only this one question.
        assertEquals(1, (int) favourite.getTest().getLength());
        assertEquals(code, favourite.getCurrentQuestion().getCode());

        tile(home, "Knackn\u00fcsse").performClick();
        QViewModel hard = page(AppRun.start(AppRun.nextStarted(home)));
        assertEquals(1, (int) hard.getTest().getLength());
        assertEquals(code, hard.getCurrentQuestion().getCode());
    }

    /** The Learn tab tile showing the name. */
    static View tile(HomeActivity home, String name) {
        ListView list = home.findViewById(R.id.list);
        // The tiles fill after Home starts, so the test waits for more than one item.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
        // The list wraps its adapter in a HeaderViewListAdapter. The wrapped adapter has no header
        // positions, so its rows are the tile rows.
        ListAdapter tiles = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int row = 0; row < tiles.getCount(); row++) {
            ViewGroup rowView = (ViewGroup) tiles.getView(row, null, list);
            // Each row is a ViewGroup holding several tiles, so every child's tile_text is
            // compared with the name.
            for (int i = 0; i < rowView.getChildCount(); i++) {
                TextView text = rowView.getChildAt(i).findViewById(R.id.tile_text);
                if (text != null && name.contentEquals(text.getText())) {
                    return rowView.getChildAt(i);
                }
            }
        }
        // Fails the test instead of returning null when no tile matches.
        throw new AssertionError("no tile " + name);
    }

    static String value(CategoryDetailsActivity details, int row) {
        // The row's own value view holds the count; the details screen's row ids are looked up
        // first.
        TextView value = details.findViewById(row).findViewById(R.id.value);
        return value.getText().toString();
    }

    /** The view model of the question page the pager shows, once loaded. */
    static QViewModel page(QActivity q) {
        SmoothViewPager pager = q.findViewById(R.id.viewpager);
        QViewModel[] found = new QViewModel[1];
        assertTrue(idleUntil(() -> {
            for (android.app.Fragment f : q.getFragmentManager().getFragments()) {
                QViewModel page = f instanceof QPagerFragment ? ((QPagerFragment) f).getViewModel() : null;
                // Pages next to the current one also exist, so a page counts only when it is the
                // current item and its answer list has an adapter.
                if (page != null && page.getQuestionIndex() == pager.getCurrentItem()
                        && ((ListView) page.getView().findViewById(R.id.list)).getAdapter() != null) {
                    found[0] = page;
                    return true;
                }
            }
            return false;
        }));
        return found[0];
    }

    /** Selects the right answers by tapping their rows, or the wrong ones by tapping their switches. */
    static void answer(QViewModel page, boolean right) {
        ListView list = page.getView().findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Only answers whose correctness equals the right flag are touched; the others are
            // left as they are.
            if (item instanceof ReplyAnswer && ((ReplyAnswer) item).getAnswer().getIsCorrect() == right) {
                View row = adapter.getView(i, null, list);
                // A right answer is selected through the list's item click, and a wrong one
                // through its switch. Either way, it must end up selected.
                if (right) list.performItemClick(row, i, adapter.getItemId(i));
                else row.findViewById(R.id.switch1).performClick();
                assertTrue(((ReplyAnswer) item).getIsSelected());
            }
        }
    }

    static DatabaseHelper database() {
        // The cast assumes the Robolectric application is the app's own Application class.
        return ((Application) RuntimeEnvironment.getApplication()).getDataBaseHelper();
    }

    static Question stored(String code) throws Exception {
        return database().getQuestionDao().queryForCode(code);
    }

    /**
     * Buys the group of the shipped set as a user does (menu buy, the set list's buy button),
     * through the billing stand-in with a purchase signed by this test's own key; the app then
     * starts anew through the splash screen. Returns the new Home.
     */
    static HomeActivity buyTheSet(HomeActivity home) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A fresh 1024-bit RSA key pair for each call; the app knows only its public half.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // The public key, X.509-encoded and in Base64, becomes the licensing key, so the app
        // checks purchases against this test's private key.
        Config.getInstance().setLicensingKey(Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
        String json = new JSONObject().put("productId", "com.nastylion.itheorie.subs.basic").put("orderId", "GPA." + System.nanoTime())
                .put("purchaseToken", "token").put("purchaseTime", System.currentTimeMillis()).put("autoRenewing", true).toString();
        // The purchase JSON is signed with SHA1withRSA over its UTF-8 bytes; the signature is
        // Base64-encoded as the last argument of the recording call below.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(json.getBytes("UTF-8"));
        BillingClient.recordPurchaseForTest(BillingClient.SkuType.SUBS, json, Base64.getEncoder().encodeToString(signer.sign()));

        shadowOf(home).clickMenuItem(R.id.menu_buy);
        shadowOf(Looper.getMainLooper()).idle();
        // The buy menu shows the set list in a fragment tagged "SetFragment". Its buy button is
        // enabled only once the list is ready.
        RecyclerView sets = home.getSupportFragmentManager().findFragmentByTag("SetFragment").getView().findViewById(R.id.list);
        assertTrue(idleUntil(() -> sets.findViewById(R.id.btnBuy) != null && sets.findViewById(R.id.btnBuy).isEnabled()));
        sets.findViewById(R.id.btnBuy).performClick();
        // The buy click starts one activity, and that one starts the next. Both starts are
        // followed, and the last activity is returned as the new Home.
        return AppRun.start(AppRun.nextStarted(AppRun.start(AppRun.nextStarted(home))));
    }
}
