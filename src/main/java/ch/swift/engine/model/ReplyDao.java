/*
 * Declares the ORMLite DAO for Reply with integer ids: setters that inject the question and answer
 * DAOs, deep-loading refresh and update, and counts of correct and wrong replies.
 */
package ch.swift.engine.model;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public interface ReplyDao extends Dao<Reply, Integer>, ADao {
    void setQuestionDao(QuestionDao questionDao);
    void setAnswerDao(AnswerDao answerDao);
    Reply queryForId(Integer id) throws SQLException;
    int refresh(Reply Reply) throws SQLException;
    void refreshDeep(Reply Reply) throws SQLException;
    int update(Reply Reply) throws SQLException;
    int getNumberOfWrongAnswers() throws SQLException;
    int getNumberOfCorrectAnswers() throws SQLException;
}
