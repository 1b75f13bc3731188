/*
 * Each test runs against an app started through AppRun.startApp, whose first start has imported
 * the shipped question data, and keeps that app's DatabaseHelper. The tests then read and change
 * rows through its DAOs: lookup by code, deep refresh of a question's answers, the versioned
 * import, category progress, exam scoring and the handling of missing rows. The last test switches
 * the shared Config to other builds and puts the old values back in finally, because the singleton
 * is shared.
 */
package ch.swift.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.swift.engine.activity.Application;
import ch.swift.engine.model.Answer;
import ch.swift.engine.model.Category;
import ch.swift.engine.model.DatabaseHelper;
import ch.swift.engine.model.Question;
import ch.swift.engine.model.Set;
import ch.swift.engine.model.Test;
import ch.swift.engine.utility.Config;

import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The question data as the app imports it at its first start, and the rules read from it. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    private DatabaseHelper db;

    @Before
    public void startApp() throws Exception {
        // Starting the app, rather than only opening the database, is what runs the first-start
        // import.
        db = ((Application) AppRun.startApp().getApplication()).getDataBaseHelper();
    }

    @org.junit.Test
    public void theShippedDataComesBackThroughTheDaos() throws Exception {
        List<String> sets = new ArrayList<>();
        for (Set set : db.getSetDao().getAll()) sets.add(set.getCode());
        assertTrue(sets.toString(), sets.contains("A") && sets.contains("B"));

        List<String> categories = new ArrayList<>();
        for (Category category : db.getCategoryDao().getAll()) categories.add(category.getCode());
        assertTrue(categories.toString(), categories.containsAll(List.of("0010", "0020", "0030", "0040")));

        Question question = db.getQuestionDao().queryForCode("101");
        db.getQuestionDao().refreshDeep(question);
        assertEquals("Was bedeutet ein achteckiges rotes Signal mit der Aufschrift STOP?", question.getName());
        assertEquals(3, question.getAnswers().size());
        // Every loaded answer must carry a name, not only the count of three.
        for (Answer answer : question.getAnswers()) assertNotNull(answer.getName());
    }

    @org.junit.Test
    public void aVersionedImportAddsAndChangesQuestions() throws Exception {
        // Before the import question "404" is not stored: queryForCode still returns an object,
        // but its id is null.
        assertNull(db.getQuestionDao().queryForCode("404").getId());
        // Import "2" runs in steps numbered from 1 to stepCountImport, in order, each call passing
        // null as its last argument.
        for (int step = 1; step <= db.stepCountImport(); step++) db.importAll("2", step, null);

        Question added = db.getQuestionDao().queryForCode("404");
        assertNotNull(added.getId());
        db.getQuestionDao().refreshDeep(added);
        assertEquals("Was tun Sie, wenn Sie während der Fahrt müde werden?", added.getName());
        Question changed = db.getQuestionDao().queryForCode("302");
        db.getQuestionDao().refreshDeep(changed);
        // Question "302" existed before the import; only its text is expected to change.
        assertEquals("Halten Sie mindestens zwei Sekunden Abstand, bei Nässe deutlich mehr.", changed.getText());
    }

    @org.junit.Test
    public void categoryProgressCountsTheAnsweredQuestions() throws Exception {
        Category signs = db.getCategoryDao().queryForCode("0010");
        // updatePercentage returns true here and fills the percentage holder for set "B"; the
        // total is kept to check that it does not move.
        assertTrue(signs.updatePercentage(db.getQuestionDao(), "B"));
        int total = signs.getPercentageHolder().mTotalQuestions;
        assertEquals(0, signs.getPercentageHolder().mResultCorrectAnswered);

        Question question = db.getQuestionDao().queryForCode("101");
        // A sequence count of 1 is enough for the question to count as correctly answered.
        question.setCountSequence(1);
        db.getQuestionDao().update(question);
        signs.updatePercentage(db.getQuestionDao(), "B");
        assertEquals(1, signs.getPercentageHolder().mResultCorrectAnswered);
        assertEquals(total, signs.getPercentageHolder().mTotalQuestions);
    }

    @org.junit.Test
    public void anExamPassesWithinTheSetsErrorPoints() throws Exception {
        Set set = db.getSetDao().queryForCode("B");
        Test exam = new Test();
        exam.setSet(set);
        exam.setIsCompleted(true);
        // Before the maximum points are set the percentage is 0.
        assertEquals(0, exam.getPercent(), 0);
        exam.setPointsMax(set.getTotalPoints());
        // With B's 3 allowed errors, a total minus 3 passes and a total minus 4 fails.
        exam.setPoints(set.getTotalPoints() - set.getMaxErrors());
        assertTrue(exam.isPassed());
        exam.setPoints(set.getTotalPoints() - set.getMaxErrors() - 1);
        assertFalse(exam.isPassed());
        // The percentage is a fraction of the set's total points, not a number out of 100: 26 of
        // 30 gives about 0.867.
        assertEquals((double) exam.getPoints() / set.getTotalPoints(), exam.getPercent(), 1e-9);
    }

    @org.junit.Test
    public void anAnswerRowWithALanguageColumnIsSavedWithoutAHelpLanguage() throws Exception {
        String[] columns = {Answer.CODE_FIELD, Answer.QUESTION_FIELD, Answer.NAME_LANGAUGE, Answer.ISCORRECT_FIELD};
        // The row has a language column but no help language; saving it marks answer "2" of
        // question "101" correct, so afterwards two answers count as correct.
        assertTrue(db.getAnswerDao().updateWithArray(new String[]{"2", "101", "de", "1"}, columns));
        Question question = db.getQuestionDao().queryForCode("101");
        db.getQuestionDao().refreshDeep(question);
        assertEquals(2, question.getAnswers().stream().filter(Answer::getIsCorrect).count());
    }

    @org.junit.Test
    public void missingRowsGiveNullAndAnUnstoredSetNoHistory() throws Exception {
        // A missing id gives null from every DAO rather than an exception.
        assertNull(db.getAnswerDao().queryForId(-1));
        assertNull(db.getReplyDao().queryForId(-1));
        assertNull(db.getQuestionDao().queryForId(-1));
        assertNull(db.getTestDao(true).queryForId(-1));
        // Set "Y" is chosen in the preferences but never stored, and the test history for it is
        // then empty.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("set", "Y").commit();
        assertTrue(db.getTestDao(true).getSortedTests().isEmpty());
    }

    @org.junit.Test
    public void germanTruckAndCoastBuildsKeepTheirRules() throws Exception {
        Config config = Config.getInstance();
        String country = config.getCountry(), type = config.getType(), extension = config.getImageFileExtention();
        try {
            config.setCountry(Config.COUNTRY_DE);
            config.setType(Config.TYPE_TRUCK);
            Question question = db.getQuestionDao().queryForCode("101");
            question.setCode("2.1.01-B");
            config.setImageFileExtention(null);
            // With no extension configured the name ends in .jpg; the code "2.1.01-B" gives the
            // asserted "2101".
            assertEquals("2101.jpg", question.getImageName());
            config.setImageFileExtention(".webp");
            config.setUseReferenceFieldForImage(true);
            assertEquals("2101.webp", question.getImageName());
            config.setUseReferenceFieldForImage(false);

            // coast allows a tenth of the set's error points: none of B's 3
            config.setType(Config.TYPE_COAST);
            Set set = db.getSetDao().queryForCode("B");
            Test exam = new Test();
            exam.setSet(set);
            exam.setIsCompleted(true);
            exam.setReplies(new ArrayList<>());
            exam.setPointsMax(set.getTotalPoints());
            exam.setPoints(set.getTotalPoints() - 1);
            assertFalse(exam.isPassed());

            // an exam on a set that has no questions yet ends
            Set empty = db.getSetDao().queryForCode("X");
            // queryForCode returns an unstored object for "X" as well; it is given 10 questions
            // and created, yet no question belongs to it.
            empty.setCountQuestions(10);
            db.getSetDao().create(empty);
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("set", "X").commit();
            // createNewTest runs on its own daemon thread, so a run that never ends can neither
            // block the test nor keep the JVM alive; join waits at most ten seconds.
            Thread making = new Thread(() -> {
                try {
                    Test.createNewTest(null, db, false);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            making.setDaemon(true);
            making.start();
            making.join(10000);
            // Still alive after the wait means making the exam did not end.
            assertFalse(making.isAlive());
        } finally {
            config.setCountry(country);
            config.setType(type);
            config.setImageFileExtention(extension);
            config.setUseReferenceFieldForImage(false);
        }
    }
}
