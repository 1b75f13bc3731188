/*
 * Bridges untyped calls to TeacherDao's typed queryForId, refresh and update, returning the DAO's
 * results unchanged.
 */
package ch.swift.engine.model;

import java.sql.SQLException;

/**
 * Forwards untyped calls to the typed TeacherDao methods. An argument of the wrong type throws
 * ClassCastException.
 */
public final class TeacherDaoDefaults
{
   public static Object queryForId(TeacherDao dao, Object id)
     throws SQLException {
     // A null id passes the Integer cast unchanged.
     return dao.queryForId((Integer)id);
   }

   public static int refresh(TeacherDao dao, Object data)
     throws SQLException {
     return dao.refresh((Teacher)data);
   }

   public static int update(TeacherDao dao, Object data)
     throws SQLException {
     return dao.update((Teacher)data);
   }
}
