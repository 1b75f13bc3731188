/*
 * Persists one person's reply to one question within a test through ORMLite. It holds the
 * per-answer ReplyAnswer list, which populateAnswers builds or the DAO loads. Scoring runs through
 * correctWithAnswers, which marks each ReplyAnswer and computes points from the question's
 * possible points and Config flags. When its flag is true, it then adds count and point deltas to
 * the test, category, person and question totals before recording the result on the reply. The
 * answers list must be set before reset, isAnsweredCorrect, correctWithAnswers or the final sort
 * in populateAnswers, since each of them iterates it.
 */
package ch.swift.engine.model;

import android.util.Log;

import ch.swift.engine.utility.Config;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * ORMLite instantiates ReplyDaoImpl for this table, so lookups through it also load the question
 * and the ReplyAnswer rows.
 */
@DatabaseTable(daoClass = ReplyDaoImpl.class)
public class Reply implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * These constants serve both as the field column names and in the DAO where clauses.
     * ISCORRECT_FIELD holds the text "isCompleted" and ISCOMPLETED_FIELD holds "isCorrect", but
     * the fields below are mapped through the constants, so each constant still names the column
     * of the field it refers to. Changing either string changes the stored column name.
     */
    public static final String CODE_FIELD = "code";
    public static final String NUMBER_FIELD = "number";
    public static final String STATUS_FIELD = "status";
    public static final String ISCORRECT_FIELD = "isCompleted";
    public static final String ISCOMPLETED_FIELD = "isCorrect";
    public static final String COUNT_FIELD = "count";
    public static final String TEST_FIELD = "test_id";
    public static final String QUESTION_FIELD = "question_id";
    public static final String PERSON_FIELD = "person_id";
    public static final String SORT_FIELD = "sort";
    public static final String POINTS_FIELD = "points";
    public static final String POINTSMAX_FIELD = "pointsMax";

    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField(columnName = CODE_FIELD, width = 16)
    private String code;
    /**
     * Numeric reply for number questions; the accessors only read or write it when Config country
     * is "de".
     */
    @DatabaseField(columnName = NUMBER_FIELD)
    private double number;
    @DatabaseField(columnName = STATUS_FIELD, defaultValue = "0")
    private Integer status;
    @DatabaseField(columnName = COUNT_FIELD, defaultValue = "0")
    private Integer count;
    @DatabaseField(columnName = ISCOMPLETED_FIELD, defaultValue = "0")
    private boolean isCompleted;
    @DatabaseField(columnName = ISCORRECT_FIELD, defaultValue = "0")
    private boolean isCorrect;

    @DatabaseField(columnName = POINTS_FIELD, defaultValue = "0")
    private Integer points;

    @DatabaseField(columnName = POINTSMAX_FIELD, defaultValue = "0")
    private Integer pointsMax;

    @DatabaseField(columnName = SORT_FIELD, width = 16)
    private String sort;

    @DatabaseField(canBeNull = true, foreign = true)
    private Test test;

    @DatabaseField(canBeNull = true, foreign = true)
    private Question question;

    @DatabaseField(canBeNull = true, foreign = true)
    private Person person;

    /**
     * Not a database column, so it is filled by populateAnswers or ReplyDaoImpl.refreshDeep, never
     * by ORMLite itself.
     */
    private List<ReplyAnswer> answers;

    Reply() {
        // for ormlite
    }

    /**
     * Takes the person from the test, so test must be non-null. Code is not set here, yet
     * populateAnswers builds ReplyAnswer codes from it.
     */
    Reply(Test test, Question question) {
        this.test = test;
        this.person = test.getPerson();
        this.question = question;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Outside country "de" this returns 0 whatever is stored, and setNumber ignores writes, so
     * scoring compares every answer's number against 0.
     */
    public double getNumber() {
        if (Config.getInstance().isCountry("de")) {
            return this.number;
        } else {
            return 0;
        }
    }

    public void setNumber(double number) {
        if (Config.getInstance().isCountry("de")) {
            this.number = number;
        }
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * A null column value reads as 0, which lets the totals arithmetic in correctWithAnswers
     * subtract and add without null checks.
     */
    public Integer getPoints() {
        return this.points == null ? 0 : this.points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public Integer getPointsMax() {
        return this.pointsMax == null ? 0 : this.pointsMax;
    }

    public void setPointsMax(int pointsMax) {
        this.pointsMax = pointsMax;
    }

    public boolean getIsCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(boolean isCompleted) {
        this.isCompleted = isCompleted;
    }

    public boolean getIsCorrect() {
        return isCorrect;
    }

    public void setIsCorrect(boolean isCorrect) {
        this.isCorrect = isCorrect;
    }

    public Question getQuestion() {
        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public Test getTest() {
        return test;
    }

    public void setTest(Test test) {
        this.test = test;
    }

    public List<ReplyAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<ReplyAnswer> answers) {
        this.answers = answers;
    }

    /**
     * Clears the scoring result and every answer's selection and mark, but leaves count, status
     * and number as they are; answers must be non-null.
     */
    public void reset() {

        setIsCompleted(false);
        setIsCorrect(false);
        setPoints(0);
        setPointsMax(0);

        for (ReplyAnswer ra : this.answers) {
            ra.setIsCorrect(false);
            ra.setIsSelected(false);
        }

    }


    /**
     * Returns true only if every answer agrees. For number questions, the answer's number must
     * equal the reply's number; otherwise the answer's correct flag must equal whether it was
     * selected. An empty answer list yields true, and nothing is modified, unlike
     * correctWithAnswers.
     */
    public boolean isAnsweredCorrect() {
        List<ReplyAnswer> ras = getAnswers();

        boolean isCorrect = true;
        boolean hasSelectedAnswer = false;

        boolean isNumber = getQuestion().isNumber();

        boolean userHasSelectedNumber = false;
        double userSelectedNumber = 0;

        for (ReplyAnswer ra : ras) {


            // Number questions compare the same reply number against each answer; choice questions
            // read the selection of each answer.
            if (isNumber) {
                userSelectedNumber = getNumber();
                userHasSelectedNumber = false;
            } else {
                userHasSelectedNumber = ra.getIsSelected();
                userSelectedNumber = 0;
            }

            if (!hasSelectedAnswer) {
                if (userHasSelectedNumber || userSelectedNumber > 0) {
                    hasSelectedAnswer = true;
                }
            }

            boolean isAnswering = isNumber ? (ra.getAnswer().getNumber() == (userSelectedNumber)) : (ra.getAnswer().getIsCorrect() == userHasSelectedNumber);

            if (!isAnswering) {
                isCorrect = false;
            }

        }

        return isCorrect;
    }

    /**
     * Scores the reply and marks each ReplyAnswer. Only when debug is true are the totals and the
     * reply's own result updated, and the method returns true exactly in that case.
     */
    public boolean correctWithAnswers(boolean debug) {

        boolean completed = true;

        boolean isNumber = getQuestion().isNumber();

        int pts = 0;

        List<ReplyAnswer> ras = getAnswers();

        boolean isCorrect = true;
        boolean hasSelectedAnswer = false;

        boolean userHasSelectedNumber = false;
        double userSelectedNumber = 0;

        for (ReplyAnswer ra : ras) {


            if (isNumber) {
                userSelectedNumber = getNumber();
                userHasSelectedNumber = false;
            } else {
                userHasSelectedNumber = ra.getIsSelected();
                userSelectedNumber = 0;
            }


            if (!hasSelectedAnswer) {
                if (userHasSelectedNumber || userSelectedNumber > 0) {
                    hasSelectedAnswer = true;
                }
            }

            boolean isAnswering = isNumber ? (ra.getAnswer().getNumber() == (userSelectedNumber)) : (ra.getAnswer().getIsCorrect() == userHasSelectedNumber);

            String tag = "DEBUG";

            Log.e(tag, "getQuestion().getPointsPossible(): " + getQuestion().getPointsPossible());

            // Example: with pointsPossible 3, no single-choice mode and two of three answers
            // matching, pts ends at 2 and isCorrect is false. With pointsPossible 1 or single
            // choice, a mismatch sets pts to 0 and a match sets it to 1.
            if (!isAnswering) {
                if (getQuestion().getPointsPossible() == 1 || Config.getInstance().getIsSingleChoice()) {
                    isCorrect = false;
                    pts = 0;

                } else {
                    isCorrect = false;
                }
            } else {
                if (getQuestion().getPointsPossible() > 1) {
                    pts++;
                } else {
                    pts = 1;
                }

            }

            // The mark is set even when debug is false, so per-answer results are available
            // without committing the score.
            ra.setIsCorrect(isAnswering);

        }

        // Without per-answer points the score is all or nothing: the example above becomes 0, and
        // a fully matching reply earns getPointsPossible().
        if (!Config.getInstance().countSingleAnswerAsPoint()) {
            if (isCorrect) {
                pts = getQuestion().getPointsPossible();
            } else {
                pts = 0;
            }
        }


        if (debug) {

            // newCount and newPointsMax are nonzero only on the first completion, and pointsDelta
            // is the change from the stored points, so re-scoring adjusts totals instead of adding
            // again. Example: stored 1, new pts 3, already completed gives count +0, pointsMax +0,
            // points +2.
            int newCount = 0;
            int newPointsMax = 0;
            int pointsDelta = pts - getPoints();


            if (!getIsCompleted()) {
                newCount = 1;
                newPointsMax = getQuestion().getPointsPossible();
            }

            Question question = getQuestion();

            Test test = getTest();

            if (test != null) {

                // For country "at" with type "car", learn tests and questions whose category set
                // code is missing or "0" go into the general totals; all others go into the
                // specific totals.
                if (Config.getInstance().isCountry("at") && Config.getInstance().isType("car")) {

                    if (getTest().getIsLearn() || question.getCategory() == null || question.getCategory().getSet() == null || question.getCategory().getSet().getCode() == null || question.getCategory().getSet().getCode().equalsIgnoreCase("0")) {

                        test.setCount(test.getCount() + newCount);
                        test.setPointsMax(test.getPointsMax() + newPointsMax);
                        test.setPoints(test.getPoints() + pointsDelta);

                    } else {

                        test.setCountSpecific(test.getCountSpecific() + newCount);
                        test.setPointsSpecificMax(test.getPointsSpecificMax() + newPointsMax);
                        test.setPointsSpecific(test.getPointsSpecific() + pointsDelta);

                    }
                } else {
                    test.setCount(test.getCount() + newCount);
                    test.setPointsMax(test.getPointsMax() + newPointsMax);
                    test.setPoints(test.getPoints() + pointsDelta);
                }

                // Learn tests also feed category and person totals. The test's category is used
                // unless it is null or has code "0", in which case the question's category takes
                // its place.
                if (getTest().getIsLearn()) {
                    Category category = getTest().getCategory();
                    if (category == null || category.getCode() != null && category.getCode().equalsIgnoreCase("0")) {
                        category = question.getCategory();
                    }
                    if (category != null) {
                        category.setCount(category.getCount() + newCount);
                        category.setPoints(category.getPoints() + pointsDelta);
                        category.setPointsMax(category.getPointsMax() + newPointsMax);
                    }

                    Person person = getTest().getPerson();
                    if (person != null) {
                        // Person totals may be null and are then treated as 0 before adding the
                        // deltas.
                        if (person.getCount() != null) {
                            person.setCount(person.getCount() + newCount);
                        } else {
                            person.setCount(0 + newCount);
                        }
                        if (person.getPoints() != null) {
                            person.setPoints(person.getPoints() + pointsDelta);
                        } else {
                            person.setPoints(0 + pointsDelta);
                        }
                        if (person.getPointsMax() != null) {
                            person.setPointsMax(person.getPointsMax() + newPointsMax);
                        } else {
                            person.setPointsMax(0 + newPointsMax);
                        }
                    }

                }
            }

            // Question totals and its sequence counter are updated whether or not the reply
            // belongs to a test.
            question.setCount(question.getCount() + newCount);        //  increment the question count
            question.setPoints(question.getPoints() + pointsDelta);
            question.setPointsMax(question.getPointsMax() + newPointsMax);

            question.incrementCountSequence(isCorrect);

            // Set last, so the newCount check above sees the completion state from before this
            // call.
            setIsCompleted(true);
            setIsCorrect(isCorrect);
            setPoints(pts);

        } else {
            completed = false;
        }

        return completed;

    }

    /**
     * Creates one ReplyAnswer per question answer only when the list is empty, then always sorts
     * by the sort string. The reply code should be set first, since each ReplyAnswer code is built
     * from it.
     */
    public void populateAnswers() {

        Config config = Config.getInstance();
        Random generator = new Random();

        if (getAnswers() == null) {
            setAnswers(new ArrayList<ReplyAnswer>());
        }

        if (getAnswers().size() == 0) {

            int sort = 0;

            for (Answer answer : question.getAnswers()) {

                sort++;

                ReplyAnswer replyAnswer = new ReplyAnswer(this, answer);

                // With country "ch" outside the boat and electromind targets, or with country
                // "it", sequential keys such as "000003" keep question order. Otherwise a random
                // int is formatted, possibly with a minus sign or more than six digits, and the
                // text comparison yields a random order.
                if (config.isCountry("ch") && !config.isTarget("boat") && !config.isTarget("electromind") || config.isCountry("it")) {
                    replyAnswer.setSort(String.format("%06d", sort));
                } else {
                    replyAnswer.setSort(String.format("%06d", generator.nextInt()));
                }

                answers.add(replyAnswer);

            }
        }

        // A fresh ReplyAnswer serves only as the comparator here; sorting runs even for an already
        // populated list.
        Collections.sort(answers, new ReplyAnswer());

    }

    @Override
    public String toString() {
        return code;
    }
}
