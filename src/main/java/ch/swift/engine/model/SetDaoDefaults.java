/*
 * Untyped entry points to SetDao's queryForId, refresh and update, each returning the typed call's
 * result.
 */
package ch.swift.engine.model;

import java.sql.SQLException;

/**
 * Static helpers that forward the generic Object calls to SetDao's typed methods. A wrong argument
 * type fails with ClassCastException.
 */
public final class SetDaoDefaults {
	 /**
	  *  Default queryForId() implementation.
	  */
	 public static Object queryForId(SetDao dao, Object id) throws SQLException {
		// A null id passes the cast unchanged.
		return dao.queryForId((Integer) id);
	 }
	
	 /**
	  *  Default refresh() implementation.
	  */
	 public static int refresh(SetDao dao, Object set) throws SQLException {
		// Set is this package's model class; java.util.Set is not imported here.
		return dao.refresh((Set) set);
	}
	
	/**
	  *  Default update() implementation.
	  */
	 public static int update(SetDao dao, Object set) throws SQLException {
		return dao.update((Set) set);
	}
}
