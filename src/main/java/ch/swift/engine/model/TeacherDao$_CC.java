package ch.swift.engine.model;

import java.sql.SQLException;

/**
 * Forwards untyped calls to the typed TeacherDao methods. An argument of the wrong type throws
 * ClassCastException.
 */
public final class TeacherDao$_CC
{
   public static Object $default$queryForId(TeacherDao _this, Object id)
     throws SQLException {
     return _this.queryForId((Integer)id);
   }

   public static int $default$refresh(TeacherDao _this, Object data)
     throws SQLException {
     return _this.refresh((Teacher)data);
   }

   public static int $default$update(TeacherDao _this, Object data)
     throws SQLException {
     return _this.update((Teacher)data);
   }
}
