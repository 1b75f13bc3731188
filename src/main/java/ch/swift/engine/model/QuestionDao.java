/*
 * Declares the ORMLite data-access contract for Question. On top of the inherited Dao methods it
 * adds lookups by code and id, category, favourite and failure queries filtered by a set string,
 * counts of right and wrong answers, and bulk updates from string arrays. The answer, set and
 * category DAOs it works with are handed in through setters.
 */
package ch.swift.engine.model;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public interface QuestionDao extends Dao<Question, Integer>, ADao {
    /**
     * The count methods take this value to choose which subset of questions they count.
     */
    public enum NUMBER_TYPE {
        category, favourite, knacknuss, learncoach, all;
    }

    public Question queryForCode(String code) throws SQLException;

    public List<Question> getAll();
    public int getNumberOfQuestions(int categoryId, NUMBER_TYPE type, String set, String categoryCode) throws Exception;
    public int getNumberQuestionsThatAreCorrectAnsweredMultipleTimes(int categoryId, NUMBER_TYPE type, String set) throws Exception;
    public int getNumberQuestionsThatAreCorrectAnswered(int categoryId, NUMBER_TYPE type, String set) throws Exception;
    public int getNumberQuestionsThatAreWrongAnsweredMultipleTimes(int categoryId, NUMBER_TYPE type, String set) throws Exception;
    public int getNumberQuestionsThatAreWrongAnswered(int categoryId, NUMBER_TYPE type, String set) throws Exception;
    public void updateWithArray(String[] values);
    /**
     * The caller supplies two separate int filters, pointsPossible and countSequence.
     */
    public List<Question> getWithCategory(String categoryCode, String set, String typeCode, int pointsPossible, int countSequence);
    public List<Question> getWithFailure(int pointsPossible, String set);
    /**
     * Same signatures as the inherited Dao update and refresh.
     */
    public int update(Question question) throws SQLException;

    public int refresh(Question question) throws SQLException;
    public void refreshDeep(Question question) throws SQLException;
    public List<Question> getWithFavourite(String sets);
    public void setAnswerDao(AnswerDao answerDao);
    public void setSetDao(SetDao setDao);
    public void setCategoryDao(CategoryDao daoCategory);
    public Question queryForId(Integer id) throws SQLException;

    /**
     * Overrides a supertype declaration and returns a boolean, unlike the void single-array
     * overload above.
     */
    @Override
    public boolean updateWithArray(String[] values, String[] columns);

    public boolean updateWithArrayDifficulty(String[] values, String[] columns);
}
