package ch.swift.engine.model;

import java.sql.SQLException;

/**
 * Static bridges that cast Object arguments to the typed AnswerDao methods. An argument of the
 * wrong type throws ClassCastException.
 */
public final class AnswerDao$_CC {
    public static Object $default$queryForId(AnswerDao $this, Object obj) throws SQLException {
        return $this.queryForId((Integer) obj);
    }

    public static int $default$refresh(AnswerDao $this, Object obj) throws SQLException {
        return $this.refresh((Answer) obj);
    }

    public static int $default$update(AnswerDao $this, Object obj) throws SQLException {
        return $this.update((Answer) obj);
    }
}
