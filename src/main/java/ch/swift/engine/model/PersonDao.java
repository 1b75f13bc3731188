/*
 * Declares the Person operations the app needs beyond ORMLite's Dao: listing, lookup by id or by
 * code, refresh, update, and setContext to supply the Android Context an implementation may need.
 */
package ch.swift.engine.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public interface PersonDao extends Dao<Person, Integer>, ADao {

	public List<Person> getAll();
	
	public Person queryForId(Integer key) throws SQLException;
	
	public Person queryForCode(String key) throws SQLException;
	
	public int refresh(Person person) throws SQLException;
	
	public int update(Person person) throws SQLException;
	
	public void setContext(Context context);

}
