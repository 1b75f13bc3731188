package ch.swift.engine.model;

import java.sql.SQLException;

/**
 * Static bridges that cast an untyped argument to the typed QuestionDao method. An argument of the
 * wrong type throws ClassCastException.
 */
public final class QuestionDao$_CC {
    public static Object $default$queryForId(QuestionDao _this, Object obj) throws SQLException {
        return _this.queryForId((Integer) obj);
    }

    public static int $default$refresh(QuestionDao _this, Object obj) throws SQLException {
        return _this.refresh((Question) obj);
    }

    public static int $default$update(QuestionDao _this, Object obj) throws SQLException {
        return _this.update((Question) obj);
    }
}
