/*
 * Tests the Test tab's exam history. startHome keeps Home's ActivityController so that backHome
 * can pause and resume Home the way it returns after an exam. row finds the first list item that
 * is a Test, and rowText renders that row and reads one of its text views. The first test finishes
 * an exam, checks its row and the chart values, then removes the row with a swipe, keeps it, and
 * deletes it with a long press. The second test leaves an exam after three answers and checks that
 * opening its row resumes at that index.
 */
package ch.swift.engine;

import static ch.swift.engine.AppRun.idleUntil;
import static ch.swift.engine.ExamTest.answer;
import static ch.swift.engine.ExamTest.buyLicence;
import static ch.swift.engine.ExamTest.next;
import static ch.swift.engine.ExamTest.open;
import static ch.swift.engine.ExamTest.pager;
import static ch.swift.engine.ExamTest.startExam;
import static ch.swift.engine.ExamTest.takeExam;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.activity.QActivity;
import ch.swift.engine.activity.SplashActivity;
import ch.swift.engine.model.Test;
import ch.swift.engine.viewmodel.TestViewModel;

import com.nastylion.itheorie.R;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TestHistoryTest {

    /** From the launcher to Home, keeping Home's lifecycle at hand. */
    static ActivityController<HomeActivity> startHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Home is built from the intent the launcher started, so it receives the same extras as
        // after a real start.
        return Robolectric.buildActivity(HomeActivity.class, AppRun.nextStarted(splash)).setup();
    }

    /** Home comes back to the front, as after a finished or left exam, and shows its Test tab. */
    static ListView backHome(ActivityController<HomeActivity> controller) {
        // Pausing and then resuming makes Home refresh as it does when it comes back to the front.
        HomeActivity home = controller.pause().resume().get();
        assertTrue(idleUntil(() -> row(home.findViewById(R.id.list)) >= 0));
        return home.findViewById(R.id.list);
    }

    /** List position of the first exam row, -1 while none. */
    static int row(ListView list) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Header rows and other items come before the first Test in the list, so the search
            // skips them.
            if (list.getAdapter().getItem(i) instanceof Test) return i;
        }
        return -1;
    }

    static String rowText(ListView list, int id) {
        // Expects an exam row to exist, because row returns -1 otherwise and the row could not be
        // rendered.
        return ((TextView) list.getAdapter().getView(row(list), null, list).findViewById(id)).getText().toString();
    }

    static void answerDialog(int button) {
        // Idling first makes sure the dialog posted by the swipe or long press is shown before the
        // latest dialog is taken.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @org.junit.Test
    public void aFinishedExamIsListedAndChartedAndASwipeOrLongPressDeletesIt() throws Exception {
        buyLicence();
        ActivityController<HomeActivity> controller = startHome();
        HomeActivity home = controller.get();
        takeExam(startExam(home), 3);
        ListView list = backHome(controller);
        assertEquals("Passed", rowText(list, R.id.text));
        TestViewModel chart = (TestViewModel) home.getFragmentProvider().getFragment(1).getViewModel();
        // One finished exam gives a single value, and both series 0 and 1 record 0.9 for it.
        assertEquals(1, chart.getValueCount(0));
        assertEquals(0.9, chart.getValue(0, 0), 0.001);
        assertEquals(0.9, chart.getValue(1, 0), 0.001);

        // swiped away, then kept
        View rowView = list.getChildAt(row(list) - list.getFirstVisiblePosition());
        float y = rowView.getTop() + rowView.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The swipe starts at x = 10 and moves right in 40-pixel steps up to the list's width. It
        // lifts at t + 2000, which gives a long, horizontal gesture across the row.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 40; x <= list.getWidth(); x += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        // Two seconds of looper time let the swipe's animation and the dialog that follows run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The row is gone while the dialog asks, and the negative answer brings it back.
        assertEquals(-1, row(list));
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(idleUntil(() -> row(list) >= 0));

        // long press, deleted
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row(list) - list.getFirstVisiblePosition()), row(list), 0);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // After the delete only the header views remain, and the chart's series 0 is empty.
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == list.getHeaderViewsCount()));
        assertEquals(0, chart.getValueCount(0));
    }

    @org.junit.Test
    public void anUnfinishedExamResumesAtItsIndex() throws Exception {
        buyLicence();
        ActivityController<HomeActivity> controller = startHome();
        HomeActivity home = controller.get();
        QActivity exam = startExam(home);
        for (int i = 0; i < 3; i++) {
            answer(exam, 0);
            next(exam);
        }
        // Leaving with back saves the exam unfinished after the three answers.
        exam.onBackPressed();
        assertTrue(idleUntil(exam::isFinishing));

        ListView list = backHome(controller);
        assertEquals("in progress", rowText(list, R.id.text));
        // Three answered questions show as 30%, and the action bar subtitle counts one exam in
        // progress.
        assertEquals("30%", rowText(list, R.id.desc));
        assertEquals("1 in progress", home.getSupportActionBar().getSubtitle().toString());
        list.performItemClick(list.getChildAt(row(list) - list.getFirstVisiblePosition()), row(list), 0);
        QActivity resumed = open(AppRun.nextStarted(home));
        // The exam resumes on page 3, the one after the last answered question.
        assertTrue(idleUntil(() -> pager(resumed).getCurrentItem() == 3));
    }
}
