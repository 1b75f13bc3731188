package ch.swift.engine.model;

import java.sql.SQLException;

/**
 * Forwards untyped Dao calls to the typed overloads. A wrong argument type throws
 * ClassCastException.
 */
public final class ReplyDao$_CC {
    public static Object $default$queryForId(ReplyDao $this, Object obj) throws SQLException {
        return $this.queryForId((Integer) obj);
    }

    public static int $default$refresh(ReplyDao $this, Object obj) throws SQLException {
        return $this.refresh((Reply) obj);
    }

    public static int $default$update(ReplyDao $this, Object obj) throws SQLException {
        return $this.update((Reply) obj);
    }
}
