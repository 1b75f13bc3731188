/*
 * Declares the ORMLite DAO contract for Teacher rows: listing, imports from split field arrays
 * with or without a column header, lookup by id, update, refresh and context injection.
 */
package ch.swift.engine.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public interface TeacherDao
       extends Dao<Teacher, Integer>, ADao {

	public List<Teacher> getAll();

	public void updateWithArray(String[] fields);

	@Override
	public boolean updateWithArray(String[] fields, String colList[]);

	public Teacher queryForId(Integer id) throws SQLException;

	public int update(Teacher data) throws SQLException;

	public int refresh(Teacher data) throws SQLException;

	void setContext(Context context);
}
