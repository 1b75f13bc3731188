/*
 * Data-access contract for Set rows keyed by Integer id, adding lookups by code and group and the
 * refreshLanguages and refreshCategories calls for the two list fields that the table mapping
 * leaves out.
 */
package ch.swift.engine.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public interface SetDao extends Dao<Set, Integer>, ADao {
	Set queryForCode(String code) throws SQLException;
	Set queryForId(Integer id) throws SQLException;
	int refresh(Set set) throws SQLException;
	int update(Set set) throws SQLException;
	void setContext(Context context);

	void updateWithArray(String[] values);
	@Override
	boolean updateWithArray(String[] values, String[] columns);
	void setCategoryDao(CategoryDao categoryDao);
	
	void refreshLanguages(Set set) throws SQLException;
	void refreshCategories(Set set) throws SQLException;

	List<Set> getAll();
	List<String> getGroups() throws SQLException;
	List<Set> getSetsByGroup(String group);
}
