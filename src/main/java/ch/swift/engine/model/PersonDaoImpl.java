/*
 * Stores Person rows with ORMLite. queryForCode is the way to find the current person: an empty
 * code falls back to the device's Android ID, and a missing row is created at once, so a
 * successful call returns a stored person. refresh and update skip persons without an id, and
 * getAll lists the persons whose status is 0.
 */
package ch.swift.engine.model;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import ch.swift.engine.utility.Config;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class PersonDaoImpl extends BaseDaoImpl<Person, Integer> implements PersonDao  {
	
	private Context _context;
	
	public PersonDaoImpl(ConnectionSource connectionSource)
			throws SQLException {
		super(connectionSource, Person.class);
        if (Config.getInstance().getIsLogging())
        	Log.i(PersonDaoImpl.class.getName(), "PersonDao constructor");
	}

	@Override
	public void setContext(Context context) {
		this._context = context;
	}
	
	@Override 
	public Person queryForId(Integer id) throws SQLException {
		
		if (Config.getInstance().getIsLogging()) {
			Log.i(PersonDaoImpl.class.getName(), "Person queryforId = " + id.toString());
		}

		return super.queryForId(id);
	}
	
	@Override 
	public int refresh(Person target) throws SQLException {
		
		// An unsaved person (null id) returns -1 without reaching the database, which sets it
		// apart from ORMLite's row counts.
		if (target.getId() != null) {
			return super.refresh(target);
		}
		else
			return -1;
	}
	
	@Override 
	public int update(Person target) throws SQLException {
		if (target.getId() != null) {
			return super.update(target);
		}
		else
			return -1;
	}

	@Override
	public Person queryForCode(String key) throws SQLException {
		if (Config.getInstance().getIsLogging())
			Log.i(PersonDaoImpl.class.getName(), "Queryforcode person = " + key);
		
        // An empty key is replaced by Settings.Secure.ANDROID_ID. Any failure, such as no Context
        // having been set, is swallowed and the key stays empty.
        if (key.length() == 0) {
        	try {
				key = Settings.Secure.getString(_context.getContentResolver(),
				                      Settings.Secure.ANDROID_ID); 
        	}
        	catch (Exception e) {}
        }

        // getString may return null, so a null key becomes an empty code before the query runs.
        if (key == null)
        	key = "";
        
        QueryBuilder<Person, Integer> qb = this.queryBuilder();
        qb.where().eq("code", key);
        List<Person> persons = this.query(qb.prepare());
        
        Person person;
        // Unlike the category lookup, an unknown code is inserted here at once.
        if (persons.size() == 0)
        {
            person = new Person(key);
            this.create(person);
        }
        else {
        	person = persons.get(0);
        }
        
        return person;
	}
	
	@Override 
	public List<Person> getAll() {
		if (Config.getInstance().getIsLogging()) {
			Log.i(PersonDaoImpl.class.getName(), "Perspn GetList");
		}
		
		// Returns null rather than an empty list when the query fails.
		List<Person> list = null;
		
        QueryBuilder<Person, Integer> qb = this.queryBuilder();
        try {
            qb.where().eq("status", 0);

            list = this.query(qb.prepare());
        }
		catch (SQLException e) {
			e.printStackTrace();
		}
		
		return list;
	}

	@Override
	public boolean updateWithArray(String[] values, String[] columns) {
		return false;
	}
}
