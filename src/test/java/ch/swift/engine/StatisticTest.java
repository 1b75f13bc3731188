/*
 * Tests the Statistic tab. The helper exam drives a whole exam through ExamTest's helpers,
 * answering chosen question codes wrong, and then pauses and resumes Home so that it shows the new
 * state. counts joins the five counter texts so that one string comparison checks them all. The
 * first test runs two exams in a row and traces how the counters and the category's progress bar
 * move. The second test rewrites the database with raw SQL and checks where category "98" ends up
 * in the sorted list.
 */
package ch.swift.engine;

import static ch.swift.engine.AppRun.idleUntil;
import static ch.swift.engine.ExamTest.answer;
import static ch.swift.engine.ExamTest.next;
import static ch.swift.engine.ExamTest.page;
import static ch.swift.engine.ExamTest.pager;
import static ch.swift.engine.ExamTest.startExam;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.activity.QActivity;
import ch.swift.engine.model.Category;
import ch.swift.engine.model.ReplyAnswer;
import ch.swift.engine.view.MultiProcessBar;

import com.nastylion.itheorie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticTest {

    /** Takes an exam, answering the questions with these codes wrong, and comes back to Home. */
    static void exam(ActivityController<HomeActivity> home, String... wrong) throws Exception {
        List<String> wrongCodes = Arrays.asList(wrong);
        QActivity exam = startExam(home.get());
        // One pass per pager page, so every question of the exam is answered once.
        for (int i = 0; i < pager(exam).getAdapter().getCount(); i++) {
            // Item 1 of the current page's adapter is the ReplyAnswer that carries the question's
            // code.
            String code = ((ReplyAnswer) page(exam).getAdapter().getItem(1)).getReply().getQuestion().getCode();
            // Answer 1 is used for the codes listed as wrong and answer 0 for all others.
            answer(exam, wrongCodes.contains(code) ? 1 : 0);
            next(exam);
        }
        assertTrue(exam.isFinishing());
        // Pausing and resuming Home brings it back to the front, as when the exam closes.
        home.pause().resume();
    }

    static String count(HomeActivity home, int id) {
        TextView view = home.findViewById(id);
        // An empty string stands for a counter view that is not shown, so counts still gives five
        // fields.
        return view == null ? "" : view.getText().toString();
    }

    /** The Statistic tab's counts: right once, right repeatedly, wrong once, wrong repeatedly, open. */
    static String counts(HomeActivity home) {
        return count(home, R.id.rightAnswered) + " " + count(home, R.id.rightAnsweredMultiple) + " "
                + count(home, R.id.wrongAnswered) + " " + count(home, R.id.wrongAnsweredMultiple) + " " + count(home, R.id.notAnswered);
    }

    @Test
    public void theStatisticsCountTheAnswersOfEachQuestion() throws Exception {
        // unlicensed: the demo exam asks the three questions of category 0010
        ActivityController<HomeActivity> controller = TestHistoryTest.startHome();
        HomeActivity home = controller.get();
        exam(controller, "101");
        home.selectTab(2);
        // After one exam with 101 wrong, the other two questions are right once, 101 is wrong
        // once, and 8 are open: "2 0 1 0 8".
        assertTrue(counts(home), idleUntil(() -> counts(home).equals("2 0 1 0 8")));

        exam(controller, "101", "103");
        home.selectTab(2);
        // In the second exam 101 is wrong again, so it moves to wrong repeatedly. 103 goes from
        // right to wrong once, and the third question is right repeatedly: "0 1 1 1 8".
        assertTrue(counts(home), idleUntil(() -> counts(home).equals("0 1 1 1 8")));

        assertTrue(idleUntil(() -> {
            ListView list = home.findViewById(R.id.list);
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof Category && ((Category) item).getCode().equals("0010")) {
                    MultiProcessBar bar = list.getAdapter().getView(i, null, list).findViewById(R.id.progressBar);
                    // The three questions of category 0010 now sit in three different states, so
                    // the bar splits into thirds of about 33 each with nothing empty.
                    return Math.round(bar.getDarkGreen()) == 33 && Math.round(bar.getOrange()) == 33
                            && Math.round(bar.getRed()) == 33 && Math.round(bar.getEmpty()) == 0;
                }
            }
            return false;
        }));
    }

    @Test
    public void favouritesStayLastWhenTheCoachSortsAfterThem() throws Exception {
        // The first start creates the database that the raw updates below modify.
        AppRun.startApp();
        // data that sorts the coach after the favourites, one of which is marked
        LearnTest.database().getCategoryDao().updateRaw("UPDATE category SET sort = '100' WHERE code = '0'");
        LearnTest.database().getQuestionDao().updateRaw("UPDATE question SET favourite = 1 WHERE code = '101'");
        // A second start makes Home read the modified rows.
        HomeActivity home = AppRun.startApp();
        home.selectTab(2);
        List<String> codes = new ArrayList<>();
        assertTrue(idleUntil(() -> {
            ListView list = home.findViewById(R.id.list);
            codes.clear();
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof Category) codes.add(((Category) item).getCode());
            }
            // Waits until categories 0 and 98 are listed and 99 is not.
            return codes.contains("0") && codes.contains("98") && !codes.contains("99");
        }));
        // Category 98 must be the last one, even though category 0 now sorts high.
        assertEquals(codes.toString(), "98", codes.get(codes.size() - 1));
    }
}
