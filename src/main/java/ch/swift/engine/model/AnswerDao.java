/*
 * Declares the answer DAO: ORMLite access by integer id, wiring to the question DAO, row import
 * with or without column headers, and loading of per-language names.
 */
package ch.swift.engine.model;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public interface AnswerDao extends Dao<Answer, Integer>, ADao {

	void setQuestionDao(QuestionDao dao);

	Answer queryForId(Integer id) throws SQLException;

	int refresh(Answer answer) throws SQLException;

	int update(Answer answer) throws SQLException;

	void updateWithArray(String[] values);

	@Override
	boolean updateWithArray(String[] values, String[] columnTypes);

	List<Answer> getAll() throws SQLException;

	public void refreshLanguages(Answer answer) throws SQLException;
}
