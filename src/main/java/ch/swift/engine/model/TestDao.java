package ch.swift.engine.model;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * Interface for DAO of class {@link Test}
 *
 * @see {@link ADao}
 */
public interface TestDao extends Dao<Test, Integer>, ADao {

    /**
     * Add questions to a test. Daos should be initialized!
     *
     * @param newTest  Test in which the new questions should be added
     * @param count    # of questions to add
     * @param unit     unit from which the questions will be from
     * @param notify   used as a type param for the question query
     * @param catGroup grouping category from which the questions should be from.
     * @param upmin    parameter to filters the questions. only questions with upmin set equal or above param
     * @param seen     parameter to filters the questions. number of times the question has to be seen to be included.
     * @return number of questions added
     */
    public int addQuestions(Test newTest, int count, String unit, String notify,
                            String catGroup, int upmin, int seen);

    /**
     * Creates a new test.
     * Shuffles categories and questionSet, takes the first count questions,
     * add the questions into the created test.
     *
     * @param isLearn       true if is a learn test, false if is=exam
     * @param category      Category of the created test
     * @param count         # of questions to be added
     * @param maxDiff       maximal wrong answers for a set, IF the question has multiple category and set
     * @param categoryList  list of categories to get filtered question from
     * @param ignoreCatGrps ignores category grouping if true
     * @return the created test
     */
    public Test create(boolean isLearn, Category category, int count, int maxDiff,
                       List<Category> categoryList, boolean ignoreCatGrps);

    /**
     * Returns the local instance of the DAO object for Question. Is set through setter injection!
     */
    public QuestionDao getQuestionDao();

    /**
     * Testmod: builds a list of testless on its question id.
     */
    List<Test> getTestsChart();

    /**
     * Gets all tests sorted by test date.
     */
    public List<Test> getSortedTests();

    /**
     * Simulates a queryForId- kind of, no alteration on database.
     * Returns a fully built test object.
     *
     * @param id Test identification.
     * @throws SQLException
     */
    public Test queryForId(Integer id) throws SQLException;

    /**
     * Refreshes the existing test object's Replies. Uses question daos of self.
     * Produces performance loss.
     *
     * @param test should be an object with existing tid
     * @param all  true if all replies should be fetched, else only those yet not seen, too.
     */
    public Boolean refreshDeep(Test test, boolean all) throws SQLException;

    /**
     * Queries a single test for isLearn and category.
     *
     * @param isLearn true for learn, false for exam
     * @param category category of the test
     * @param set set of the test
     */
    public Test queryForIsLearnAndCategory(boolean isLearn, Category category, Set set);


    /**
     * Setter injection: getQuestionDao returns the instance set here, and addQuestions expects its
     * DAOs initialized, so set this before calling it.
     */
    public void setQuestionDao(QuestionDao questionDao);


    /**
     * Injected like the other DAOs; nothing in this interface sets it, so callers must supply it
     * before addQuestions or create run.
     */
    public void setSetDao(SetDao setDao);


    /**
     * The category DAO is supplied the same way, and each call replaces whichever instance was set
     * before.
     */
    public void setCategoryDao(CategoryDao categoryDao);


    /**
     * The person DAO is injected through this setter as well; no method here checks that it was
     * set.
     */
    public void setPersonDao(PersonDao personDao);


    /**
     * The reply DAO is likewise set from outside; the five setters together form this DAO's
     * dependencies.
     */
    public void setReplyDao(ReplyDao replyDao);

    /**
     * Returns all tests
     *
     * @return list of all tests or an empty list
     */
    public List<Test> getAll();

    /**
     * Refreshes local test object's database state.
     * Queries all questions and its sets by test.questions list.
     * Sets test.questionSet.
     *
     * @param t Uninitialized test (no test.questions) or one with older question set.
     * @throws SQLException if a db exception
     */
    public int refresh(Test t) throws SQLException;

    /**
     * Updates the test in database.
     *
     * @throws SQLException
     */
    public int update(Test t) throws SQLException;

    /**
     * Updates the test in database and if deep, its questions.
     *
     * @throws SQLException
     */
    public int update(Test t, boolean deep) throws SQLException;
}
