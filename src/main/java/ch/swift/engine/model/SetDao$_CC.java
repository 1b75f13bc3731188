package ch.swift.engine.model;

import java.sql.SQLException;

/**
 * Static helpers that forward the generic Object calls to SetDao's typed methods. A wrong argument
 * type fails with ClassCastException.
 */
public final class SetDao$_CC {
	 /**
	  *  Default queryForId() implementation.
	  */
	 public static Object $default$queryForId(SetDao thisDao, Object $id) throws SQLException {
		return thisDao.queryForId((Integer) $id);
	 }
	
	 /**
	  *  Default refresh() implementation.
	  */
	 public static int $default$refresh(SetDao thisDao, Object $t) throws SQLException {
		return thisDao.refresh((Set) $t);
	}
	
	/**
	  *  Default update() implementation.
	  */
	 public static int $default$update(SetDao thisDao, Object $t) throws SQLException {
		return thisDao.update((Set) $t);
	}
}
