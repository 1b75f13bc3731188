/*
 * Gives untyped callers access to QuestionDao's typed queryForId, refresh and update, returning
 * the DAO's own results.
 */
package ch.swift.engine.model;

import java.sql.SQLException;

/**
 * Static bridges that cast an untyped argument to the typed QuestionDao method. An argument of the
 * wrong type throws ClassCastException.
 */
public final class QuestionDaoDefaults {
    public static Object queryForId(QuestionDao dao, Object id) throws SQLException {
        // null passes the Integer cast unchanged; any other non-Integer id fails before the query
        // runs.
        return dao.queryForId((Integer) id);
    }

    public static int refresh(QuestionDao dao, Object question) throws SQLException {
        return dao.refresh((Question) question);
    }

    public static int update(QuestionDao dao, Object question) throws SQLException {
        return dao.update((Question) question);
    }
}
