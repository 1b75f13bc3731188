/*
 * Drives full exams on a licensed app: buyLicence records a signed basic subscription, then each
 * test starts the app, opens a new exam from the Test tab, answers it page by page through the
 * shared helpers and reads the result screen. answer and next work on the page currently shown,
 * found through its pager fragment, and every wait goes through AppRun.idleUntil. The expected
 * numbers come from set B: 10 questions, 30 points, 3 allowed errors and 15 minutes.
 */
package ch.swift.engine;

import static ch.swift.engine.AppRun.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewpager.widget.ViewPager;

import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.activity.QActivity;
import ch.swift.engine.activity.TestResultActivity;
import ch.swift.engine.model.ReplyAnswer;
import ch.swift.engine.utility.Config;

import com.android.billingclient.api.BillingClient;
import com.nastylion.itheorie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ExamTest {


    /** Buys the basic subscription through the billing stand-in, signed with this test's own key. */
    static void buyLicence() throws Exception {
        // A fresh key pair per call: the public half becomes the app's licensing key and the
        // private half signs the purchase JSON, so the signature matches the key the app is given.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        Config.getInstance().setLicensingKey(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        String json = "{\"productId\":\"com.nastylion.itheorie.subs.basic\",\"purchaseToken\":\"token-exam\","
                + "\"purchaseTime\":" + System.currentTimeMillis() + ",\"autoRenewing\":true}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes("UTF-8"));
        BillingClient.recordPurchaseForTest(BillingClient.SkuType.SUBS, json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
    }

    /** From the Test tab's button to the exam's first question. */
    static QActivity startExam(HomeActivity home) throws Exception {
        home.selectTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.fab_new_test).performClick();
        return open(AppRun.nextStarted(home));
    }

    static QActivity open(Intent intent) throws Exception {
        QActivity exam = AppRun.start(intent);
        assertTrue(idleUntil(() -> page(exam) != null && page(exam).getAdapter() != null));
        return exam;
    }

    static ViewPager pager(QActivity exam) {
        return exam.findViewById(R.id.viewpager);
    }

    /** The answer list of the page on screen. */
    static ListView page(QActivity exam) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so the
        // page on screen is found from the pager's current item; the result is null until its view
        // exists.
        Fragment f = exam.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + pager(exam).getCurrentItem());
        return f == null || f.getView() == null ? null : f.getView().findViewById(R.id.list);
    }

    /** Sets each answer of the page on screen right, except the first `wrong` ones (each costs a point). */
    static void answer(QActivity exam, int wrong) {
        ListView list = page(exam);
        // Rows start at 1, so the first answer of a question is row 1.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            ReplyAnswer a = (ReplyAnswer) list.getAdapter().getItem(i);
            // Clicks a row when its correctness differs from whether it should go wrong. Example,
            // wrong = 2 and rows correct, wrong, correct: row 1 is left unset, row 2 is set and
            // row 3 is set, so rows 1 and 2 count as wrong.
            if (a.getAnswer().getIsCorrect() != i <= wrong) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
    }

    static void next(QActivity exam) {
        int before = pager(exam).getCurrentItem();
        exam.findViewById(R.id.btnNext).performClick();
        // && binds tighter than ||: done when the exam finishes, or when the pager has moved and
        // the new page's list has its adapter.
        idleUntil(() -> exam.isFinishing() || pager(exam).getCurrentItem() != before && page(exam) != null && page(exam).getAdapter() != null);
    }

    /** Answers every question with the given number of wrong answers (none after them), finishes, opens the result. */
    static TestResultActivity takeExam(QActivity exam, int... wrong) throws Exception {
        for (int i = 0; i < pager(exam).getAdapter().getCount(); i++) {
            // wrong[i] applies to question i; questions past the array get all answers right.
            answer(exam, i < wrong.length ? wrong[i] : 0);
            next(exam);
        }
        // After the last question the next button finishes the exam and starts the result screen.
        assertTrue(exam.isFinishing());
        TestResultActivity result = AppRun.start(AppRun.nextStarted(exam));
        assertTrue(idleUntil(() -> text(result, R.id.text).length() > 0));
        return result;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void anExamHasTheSetsQuestionsAndTimeAndAllRightPassesWithFullPoints() throws Exception {
        buyLicence();
        HomeActivity home = AppRun.startApp();
        QActivity exam = startExam(home);
        assertEquals(10, pager(exam).getAdapter().getCount());
        // The timer may already have ticked once, so 15:00 and 14:59 are both accepted.
        assertTrue(exam.getSupportActionBar().getSubtitle().toString().matches("00:1(5:00|4:59)"));

        TestResultActivity result = takeExam(exam);
        assertEquals("Aced!", text(result, R.id.text));
        assertEquals("30/30", text(result, R.id.points));
        assertEquals("100", text(result, R.id.percent).replaceAll("\\D", ""));
    }

    @Test
    public void theSetsErrorLimitPassesOneMoreFailsAndAWrongReplyOpensInReview() throws Exception {
        buyLicence();
        HomeActivity home = AppRun.startApp();
        // each wrong answer costs a point: the set allows 3
        TestResultActivity result = takeExam(startExam(home), 3);
        assertEquals("Passed", text(result, R.id.text));
        assertEquals("27/30", text(result, R.id.points));

        // 3 on the first and 1 on the second question: 26, one beyond the limit.
        result = takeExam(startExam(home), 3, 1);
        assertEquals("Failed", text(result, R.id.text));
        assertEquals("26/30", text(result, R.id.points));
        GridView grid = result.findViewById(R.id.grid);
        assertEquals(10, grid.getAdapter().getCount());
        // Question 1 (index 0) had wrong answers and shows red; question 3 (index 2) was all right
        // and shows green.
        assertEquals(R.drawable.selectable_background_red, shadowOf(grid.getAdapter().getView(0, null, grid).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.selectable_background_green, shadowOf(grid.getAdapter().getView(2, null, grid).getBackground()).getCreatedFromResId());

        // Grid position 1 is the second question, so the review opens on pager page 1.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        QActivity review = open(AppRun.nextStarted(result));
        assertTrue(idleUntil(() -> pager(review).getCurrentItem() == 1 && page(review) != null));
        // the first answer was set wrong; answers can no longer be changed
        ListView answers = page(review);
        // Row 1 holds the question's first answer, the one answer() set wrong.
        SwitchCompat first = answers.getAdapter().getView(1, null, answers).findViewById(R.id.switch1);
        assertEquals(!((ReplyAnswer) answers.getAdapter().getItem(1)).getAnswer().getIsCorrect(), first.isChecked());
        assertFalse(first.isEnabled());

        shadowOf(result).clickMenuItem(R.id.menu_share);
        Intent share = AppRun.nextStarted(result).getParcelableExtra(Intent.EXTRA_INTENT);
        // 26 of 30 points is 86.7 percent, which the shared text gives as 87.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("87"));
    }

    @Test
    public void theTimeRunningOutEndsTheExamWhoseResultSharesAlsoAfterTheScreenTurns() throws Exception {
        buyLicence();
        HomeActivity home = AppRun.startApp();
        QActivity exam = startExam(home);
        // Looper time only: 14 of the 15 minutes leave one minute on the timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertFalse(exam.isFinishing());
        assertTrue(exam.getSupportActionBar().getSubtitle().toString().matches("00:0(1:00|0:59)"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(idleUntil(exam::isFinishing));
        // Built through a controller instead of AppRun.start, so the result screen can later be
        // recreated like a turned screen.
        ActivityController<TestResultActivity> shown = Robolectric.buildActivity(TestResultActivity.class, AppRun.nextStarted(exam)).setup();
        assertTrue(idleUntil(() -> text(shown.get(), R.id.text).length() > 0));
        // open questions keep only the points of their wrong answers left unset
        assertEquals("Far from passing", text(shown.get(), R.id.text));

        // recreate destroys and rebuilds the activity, as a configuration change does; the rebuilt
        // one has to load its result again before sharing.
        shown.recreate();
        TestResultActivity turned = shown.get();
        assertTrue(idleUntil(() -> text(turned, R.id.text).length() > 0));
        shadowOf(turned).clickMenuItem(R.id.menu_share);
        assertEquals(Intent.ACTION_SEND, AppRun.nextStarted(turned).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
    }
}
